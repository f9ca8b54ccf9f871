/*
 * Lists the phone's image folders and lets the user choose one. LocalImageManager groups the
 * images, and each row shows the folder's image count, first image path and name. Tapping a row
 * opens ImgsActivity for that folder and forwards "listnum". When ImgsActivity reports result code
 * 1001, its "paths" string is passed on as "uris" with result code 20, and this screen closes too.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;

import app.post.picker.ImageFolderAdapter;
import app.post.picker.LocalImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFileListActivity extends BaseA implements AdapterView.OnItemClickListener {

    public List<FileTraversal> fileList;
    public ListView listView;
    public ImageFolderAdapter listAdapter;
    public LocalImageManager fileLoader;
    /**
     * Number of images the caller already holds. It comes from the "listnum" extra and is only
     * forwarded so ImgsActivity can enforce its total limit.
     */
    public int listNum;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the 1112 request code. Result 1001 is the code
        // ImgsActivity sets together with a "paths" extra.
        if (1001 == resultCode) {
            Bundle extras = data.getExtras();
            String paths = extras.getString("paths");
            Intent returnData = new Intent();
            returnData.putExtra("uris", paths);
            setResult(20, returnData);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_addphoto);

        listNum = getIntent().getIntExtra("listnum", 0);
        listView = ((ListView) findViewById(R.id.fh_list));
        fileLoader = new LocalImageManager(this);
        // A null result leaves dataList empty, so the list shows no rows.
        fileList = fileLoader.groupImagesByFolder();

        List<HashMap<String, String>> dataList = new ArrayList();
        if (null != fileList) {
            Bitmap[] bitmaps = new Bitmap[fileList.size()];
            for (int i = 0; i < fileList.size(); ++i) {
                HashMap map = new HashMap();
                // The count label is the image total plus a suffix character. For example, a
                // folder with 12 images shows "12张".
                map.put("filecount", fileList.get(i).imagePaths.size() + "张");
                // The folder's first image serves as the row's thumbnail path.
                map.put("imgpath", fileList.get(i).imagePaths.get(0) == null ? null : fileList.get(i).imagePaths.get(0));
                map.put("filename", fileList.get(i).fileName);
                dataList.add(map);
            }
        }
        listAdapter = new ImageFolderAdapter(this, dataList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent imgsIntent = new Intent(this, ImgsActivity.class);
        Bundle data = new Bundle();
        imgsIntent.putExtra("listnum", listNum);
        // The whole folder object travels as a Parcelable under "data", which ImgsActivity reads
        // back with getParcelable.
        data.putParcelable("data", fileList.get(position));
        imgsIntent.putExtras(data);
        startActivityForResult(imgsIntent, 1112);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
