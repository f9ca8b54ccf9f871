/* Stand-in for the PhotoView copy inside RongCloud IMKit (io.rong.photoview): hands on to PhotoView
   (uk.co.senab.photoview, served), adding the tap listener shape the callers implement. */
package io.rong.photoview;

import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        super.setOnPhotoTapListener(listener == null ? null : new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                listener.onPhotoTap(view, x, y);
            }
        });
    }
}
