/*
 * Shows one discount activity passed in through the launching intent and lets the user start an
 * order for it. onCreate binds the views, then initData fills them from the serialized
 * ResultGetActivityInfo, starts the picture carousel and begins a once-per-second countdown driven
 * by handler and countdownTask. The countdown reads remainMillis, which initData sets. When the
 * countdown runs out it disables the pay button. Pressing the pay button forwards the activity's
 * dates, price and title, plus any voucher extras, to PayOrderA.
 */
package com.caldelio.helper.module.book;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGetActivityInfo;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.module.book.order.PayOrderA;
import com.caldelio.helper.view.TextViewDrawable;

import app.listing.BannerHandler;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.ActionRegistry;

public class DiscountDetailActivity extends BaseA {

	/**
	 * Read from the "id" extra and passed on unchanged as the order's "id".
	 */
	public String activityId;
	public ResultGetActivityInfo activityInfo;

	public ViewPager picPager;
	public LinearLayout introContainer;
	public TextView titleView;
	public TextView courseIntroView;
	public TextView feeIntroView;
	public TextView dateRangeView;
	public TextView priceView;
	public TextView countdownView;
	public Button payButton;

	/**
	 * Created only once in initData and then reused; it holds the activity only through a
	 * WeakReference.
	 */
	public BannerHandler picCarousel;


	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discount_detail);
		activityId = getIntent().getStringExtra("id");
		activityInfo = (ResultGetActivityInfo) getIntent().getSerializableExtra("activityInfo");

		// initView must run first, since initData writes into the views it looks up.
		initView();
		initData();
	}

	public final void initData() {
		// Without activity data nothing is filled in and the countdown is never posted.
		if (activityInfo == null) {
			return;
		}

		titleView.setText(activityInfo.Title);
		courseIntroView.setText(activityInfo.CourseIntro);
		feeIntroView.setText(activityInfo.FeeIntro);
		priceView.setText("¥" + activityInfo.Price);

		dateRangeView.setText(activityInfo.StartDate + " - " + activityInfo.EndDate);

		picPager.setAdapter(new BookDetailVpAdapter(activityInfo.PicList));
		if (picCarousel == null) {
			picCarousel = new BannerHandler(new WeakReference<>(this), picPager);
		}
		if (activityInfo.PicList.size() > 1) {
			// start near the middle so the carousel can scroll either way
			int pos = (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % activityInfo.PicList.size();
			picPager.setCurrentItem(pos);
			picCarousel.startAutoScrollFrom(pos);
		}

		String use = activityInfo.UseIntro;
		// Each piece separated by a carriage return becomes its own row, so "a\rb" yields two rows
		// in introContainer.
		String[] items = use.split("\r");
		for (String item : items) {
			addUseIntroRow(item);
		}

		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Appending " 24:00" makes the lenient default parser roll over to midnight at the
			// start of the day after SaleEnd, so the sale counts as open for all of SaleEnd. If
			// parsing fails, remainMillis keeps its current value (0 on first run), and the
			// countdown shows the end state at once.
			Date date = simpleDateFormat.parse(activityInfo.SaleEnd + " 24:00");
			remainMillis = date.getTime() - new Date().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		handler.post(countdownTask);

	}

	public final void addUseIntroRow(String info) {
		// Inflated with introContainer as parent for layout params but not attached, so the
		// addView below adds it exactly once.
		TextViewDrawable tv = (TextViewDrawable) LayoutInflater.from(this).inflate(R.layout.module_discount_list_item, introContainer, false);
		tv.setText(info);
        introContainer.addView(tv);
	}


	public final void initView() {
		title(R.string.discount_detail_title);
		picPager = (ViewPager) findViewById(R.id.vp_image);
		introContainer = (LinearLayout) findViewById(R.id.ll_introduce);
		titleView = (TextView) findViewById(R.id.tv_title);
		courseIntroView = (TextView) findViewById(R.id.tv_course_intro);
		feeIntroView = (TextView) findViewById(R.id.tv_fee_intro);
		dateRangeView = (TextView) findViewById(R.id.tv_date_range);
		priceView = (TextView) findViewById(R.id.tv_price);
		countdownView = (TextView) findViewById(R.id.tv_countdown);

		payButton = (Button) findViewById(R.id.btn_create_order);
		payButton.setOnClickListener(this);
	}

	@Override public void onBackPressed() {
		// Logs an event before the normal back handling.
		ActionRegistry.getEventLogOrStatDataAction().getMessage(this, null, "2019.02.3");
		super.onBackPressed();
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_create_order) {
			ActionRegistry.getEventLogOrStatDataAction().getMessage(this, null, "2019.02.2");
			Intent intent = new Intent(this, PayOrderA.class);
			intent.putExtra("id", activityId);
			// Flag 2 is the same value that BookOrderListA pairs with a Title-based course name,
			// matching the "course" extra below.
			intent.putExtra("flag", 2);
			intent.putExtra("start", activityInfo.StartDate);
			intent.putExtra("end", activityInfo.EndDate);
			intent.putExtra("pay", activityInfo.Price);
			intent.putExtra("course", activityInfo.Title);
			// Voucher extras are copied straight from the intent that opened this screen;
			// voucher_position becomes -1 when it was not supplied.
			intent.putExtra("voucher_price", getIntent().getStringExtra("voucher_price"));
			intent.putExtra("voucher_id", getIntent().getStringExtra("voucher_id"));
			intent.putExtra("voucher_position", getIntent().getIntExtra("voucher_position", -1));
			startActivity(intent);
		}
	}


	public Handler handler = new Handler();
	public Runnable countdownTask = new Runnable() {
		@Override public void run() {
			// Ticks while more than one second remains, reposting itself every 1000 ms. Once
			// remainMillis falls to 1000 or below, it shows the end text, greys and disables the
			// pay button, and stops reposting. remainMillis is lowered by 1000 after each tick
			// either way.
			if (remainMillis > 1000) {
				countdownView.setText(transTime2String(remainMillis));
				handler.postDelayed(this, 1000);
			} else {
				countdownView.setText(R.string.discount_end);
				countdownView.setTextColor(Color.GRAY);
				payButton.setBackgroundResource(R.drawable.shape_radius_bkg_gray);
				payButton.setEnabled(false);
			}
			remainMillis -= 1000;
		}
	};

	public final String transTime2String(long millis){
		// Splits millis into whole days, hours, minutes and seconds and starts the text at the
		// first nonzero unit. Seconds are dropped once a day or hour remains. For example,
		// 90,061,000 ms gives 1 day, 1 hour, 1 minute, 1 second and returns
		// "1"+day+"1"+hour+"1"+minute, while 125,000 ms returns "2"+minute+"5"+second.
		int day = (int) (millis / (1000 * 60 * 60 * 24));
		int hour = (int) (millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
		int minute = (int) (millis % (1000 * 60 * 60) / (1000 * 60));
		int second = (int) (millis % (1000 * 60) / (1000));
		if (day > 0){
			return day + getString(R.string.day) + hour + getString(R.string.hour) + minute + getString(R.string.minute);
		}else if (hour > 0){
			return hour + getString(R.string.hour) + minute + getString(R.string.minute);
		}else if (minute > 0){
			return minute + getString(R.string.minute) + second + getString(R.string.second);
		}else {
			return second + getString(R.string.second);
		}
	}

	/**
	 * Milliseconds left until the sale ends; set in initData and lowered by countdownTask.
	 */
	public long remainMillis;


	@Override public void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so countdownTask no longer touches the views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
