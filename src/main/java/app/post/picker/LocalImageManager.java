/*
 * Reads images from the device's media store and decodes small thumbnails from them.
 * queryImagePaths lists the file path of every external image, and groupImagesByFolder buckets
 * those paths by the name of their immediate parent folder. loadImage decodes a downscaled bitmap
 * in an AsyncTask and hands it to an ImageLoadListener on the main thread. Decoding reads each
 * image twice: once for its size only, then again with a sample size chosen from that size.
 */
package app.post.picker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.caldelio.Smarthelper.voochat.weibo.post.FileTraversal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

// 异步加载本地手机中的图片的类
public class LocalImageManager {
	public Context context;

	public LocalImageManager(Context context) {
		this.context = context;
	}

	/** 利用缩放图片来节省内存 */
	public Bitmap decodeSampledBitmap(Uri uri, int maxWidth, int maxHeight)
			throws FileNotFoundException {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 不加载图片，只获得图片的尺寸
		opts.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			closeQuietly(in);
		}

		// 计算图片的缩放比例
		int widthScale = (int) Math.ceil((float) opts.outWidth / maxWidth);
		int heightScale = (int) Math.ceil((float) opts.outHeight / maxHeight);

		if (widthScale > 1 && heightScale > 1) {
			if (widthScale > heightScale) {
				opts.inSampleSize = widthScale;
			} else {
				opts.inSampleSize = heightScale;
			}
		}

		// 加载缩放图的bitmap
		opts.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try { in.close(); } catch (IOException ignored) { }
		}
	}

	public void loadImage(ImageView imageView, ImageLoadListener listener,
			String... paths) {
		new BitmapLoadTask(imageView, listener).execute(paths);
	}

	public class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
		public ImageView imageView;
		public ImageLoadListener listener;

		public BitmapLoadTask(ImageView imageView, ImageLoadListener listener) {
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		public Bitmap doInBackground(String... params) {
			// 开启任务时调用
			Bitmap bitmap = null;
			if (params != null) {
				try {
					// Each path is decoded in turn and only the last bitmap is returned. A missing
					// file ends the loop, leaving bitmap as whatever was decoded before it,
					// possibly null.
					for (int i = 0; i < params.length; i++) {
						bitmap = decodeSampledBitmap(
								Uri.fromFile(new File(params[i])), 200, 200);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result calls no listener, so the ImageView keeps whatever it showed before.
			if (result != null) {
				listener.onImageLoaded(imageView, result);
			}
		}
	}

	public String parentFolderName(String path) { // 由图片的路径获取其所在的文件夹名
		String[] pathList = path.split("/");
		if (pathList != null) {
			// The second-to-last segment of a slash-separated path is taken as the folder name,
			// e.g. "/sdcard/DCIM/a.jpg" gives "DCIM". A path with fewer than two segments throws
			// ArrayIndexOutOfBoundsException here.
			return pathList[pathList.length - 2];
		} else {
			return null;
		}
	}

	public List<FileTraversal> groupImagesByFolder() {
		List<FileTraversal> groupImageList = new ArrayList<>();
		List<String> allImagePathList = queryImagePaths();
		List<String> allPhotosTemp = new ArrayList<>();// 所有照片所在的文件夹名
		if (allImagePathList != null) {
			int galleryListSize = allImagePathList.size();
			for (int i = 0; i < galleryListSize; i++) {
				String temp = allImagePathList.get(i);
				allPhotosTemp.add(parentFolderName(temp));
			}
			// The TreeSet drops duplicate folder names and sorts them, so the returned groups come
			// out in alphabetical order, one per distinct name.
			Set<String> galleryNameSet = new TreeSet<String>();
			for (int i = 0; i < allPhotosTemp.size(); i++) {
				galleryNameSet.add(allPhotosTemp.get(i));
			}
			String[] galleryNameAll = (String[]) galleryNameSet
					.toArray(new String[galleryNameSet.size()]);
			for (int i = 0; i < galleryNameAll.length; i++) {
				String name = galleryNameAll[i];
				FileTraversal fileTraversal = new FileTraversal();
				fileTraversal.fileName = name;
				groupImageList.add(fileTraversal);
			}
			for (int i = 0; i < groupImageList.size(); i++) {
				// Folders are matched by name only, so images in different directories that share
				// a folder name end up in the same group.
				for (int j = 0; j < galleryListSize; j++) {
					if (groupImageList.get(i).fileName
							.equals(parentFolderName(allImagePathList.get(j)))) {
						groupImageList.get(i).imagePaths.add(allImagePathList.get(j));
					}
				}
			}
		}
		return groupImageList;
	}

	public ArrayList<String> queryImagePaths() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();
		ArrayList<String> imgList = new ArrayList<>();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			File file = new File(path);
			imgList.add(file.getAbsolutePath());
		}
		return imgList;
	}
}
