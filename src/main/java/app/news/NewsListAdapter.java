/*
 * Adapts a list of TitleNewsBean items for a list widget. Each row's view type comes from the
 * bean's numeric type string: type 2 rows inflate item_title_news and all others item_news_matc. A
 * ViewHolder stored as the view's tag lets recycled rows skip findViewById. Text is set directly
 * and the picture loads through ImageCacheManager, with a placeholder while loading or after
 * failure; setNewsList swaps the backing list and refreshes the widget.
 */
package app.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.voo.bean.TitleNewsBean;
import app.util.ImageCacheManager;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 资讯列表布局管理类
 */
public class NewsListAdapter extends BaseAdapter{

	public Context context;
	/**
	 * Backing list read by getCount, getItem and getView; it must not be null, and replacing it
	 * through setNewsList keeps the widget notified.
	 */
	public List<TitleNewsBean> newsList;
	public ImageCacheManager imageLoader;
	public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	/**
	 * Read once in the constructor from the "push_title" preferences, key "value_title",
	 * defaulting to an empty string; later changes to that preference are not seen.
	 */
	public String pushTitle;

	public NewsListAdapter(Context context, List<TitleNewsBean> newsList,
			ImageCacheManager loader,
			com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions) {
		this.context = context;
		this.newsList = newsList;
		this.imageLoader = loader;
		this.displayOptions = displayOptions;
		this.pushTitle = SmartHelperApplication.getAppContext().getSharedPreferences(
				"push_title", Context.MODE_PRIVATE).getString("value_title", "");
	}

	public void setNewsList(List<TitleNewsBean> newsList) {
		this.newsList = newsList;
		// Without this call the widget keeps drawing rows from the old list.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return id;
	}

	@Override
	public int getViewTypeCount() {
		// 类型取值为 1..5，数量须大于最大类型值
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// Worked example: types "2" through "5" map to the same view type, while "1", "0" or "9"
		// fall to the default 1; a type string that is not an integer makes parseInt throw
		// NumberFormatException.
		int type = 1;
		switch (Integer.parseInt(newsList.get(position).getType())) {
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		case 4:
			type = 4;
			break;
		case 5:
			type = 5;
			break;
		default:
			break;
		}

		return type;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		final TitleNewsBean data = newsList.get(position);
		int type = getItemViewType(position);
		// A recycled view only comes from a row of the same view type, so the layout inflated here
		// always matches the type chosen above.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_title_news, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.item_title_news_img);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.item_title_news_title);
				viewHolder.summary = (TextView) convertView
						.findViewById(R.id.item_title_news_content);
				break;
			// Types 1, 3, 4 and 5 share this layout; both layouts must hold the same three view
			// ids for the lookups to succeed.
			default:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_news_matc, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.item_title_news_img);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.item_title_news_title);
				viewHolder.summary = (TextView) convertView
						.findViewById(R.id.item_title_news_content);
				break;
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 数据绑定
		viewHolder.title.setText(data.getTitle());
		viewHolder.summary.setText(data.getSummary());
		// Captured as a final local so the anonymous listener sets the placeholder on this row's
		// ImageView.
		final ImageView image = viewHolder.image;
		imageLoader.displayImage(data.getPic_url(), viewHolder.image,
				displayOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The placeholder is shown while loading and again on failure; completion
						// and cancellation leave the view to the loader.
						image.setImageResource(R.drawable.photo_error_icon1);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						image.setImageResource(R.drawable.photo_error_icon1);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView summary;
	}

}
