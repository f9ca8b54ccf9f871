/*
 * Shows one full-screen, zoomable image inside ImagePagerActivity. The pager's adapter calls
 * setImageUrls, which stores both addresses in the arguments bundle. onCreate copies them to
 * fields, onCreateView inflates the view and attaches a PhotoViewAttacher, and onActivityCreated
 * starts the Glide load. loadListener hides the progress bar when the load ends; on failure it
 * shows a toast, and on success it stretches the image and refreshes the attacher.
 */
package com.caldelio.Smarthelper.voochat.weibo.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;

import com.caldelio.helper.config.AppConfig;
import io.rong.photoview.PhotoViewAttacher;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

/**
 * 显示图片的Fragment
 *
 */
public class ImageDetailFragment extends Fragment {
    public String imageUrl;//图片地址
    public String secondUrl;
    public ImageView imageView;
    public ProgressBar progressBar;
    /**
     * Set in onAttach and used for the failure toast. The cast there means any other host activity
     * throws ClassCastException.
     */
    public ImagePagerActivity pagerActivity;
    /**
     * Created in onCreateView and refreshed by loadListener once the image is ready.
     */
    public PhotoViewAttacher photoViewAttacher;

    /**
     * Must run before onCreate, which reads the "url" and "url2" keys back from the arguments.
     */
    public void setImageUrls(String url,String secondUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("url2", secondUrl);
        this.setArguments(bundle);
    }

    //设置内容视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView=(ImageView)v.findViewById(R.id.image);
        photoViewAttacher = new PhotoViewAttacher(imageView);
        // A tap on the image closes the whole gallery activity; taps outside it do nothing.
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }

            @Override
            public void onOutsidePhotoTap() {
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner stays visible until loadListener hides it on either outcome.
        progressBar.setVisibility(View.VISIBLE);
        // Needs imageView and progressBar from onCreateView. imageUrl is appended to the image host's base
        // address, so a null value becomes the text "null" in the address.
        Glide.with(this)
                .load(AppConfig.getImageBaseUrl("https://cdn.example/") + "img"+imageUrl)
                .dontAnimate()
                .dontTransform()
                .skipMemoryCache(true)
                .listener(loadListener)
                .into(imageView);
    }
    //图片加载监听
    public RequestListener<String, GlideDrawable> loadListener=new RequestListener<String, GlideDrawable>() {
        // Returning false from either callback lets Glide carry on with its normal handling of the
        // target.
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            // Uses pagerActivity rather than getActivity(). It is set in onAttach, which runs
            // before any load starts.
            ToastUtils.showToastResId(pagerActivity, R.string.val_user_no_icon);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // These params assume the image's parent in image_detail_fragment is a FrameLayout,
            // and they make the image fill that parent.
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imgParams);
            progressBar.setVisibility(View.GONE);
            photoViewAttacher.update();
            return false;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both address fields stay null.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        secondUrl = getArguments() != null ? getArguments().getString("url2") : null;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pagerActivity= (ImagePagerActivity) activity;
    }


}
