/*
 * Shows one product passed in the launching intent and lets the user pick a date, a time slot, a
 * count and a voucher before ordering. onCreate reads the extras, then initView binds the views
 * and initData fills them and attaches listeners, in that order because initData writes to the
 * bound views. initData builds priceMap from the product's price list. The date, count and voucher
 * handlers all read priceMap to show the day price times the count, minus the voucher. The buy
 * button checks the date and time, then starts PayOrderA with the selection in extras.
 */
package com.caldelio.helper.module.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGetProductInfo;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.drawer.VoucherListA;
import com.caldelio.helper.module.book.order.PayOrderA;
import com.caldelio.helper.utils.TimeUtils;
import com.caldelio.helper.view.AddSubView;
import com.caldelio.helper.view.SelectDateView;
import com.caldelio.helper.view.SelectTimeView;
import com.caldelio.helper.view.TextViewDrawable;

import app.listing.BannerHandler;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import calendar.PriceMapDateListener;
import calendar.PriceMapHelper;

import app.util.ActionRegistry;

public class BookDetailActivity extends BaseA{

    public ViewPager picPager;
    public TextView courseNameView;
    public TextView courseIntroView;
    public SelectDateView dateSelector;

    public TextView dateView;
    public TextView timeView;
    public TextView countView;
    public TextView priceView;


    public SelectTimeView timeSelector;

    public BannerHandler autoScroller;

    public AddSubView numberSelector;

    public TextView totalView;
    public TextView feeIntroView;
    public LinearLayout introContainer;


    public ResultGetProductInfo productInfo;
    public String productId;

    /**
     * Maps each calendar day to its price string. It is built in initData, and it is null before
     * that or when no product was passed.
     */
    public HashMap<CalendarDay,String> priceMap;

    /**
     * A null voucherPrice means no voucher, and callers then pass "0" to calculateTotal;
     * voucherPosition is -1 when none is chosen.
     */
    public String voucherPrice;
    public String voucherId;
    public int voucherPosition;
    public TextView voucherView;

    /**
     * Inflates one line with introContainer as parent only for layout parameters (attach is
     * false), then adds it explicitly. The layout's root must be a TextViewDrawable or the cast
     * fails.
     */
    public final void addIntroLine(String txt) {
        TextViewDrawable textView = (TextViewDrawable)LayoutInflater.from(this)
                .inflate(R.layout.layout_price_intro,introContainer,false);
        textView.setText(txt);
        textView.setTextColor(getResources().getColor(R.color.green_95C83C));
        introContainer.addView(textView);
    }

    /**
     * Returns null when no date is selected or when the selected day has no entry in priceMap. The
     * count and voucher handlers use this to skip the price update.
     */
    public String getSelectedPrice() {
        return priceMap.get(dateSelector.getSelectedDate());
    }

