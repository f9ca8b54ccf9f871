/*
 * Shows two pages in a ViewPager, a BookFragment and then a DiscountFragment, and keeps them in
 * step with a two-button RadioGroup. Swiping checks the matching button, and checking a button
 * shows the matching page. Each page selection and the back icon log an event through
 * ActionRegistry. getIntent returns the launching intent unchanged once, then strips the voucher
 * extras on later calls.
 */
package com.caldelio.helper.module.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;

import java.util.ArrayList;
import java.util.List;

import app.util.ActionRegistry;

public class BookActivity extends BaseA {

    // Only the first call returns the original intent; later calls clear the voucher extras
    public boolean firstCall = true;
    @Override
    public Intent getIntent() {
        // The check runs once for each activity instance. From the second call on, voucher_price
        // and voucher_id are set to null and voucher_position to -1 on the superclass intent
        // before it is returned, so every later reader sees no voucher.
        if(firstCall) {
            firstCall = false;
            return super.getIntent();
        }
        Intent intent = super.getIntent();
        intent.putExtra("voucher_price",(String)null);
        intent.putExtra("voucher_id",(String)null);
        intent.putExtra("voucher_position", -1);
        return intent;
    }

    /**
     * Called from onCreate after setContentView, because each findViewById here needs the inflated
     * layout.
     */
    public final void initView() {
        findViewById(R.id.ivTitleBack).setOnClickListener(this);
        RadioGroup rgBookPackage = findViewById(R.id.rgBookPackage);
        RadioButton rbBook = findViewById(R.id.rbBook);
        RadioButton rbFavorites = findViewById(R.id.rbFavorites);
        ViewPager vpBookPackage = findViewById(R.id.vpBookPackage);
        // The list order sets the page indices, 0 for the book page and 1 for the discount page,
        // and both switches below rely on them.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new BookFragment());
        fragments.add(new DiscountFragment());
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vpBookPackage.setAdapter(adapter);
        vpBookPackage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping to page 1 checks rbFavorites, which fires the group listener
                // with R.id.rbFavorites and calls setCurrentItem(1), the page that is already
                // current.
                switch (position) {
                    case 0:
                        rbBook.setChecked(true);
                        ActionRegistry.getEventLogAction().getMessage(BookActivity.this,null,"2019.01");
                        break;
                    case 1:
                        rbFavorites.setChecked(true);
                        ActionRegistry.getEventLogAction().getMessage(BookActivity.this,null,"2019.02");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Other checked ids are ignored.
        rgBookPackage.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbBook:
                    vpBookPackage.setCurrentItem(0);
                    break;
                case R.id.rbFavorites:
                    vpBookPackage.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_combo, false);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBack:
                ActionRegistry.getEventLogAction().getMessage(this,null,"2019.1");
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
