/*
 * Shows the saved scorecard image full-screen and closes when the image is tapped.
 */
package com.caldelio.helper.play;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.ImageFileUtils;

public class ZoomImageActivity extends BaseA{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorecard_pic_layout);
        ImageView imageView=findViewById(R.id.img_scorecard);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the view empty instead of failing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(ImageFileUtils.getScorecardPath()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomImageActivity.this.finish();
            }
        });
    }


}