    /**
     * Each argument must be a decimal string, or the BigDecimal constructor throws
     * NumberFormatException. Example: price "120.5", number "2" and voucher "30" give 241.0 minus
     * 30, returned as "211.0"; the scale follows the inputs.
     */
    public String calculateTotal(String price, String number,String voucherPrice){
        BigDecimal bigDecimalPrice = new BigDecimal(price);
        BigDecimal bigDecimalNumber = new BigDecimal(number);
        BigDecimal bigDecimalVoucherPrice = new BigDecimal(voucherPrice);
        BigDecimal result = bigDecimalPrice.multiply(bigDecimalNumber);
        result = result.subtract(bigDecimalVoucherPrice);
        return result.toString();
    }
    public final void initData() {
        // Without a product nothing is filled, no listeners are attached and priceMap stays null.
        if(productInfo == null) return;
        setTitle(productInfo.CourseName);
        courseNameView.setText(productInfo.CourseName);
        courseIntroView.setText(productInfo.CourseIntro);

        feeIntroView.setText(productInfo.FeeIntro);

        picPager.setAdapter(new BookDetailVpAdapter(productInfo.PicList));
        // The scroller is created only once and reused if initData runs again.
        if(autoScroller == null) {
            autoScroller = new BannerHandler(new WeakReference<>(this),picPager);
        }
        // With one picture the adapter reports a single page, so there is nothing to scroll.
        if(productInfo.PicList.size()>1) {
            // Start in the middle of the endless pager, aligned to the first picture
            int startPosition = Integer.MAX_VALUE/2 - Integer.MAX_VALUE/2%productInfo.PicList.size();
            // Example with four pictures: Integer.MAX_VALUE/2 is 1073741823, which leaves
            // remainder 3, so the start is 1073741820. That is a multiple of 4, which the adapter
            // maps to picture 0, and it leaves room to swipe far in both directions.
            picPager.setCurrentItem(startPosition);

            autoScroller.startAutoScrollFrom(startPosition);
        }

        // Each carriage-return-separated piece of UseIntro becomes its own line; text without "\r"
        // yields a single line.
        String[] arr = productInfo.UseIntro.split("\r");
        for(int i=0;i<arr.length;i++) {
            addIntroLine(arr[i]);
        }

        timeSelector.setData(productInfo.TeeTime);

        // Built before the listeners below are attached, because they read it.
        priceMap = PriceMapHelper.buildPriceMap(productInfo.PriceList);

        dateSelector.setOnDateLongClickListener(new PriceMapDateListener(priceMap));

        dateSelector.setOnDateChangedListener(new SelectDateView.OnDateChangedListener() {
            @Override
            public void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Reloads the time slots for the chosen day in the compact date format, then
                // recomputes the price with the current count and voucher.
                timeSelector.refreshForDate(TimeUtils.compactDateFormat.format(date.getDate()));
                ActionRegistry.getEventLogAction().getMessage(BookDetailActivity.this,null,"2019.01.2");
                String dayPrice = priceMap.get(date);
                if(dayPrice != null) {
                    String price = calculateTotal(dayPrice,String.valueOf(numberSelector.getResult()),voucherPrice==null?"0":voucherPrice);
                    priceView.setText("\u00A5" + price);
                    totalView.setText("\u00A5" + price);
                } else {
                    // A day without a price clears both price texts instead of leaving a total for
                    // another day.
                    priceView.setText("");
                    totalView.setText("");
                }
                dateView.setText(dateSelector.getDate());
            }
        });
        timeSelector.setOnTimeChangedListener(new SelectTimeView.OnTimeChangedListener() {
            @Override
            public void onTimeSelected() {

                ActionRegistry.getEventLogAction().getMessage(BookDetailActivity.this,null,"2019.01.3");
            }

            @Override
            public void onTimeChanged(String selectedTime) {
                timeView.setText(selectedTime);
            }
        });
        numberSelector.setResultListener(new AddSubView.OnResultListener() {
            @Override
            public void onSubtract() {
                ActionRegistry.getEventLogAction().getMessage(BookDetailActivity.this,null,"2019.01.5");
            }

            @Override
            public void onAdd() {
                ActionRegistry.getEventLogAction().getMessage(BookDetailActivity.this,null,"2019.01.4");
            }

            @Override
            public void onCountChanged(int count) {
                countView.setText(String.valueOf(count));
                // The price is recalculated only when a priced date is selected; otherwise both
                // price texts keep their last value.
                if(getSelectedPrice() != null){
                    String price = calculateTotal(priceMap.get( dateSelector.getSelectedDate()),String.valueOf(count),voucherPrice==null?"0":voucherPrice);
                    priceView.setText("\u00A5" + price);
                    totalView.setText("\u00A5" + price);
                }
            }
        });
    }

    public final void initView(){
        picPager = findViewById(R.id.picPager);
        courseNameView = findViewById(R.id.courseNameView);
        courseIntroView = findViewById(R.id.courseIntroView);
        dateSelector = findViewById(R.id.dateSelector);
        timeSelector = findViewById(R.id.timeSelector);
        numberSelector = findViewById(R.id.numberSelector);
        priceView = findViewById(R.id.priceView);
        dateView = findViewById(R.id.dateView);
        timeView = findViewById(R.id.timeView);
        countView = findViewById(R.id.countView);
        // Shows the selector's starting count before any change event fires.
        countView.setText(String.valueOf(numberSelector.getResult()));
        totalView = findViewById(R.id.totalView);
        feeIntroView = findViewById(R.id.feeIntroView);
        introContainer = findViewById(R.id.introContainer);

        findViewById(R.id.btnBuy).setOnClickListener(this);
        findViewById(R.id.tvVoucher).setOnClickListener(this);
        voucherView = findViewById(R.id.voucherView);
        // A voucher that came in the intent is shown at once; onCreate reads it before calling
        // initView.
        if(voucherPrice !=null) {
            voucherView.setText("- ¥" + voucherPrice);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_book_detail);
        productId = getIntent().getStringExtra("id");
        voucherPrice = getIntent().getStringExtra("voucher_price");
        voucherId = getIntent().getStringExtra("voucher_id");
        voucherPosition =  getIntent().getIntExtra("voucher_position", -1);
        productInfo = (ResultGetProductInfo) getIntent().getSerializableExtra("productInfo");
        // setContentView must come before initView, and initView before initData.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBuy:
                ActionRegistry.getEventLogAction().getMessage(this,null,"2019.01.6");
                // Ordering needs a selected date and a time other than the btn_no_select
                // placeholder; if either is missing, a toast is shown and nothing starts.
                if(dateSelector.getSelectedDate() == null){
                    ToastUtils.showToastText(this,getString(R.string.date_selected_N));
                    return;
                }
                if(getString(R.string.btn_no_select).equals(timeSelector.getTime())){
                    ToastUtils.showToastText(this,getString(R.string.time_selected_N));
                    return;
                }
                // "pay" carries the selected day's unit price, not the total. The count goes
                // separately in "num", the voucher in its three extras, and the date in yyyy-MM-dd
                // form.
                Intent payIntent = new Intent(this,PayOrderA.class);
                payIntent.putExtra("id",productId);
                payIntent.putExtra("flag",1);
                payIntent.putExtra("date",new SimpleDateFormat("yyyy-MM-dd").format(dateSelector.getSelectedDate().getDate()));
                payIntent.putExtra("time",timeSelector.getTime());
                payIntent.putExtra("num",numberSelector.getResult());
                payIntent.putExtra("pay",getSelectedPrice());
                payIntent.putExtra("course",productInfo.CourseName);
                payIntent.putExtra("voucher_price",voucherPrice);
                payIntent.putExtra("voucher_id",voucherId);
                payIntent.putExtra("voucher_position",voucherPosition);
                startActivity(payIntent);
                break;
            case R.id.tvVoucher:
                ActionRegistry.getEventLogAction().getMessage(this,null,"2019.01.16");
                Intent intent = new Intent(BookDetailActivity.this,VoucherListA.class);
                intent.putExtra("voucher_price", voucherPrice);
                intent.putExtra("type",1);
                intent.putExtra("voucher_position",voucherPosition);
                // Request code 1010 is the one onActivityResult matches; the current voucher
                // position is sent along.
                startActivityForResult(intent, 1010);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if(requestCode == 1010){
            switch (resultCode){
                case RESULT_OK:
                    String price = data.getStringExtra("voucher_price");
                    String id = data.getStringExtra("voucher_id");
                    int position = data.getIntExtra("voucher_position",-1);
                    // A RESULT_OK without a voucher_price extra leaves the current voucher
                    // untouched.
                    if(price == null)
                        return;
                    voucherPrice = price;
                    voucherId = id;
                    voucherPosition = position;
                    voucherView.setText("- ¥"+price);
                    // The price is recomputed with the new voucher only when a priced date is
                    // selected; the voucher text updates either way.
                    if(getSelectedPrice() != null){
                        String total = calculateTotal( priceMap.get( dateSelector.getSelectedDate()),String.valueOf(numberSelector.getResult()),voucherPrice);
                        priceView.setText("\u00A5" + total);
                        totalView.setText("\u00A5" + total);
                    }
                    break;
                case 1:
                    // Voucher removed
                    voucherPrice = null;
                    voucherId = null;
                    voucherPosition = -1;
                    voucherView.setText(getString(R.string.voucher_none));
                    if(getSelectedPrice() != null){
                        String total = calculateTotal( priceMap.get( dateSelector.getSelectedDate()),String.valueOf(numberSelector.getResult()),"0");
                        priceView.setText("\u00A5" + total);
                        totalView.setText("\u00A5" + total);
                    }
                    break;
                // Any other result code, including RESULT_CANCELED, changes nothing.
                default:

            }
        }
    }
    @Override
    public void onBackPressed(){
        // Logs the back action before handing it to the superclass.
        ActionRegistry.getEventLogAction().getMessage(this,null,"2019.01.7");
        super.onBackPressed();
    }
}
