package app.post.picker;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 完成加载图片的回调接口
 * 
 */
public interface ImageLoadListener {
	/**
	 * 图片加载完成后的回调
	 *
	 * @param imageView
	 *            传入的ImageView
	 * @param bitmap
	 *            成功时传入的Bitmap
	 */
	public void onImageLoaded(ImageView imageView, Bitmap bitmap);
}
