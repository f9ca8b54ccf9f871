/*
 * Shows the images of one folder, received as the "data" extra, in a grid where tapping a cell
 * toggles its selection. Selected paths are kept in selectedPaths. For each selection a small
 * ImageView is built whose own tap deselects it. The confirm action calls submitSelection. That
 * method allows at most six images counting listNum, needs at least one, and returns the joined
 * paths with result code 1001.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import app.post.picker.ImageLoadListener;
import app.post.picker.LocalImageManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImgsActivity extends BaseA {

    public LocalImageManager imageLoader;
    public GridView gridView;
    public ImgGridAdapter adapter;
    public ArrayList<String> selectedPaths;
    /**
     * Keyed by grid position. Selecting the same position again replaces the earlier view.
     */
    public HashMap<Integer, ImageView> imageViews;
    public Bundle extras;
    public int listNum;
    public FileTraversal selectedTraversal;

    public ImageLoadListener imageCallback = new ImageLoadListener() {
        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    };
    public ImgGridAdapter.OnImageCheckListener checkListener = new ImgGridAdapter.OnImageCheckListener() {
        @Override
        public void onCheck(View view, int position, CheckBox selectedBox) {
            // The adapter was built from this same list, so the grid position indexes it directly.
            String path = selectedTraversal.imagePaths.get(position);

            // Unchecking removes the path but leaves the entry in imageViews.
            if (selectedBox.isChecked()) {
                    selectedBox.setChecked(false);
                    selectedPaths.remove(path);
            } else {
                try {
                    selectedBox.setChecked(true);
                    new StringBuilder().append("img choise position->").append(position);
                    // As shown, createImageView always returns a new ImageView, so the path gets
                    // added.
                    ImageView imageView = createImageView(path, position, selectedBox);
                    if (imageView != null) {
                        imageViews.put(position, imageView);
                        selectedPaths.add(path);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgs);

        listNum = getIntent().getIntExtra("listnum", 0);

        gridView = (GridView) findViewById(R.id.grid_imgs);
        actionWord(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });
        extras = getIntent().getExtras();
        // The launching intent must carry "data", or the adapter line below throws
        // NullPointerException.
        selectedTraversal = extras.getParcelable("data");
        adapter = new ImgGridAdapter(this, selectedTraversal.imagePaths, checkListener);
        gridView.setAdapter(adapter);
        imageViews = new HashMap<Integer, ImageView>();
        selectedPaths = new ArrayList<String>();
        // Created after the adapter, which is fine because imageLoader is first used inside a tap
        // handler, after onCreate has finished.
        imageLoader = new LocalImageManager(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    public ImageView createImageView(String path, int pos, CheckBox box) throws FileNotFoundException {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.drawable.choosed_bg);
        imageView.setAlpha(100.0f);
        imageLoader.loadImage(imageView, imageCallback, path);
        // Tapping the thumbnail undoes the selection through the grid cell's checkbox.
        RemovePathClickListener listener = new RemovePathClickListener(path, box);
        imageView.setOnClickListener(listener);
        return imageView;
    }

    public class RemovePathClickListener implements View.OnClickListener {
        public String path;
        public CheckBox checkBox;

        public RemovePathClickListener(String path, CheckBox checkBox) {
            this.path = path;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            // Clears the check and the path, but not the entry in imageViews.
            checkBox.setChecked(false);
            selectedPaths.remove(path);

        }
    }

    public void submitSelection() {
        // The limit counts images the caller already has. For example, listNum 4 plus 3 selected
        // is 7, so the "maximum six" toast is shown instead.
        if (listNum + selectedPaths.size() <= 6) {
            if (selectedPaths.size() > 0) {
                String paths = "";
                for (int i = 0; i < selectedPaths.size(); i++) {
                    // Every path is prefixed with the separator character. For example,
                    // ["/a.jpg","/b.jpg"] becomes "ぶ/a.jpgぶ/b.jpg", so splitting on it yields an
                    // empty first element.
                    paths += "ぶ" + selectedPaths.get(i);
                }
                Intent data = new Intent();
                data.putExtra("paths", paths);
                // 1001 is the code ImgFileListActivity waits for before forwarding "paths".
                setResult(1001, data);
                finish();
            } else {
                ToastUtils.showToast(this, R.string.please_add);
            }
        } else {
            ToastUtils.showToast(this, R.string.maximum_six);
        }
    }
}
