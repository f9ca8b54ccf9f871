/*
 * Builds and fills the pages of a banner carousel of TopNewsBean items. createView inflates
 * item_top_news and keeps its image and title views in fields. UpdateUI then loads the picture,
 * shows or hides the caption, and makes a tap on the image open VooMNewsContentA with the item's
 * fields as intent extras.
 */
package app.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import app.util.ImageCacheManager;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.VooMNewsContentA;
import com.caldelio.Smarthelper.voo.bean.TopNewsBean;

/**
 * 轮播图布局视图管理类
 */
public class TopNewsHolder implements CBPageAdapter.Holder<TopNewsBean> {
	/**
	 * These views come from the last call to createView; UpdateUI binds data into them, so createView
	 * must run before UpdateUI for each page.
	 */
	public ImageView image;
	public TextView title;
	public LayoutInflater inflater;
	public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	public ImageCacheManager imageLoader;

	/**
	 * The loader and display options are shared by every page this holder fills.
	 */
	public TopNewsHolder(ImageCacheManager loader,
                         com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions) {
		this.imageLoader = loader;
		this.displayOptions = displayOptions;
	}

	@Override
	public View createView(Context context) {
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_top_news, null, false);
		image = (ImageView) view.findViewById(R.id.item_top_news_img);
		title = (TextView) view.findViewById(R.id.item_top_news_text);
		// Alpha 150 of 255 leaves the caption background partly transparent over the picture.
		title.getBackground().setAlpha(150);
		return view;
	}

	@Override
	public void UpdateUI(final Context context, int position, final TopNewsBean data) {
		// 数据绑定
		imageLoader.displayImage(data.getPic_url(), image,
				displayOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The photo_error_icon placeholder covers the image while loading and
						// after a failure.
						image.setImageResource(
								R.drawable.photo_error_icon);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						image.setImageResource(
								R.drawable.photo_error_icon);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
		final String title = data.getTitle();
		// A null or empty title hides the caption with GONE; both branches set visibility, so each
		// call leaves it decided only by the current data.
		if (title == null || title.equals("")) {
			this.title.setVisibility(View.GONE);
		} else {
			this.title.setVisibility(View.VISIBLE);
			this.title.setText(title);
		}
		// Each UpdateUI replaces the click listener, so a tap opens the item bound last.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VooMNewsContentA.class);
				intent.putExtra("eventId", "2003.1.4");
				intent.putExtra("docid", data.getDoc_id());
				// The item's ad URL travels under the key docurl, next to the document id, type,
				// title, picture URL and summary.
				intent.putExtra("docurl", data.getAd_url());
				intent.putExtra("doctype", data.getType());
				intent.putExtra("doctitle", data.getTitle());
				intent.putExtra("doc_picurl", data.getPic_url());
				intent.putExtra("docsummary", data.getSummary());
				context.startActivity(intent);
			}
		});
	}
}
