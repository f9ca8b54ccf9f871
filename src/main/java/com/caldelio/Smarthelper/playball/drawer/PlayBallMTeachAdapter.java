/*
 * Supplies a ViewPager with one ImageView per drawable resource id in the given array. Pages are
 * built on demand in instantiateItem and removed in destroyItem. Each page object is the view
 * itself, which is why isViewFromObject compares by identity.
 */
package com.caldelio.Smarthelper.playball.drawer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PlayBallMTeachAdapter extends PagerAdapter {
	private Context context;
	private int[] ids;

	public PlayBallMTeachAdapter(int[] ids, Context context) {
		this.ids = ids;
		this.context = context;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(ids[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
