/*
 * A full-screen image gallery driven by intent extras: "image_urls" and "image_urls2" give
 * parallel address arrays, and "image_index" gives the first page. One ImageDetailFragment is
 * created per address up front, and the adapter hands each one its pair of addresses when the
 * pager asks for that page. A text indicator shows the current page number and the count, and the
 * current page is saved and restored across recreation.
 */
package com.caldelio.Smarthelper.voochat.weibo.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片的类；ViewPager类
 */
public class ImagePagerActivity extends BaseActivity{

    public HackyViewPager mPager;
    public List<ImageDetailFragment> fragments;
    public int pagerPosition;
    public TextView indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        pagerPosition = getIntent().getIntExtra("image_index", 0);
        // "image_urls" must be present, since its length is read below. "image_urls2" must be
        // non-null and at least as long, or getItem fails on a missing index.
        String[] urls = getIntent().getStringArrayExtra("image_urls");
        String[] urls2 = getIntent().getStringArrayExtra("image_urls2");
        fragments=new ArrayList<ImageDetailFragment>();
        for (int i=0;i<urls.length;i++){
            fragments.add(new ImageDetailFragment());
        }
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls,urls2);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        // Starts at page 1. Registering the listener before setCurrentItem lets a different start
        // page correct it, e.g. index 2 of 5 yields the arguments 3 and 5.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int arg0) {
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        if (savedInstanceState != null) {
            // A saved position wins over the intent's index.
            pagerPosition = savedInstanceState.getInt("STATE_POSITION");
        }
        mPager.setCurrentItem(pagerPosition);
    }

    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public String[] imageUrls;
        public  String[] imageUrls2;

        public ImagePagerAdapter(FragmentManager fm, String[] imageUrls,String[] imageUrl2) {
            super(fm);
            this.imageUrls = imageUrls;
            this.imageUrls2=imageUrl2;
        }

        @Override
        public int getCount() {
            // A null array gives 0 pages.
            return imageUrls == null ? 0 : imageUrls.length;
        }

        /**
         * Reuses the pre-built fragment for that position, so the same instance and addresses
         * always belong to one page. Its arguments are set just before it is returned.
         */
        @Override
        public Fragment getItem(int position) {
            String url = imageUrls[position];
            String url2=imageUrls2[position];
            fragments.get(position).setImageUrls(url,url2);
            return fragments.get(position);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(fragments!=null){
            for (ImageDetailFragment imageDetailFragment:fragments) {
                imageDetailFragment=null;
            }
        }
        // Drops the activity's references to the fragment list and the pager; System.gc() then
        // only requests a collection.
        fragments=null;
        mPager = null;
        System.gc();
    }
    @Override
    public void onSaveInstanceState(Bundle outState){
        // Written under the key that onCreate reads back to restore the page.
        outState.putInt("STATE_POSITION", mPager.getCurrentItem());
    }
}
