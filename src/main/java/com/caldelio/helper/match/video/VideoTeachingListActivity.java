/*
 * Lists tutorial videos loaded from the server and opens VideoPlayerActivity for the one tapped. A
 * tap stores the video in selectedVideo and calls prepareVideo, which derives the file name and
 * reuses a saved file when one exists. Otherwise the network state decides: Wi-Fi opens the player
 * directly, mobile data asks first through showDownloadDialog, and no network shows a toast.
 * openPlayer hands selectedVideo, with its fileName and any path, to the player, which downloads
 * the file when path is null.
 */
package com.caldelio.helper.match.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultLoadTeachVideos;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;
import com.caldelio.helper.view.CustomDialog;

import storage.VideoFileUtils;

import decoration.ListDividerDecoration;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class VideoTeachingListActivity extends BaseA {


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Shared by the list click, prepareVideo, the dialog and openPlayer, so it must be set before
     * prepareVideo runs.
     */
    public ResultLoadTeachVideos.VideoBean selectedVideo;
    /**
     * Created on first use and reused afterwards.
     */
    public CustomDialog downloadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_teaching_list_activity, false);
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this));

        // The request sends the player id and the app version prefixed with V, so version 2.3
        // gives "V2.3"; a null result leaves the list without an adapter.
        InfoAction.getInstance().loadTeachVideos(new NetworkCallback<ResultLoadTeachVideos>() {
            @Override
            public void onSuccess(ResultLoadTeachVideos videos) {
                if (videos != null) {
                    recyclerView.setAdapter(new VideoListAdapter(videos.VideoList));
                }
            }
        }, mPlayer.Id, "V" + CommonUtils.getVersionName(this));
    }

    @OnClick(R.id.btnBack)
    public void onViewClicked() {
        finish();
    }

    public class VideoListAdapter extends RecyclerView.Adapter<ViewHolder> {

        public final List<ResultLoadTeachVideos.VideoBean> videos;
        public String[] titles = new String[]{"查看关于分数记录视频教程", "查看关于使用私人卫星视频教程", "查看关于轨迹记分视频教程"};

        public VideoListAdapter(List<ResultLoadTeachVideos.VideoBean> videos) {
            this.videos = videos;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_teaching_list_activity, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // final so the click listener captures the video bound to this row.
            final ResultLoadTeachVideos.VideoBean video = videos.get(i);
            viewHolder.tvContent.setText(video.Comment);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedVideo = video;
                    prepareVideo();
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    public final void prepareVideo() {
        // The file name is the last URL segment: "…/videos/intro.mp4" gives "intro.mp4", which is
        // both the lookup key here and the download name in the player.
        String[] split = selectedVideo.Url.split("/");
        String fileName = split[split.length - 1];
        selectedVideo.fileName = fileName;
        File file = VideoFileUtils.getVideoFile(this, fileName);
        // A saved file sets path, so the player skips the download; without one, path is left as
        // it is and the network state decides below.
        if (file != null) {
            selectedVideo.path = file.getAbsolutePath();
            openPlayer();
        } else {
            //未下载
            if (CommonUtils.isNetworkAvailable(this)) {
                //有网
                if (CommonUtils.isWifiConnected(this)) {
                    //WIFI
                    openPlayer();
                } else {
                    //移动网络
                    showDownloadDialog();
                }
            } else {
                //无网
                ToastUtils.showToastResId(this, R.string.toast_network_error_retry);
            }

        }
    }

    public final void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new CustomDialog(this).setMessage(String.format(Locale.CHINA, getString(R.string.message_video_size_wifi_prompt), selectedVideo.Size))
                    .setConfirmButton(getString(R.string.text_continue), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Continue dismisses the dialog and opens the player, which then
                            // downloads over mobile data; cancel only dismisses it.
                            downloadDialog.dismiss();
                            openPlayer();
                        }
                    })
                    .setCancelButton(getString(R.string.text_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();
                        }
                    });
        }
        // Set again on every show because the dialog is built once but selectedVideo may differ;
        // Size fills the format's placeholder using Locale.CHINA.
        downloadDialog.setMessage(String.format(Locale.CHINA, getString(R.string.message_video_size_wifi_prompt), selectedVideo.Size));
        downloadDialog.show();
    }

    public final void openPlayer() {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // VideoPlayerActivity reads this back with getSerializableExtra("video").
        intent.putExtra("video", selectedVideo);
        startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvContent)
        TextView tvContent;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
