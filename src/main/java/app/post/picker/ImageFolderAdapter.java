/*
 * Feeds a list widget with one row per image folder, each row showing a folder name, an image
 * count and a thumbnail. Row data comes from maps keyed by keyFileName, keyFileCount and
 * keyImagePath. getView fills a row from them and asks LocalImageManager to decode the thumbnail
 * in the background. Decoded thumbnails are kept in thumbnails by position, so a row shown again
 * reuses its bitmap instead of decoding it again.
 */
package app.post.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 为图片文件夹列表提供数据
 * 
 */
public class ImageFolderAdapter extends BaseAdapter {
	/** 上下文，为了LayoutInflater */
	public Context context;
	/** 图片文件夹项  */
	public List<HashMap<String, String>> items;
	/** 图片文件夹名字、图片数量、图片路径在Map中的键 */
	public String keyFileName = "filename", keyFileCount = "filecount",
			keyImagePath = "imgpath";
	/** 缩略图缓存 */
	public Bitmap[] thumbnails;
	/** 异步加载图片的类 */
	public LocalImageManager imageLoader;

	/** 保持文件夹View的引用，以便重复使用 */
	public List<View> itemViews;

	// 目前生成、会被复用的最大的itemView的position，初始值为没有position，为-1
	public int maxInflatedIndex = -1;

	public ImageFolderAdapter(Context context,
			List<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
		// thumbnails is sized once here, so items must not grow after construction or getView
		// would index past the end of this array.
		thumbnails = new Bitmap[items.size()];
		imageLoader = new LocalImageManager(context);
		itemViews = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
		final ViewHolder holder;
		// Reuse by position relies on itemViews holding exactly one view per position, in order,
		// from 0 up to maxInflatedIndex. With the starting value of -1 no position qualifies, so a
		// new row is inflated and appended.
		if (position == maxInflatedIndex || position < maxInflatedIndex) {
			holder = (ViewHolder) itemViews.get(position).getTag();
			convertView = itemViews.get(position);
		} else {
			// 缓存中无ViewHolder则取LayoutInflater往缓存添加新的项的布局View
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_image_folder_adapter, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgFolderThumbnail);
			holder.nameText = (TextView) convertView.findViewById(R.id.TextView_folder_name);
			holder.countText = (TextView) convertView.findViewById(R.id.TextView_photo_num);
			convertView.setTag(holder);
			itemViews.add(convertView);
		}

		holder.countText.setText(items.get(position).get(keyFileCount));
		holder.nameText.setText(items.get(position).get(keyFileName));
		// 如果缓存内已经保存有图片缩略图的Bitmap对象则用此对象，否则用loadImage
		// loadImage方法会开启AsyncTask异步加载图像再通过ImageLoadListener响应
		Bitmap bitmap = thumbnails[position];
		if (bitmap == null) {
			imageLoader.loadImage(holder.thumbnail, new ImageLoadListener() {
				@Override
				public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
					// The bitmap is cached under the position captured when the request started
					// and is set on the same ImageView that was passed to loadImage.
					thumbnails[position] = bitmap;
					imageView.setImageBitmap(bitmap);
				}
			}, items.get(position).get(keyImagePath));
		} else {
			holder.thumbnail.setImageBitmap(bitmap);
		}
		return convertView;
	}

	// ViewHolder类，保持对文件夹itemView里面内容的引用
	public class ViewHolder {
		public ImageView thumbnail;
		public TextView nameText;
		public TextView countText;
	}

}
