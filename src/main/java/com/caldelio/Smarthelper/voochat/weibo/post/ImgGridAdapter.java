/*
 * Backs a grid of image paths in which a tap is passed, along with the cell's checkbox, to an
 * OnImageCheckListener. Each position is inflated once and then reused from cachedViews;
 * convertView is ignored. Loaded bitmaps go into an array parallel to paths. A cell whose bitmap
 * is not loaded yet asks LocalImageManager to load it, and ImageLoadCallback stores the result so
 * later getView calls set it directly.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;

import app.post.picker.ImageLoadListener;
import app.post.picker.LocalImageManager;

import java.util.ArrayList;
import java.util.List;

public class ImgGridAdapter extends BaseAdapter {

    public List<String> paths;
    /**
     * Indexed by position, with null entries for positions not yet shown.
     */
    public List<View> cachedViews;
    public LocalImageManager imageLoader;
    /**
     * Records the highest position that has needed a new view.
     */
    public int lastPosition = -1;
    public Context context;
    /**
     * Sized from paths in the constructor, so paths must not grow later or indexing here goes out
     * of bounds.
     */
    public Bitmap[] bitmaps;
    public OnImageCheckListener checkListener;

    public interface OnImageCheckListener {
        public void onCheck(View view, int position, CheckBox checkBox);
    }

    public ImgGridAdapter(Context context, List<String> paths, OnImageCheckListener listener) {
        this.context = context;
        this.paths = paths;
        this.checkListener = listener;
        this.bitmaps = new Bitmap[paths.size()];
        this.imageLoader = new LocalImageManager(context);
        cachedViews = new ArrayList<View>();
    }


    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int postition) {
        return postition;
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;

        // each position gets its own view once; later calls reuse it from the cache
        if (postition < cachedViews.size() && cachedViews.get(postition) != null) {
            holder = (ViewHolder) cachedViews.get(postition).getTag();
            view = cachedViews.get(postition);
        } else {
            // From here on the view is built once per position. Scrolling back to a position
            // reuses it rather than reinflating.
            lastPosition = Math.max(lastPosition, postition);
            view = LayoutInflater.from(context).inflate(R.layout.imggridview_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.item_img);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            view.setTag(holder);
            // Pads the list so the position is a valid index. For example, with 3 cached entries
            // and position 5, nulls are added at 3, 4 and 5, and then slot 5 is set.
            while (cachedViews.size() <= postition) {
                cachedViews.add(null);
            }
            cachedViews.set(postition, view);
        }
        Bitmap bmap = bitmaps[postition];
        if (bmap == null) {
            // The callback stores the loaded bitmap in slot postition, so later calls take the
            // else branch.
            imageLoader.loadImage(holder.image, new ImageLoadCallback(postition), paths.get(postition));
        } else {
            holder.image.setImageBitmap(bmap);
        }
        // A fresh listener replaces the previous one on each call, keeping the position and
        // checkbox current.
        view.setOnClickListener(new ItemClickListener(postition, holder.checkBox));
        return view;
    }

    public class ItemClickListener implements View.OnClickListener {

        public int position;
        public CheckBox checkBox;

        public ItemClickListener(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            // Without a registered listener, taps do nothing.
            if (paths != null && checkListener != null) {
                checkListener.onCheck(view, position, checkBox);
            }
        }
    }

    public class ImageLoadCallback implements ImageLoadListener {

        public int position;

        public ImageLoadCallback(int position) {
            this.position = position;
        }

        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
            bitmaps[position] = bitmap;
            imageView.setImageBitmap(bitmap);
        }
    }

    public class ViewHolder {
        public ImageView image;
        public CheckBox checkBox;
    }
}
