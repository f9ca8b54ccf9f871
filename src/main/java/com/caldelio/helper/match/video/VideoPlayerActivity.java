/*
 * Plays one tutorial video passed as the serializable "video" extra. A known local path is played
 * at once. Otherwise the file is downloaded into the video directory under the video's fileName
 * while a progress dialog shows, its length is recorded, and the saved file is played.
 * startPlayback is where the player is shown and started. Backing out of the progress dialog
 * cancels the download and closes the screen.
 */
package com.caldelio.helper.match.video;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultLoadTeachVideos;
import com.caldelio.helper.config.BaseA;

import storage.VideoFileUtils;

import java.io.File;

public class VideoPlayerActivity extends BaseA {

    public MyVideoPlayer player;
    public ResultLoadTeachVideos.VideoBean video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_activity, false);
        player = findViewById(R.id.videoPlayer);
        player.setVisibility(View.GONE);
        video = (ResultLoadTeachVideos.VideoBean) getIntent().getSerializableExtra("video");
        String path = video.path;
        // path is set only when the list screen found a saved file; null means the file must be
        // downloaded.
        if (path != null) {
            startPlayback(path);
        } else {
            File dir = VideoFileUtils.getVideoDir(this);
            // Without a video directory there is nowhere to store the download, so the screen
            // stays open with the player hidden.
            if (dir == null) {
                ToastUtils.showToastText(mContext, getString(R.string.toast_cannot_save_video));
                return;
            }
            String fileName = video.fileName;

            GetRequest<File> request = OkGo.get(video.Url);
            request.tag(this).execute(new FileCallback(dir.getAbsolutePath(), fileName) {

                @Override
                public void downloadProgress(Progress progress) {
                    // Both sizes are formatted for display, for example "1.2 MB/5.0 MB", and
                    // passed to showProgressDialog on each progress callback.
                    String processed = Formatter.formatFileSize(mContext, progress.currentSize);
                    String total = Formatter.formatFileSize(mContext, progress.totalSize);
                    showProgressDialog(processed + "/" + total);
                }

                @Override
                public void onSuccess(Response<File> response) {
                    dismissProgressDialog();
                    File file = response.body();
                    VideoFileUtils.saveVideoLength(mContext, video.fileName, file.length());
                    startPlayback(file.getAbsolutePath());
                }

                @Override
                public void onError(Response<File> response) {
                    // A network or storage failure: the dialog goes and the user is told; the
                    // player stays hidden.
                    dismissProgressDialog();
                    ToastUtils.showToastResId(mContext, R.string.rc_notice_download_fail);
                }
            });
        }
    }

    /**
     * The player becomes visible only once a playable path exists. performClick on startButton triggers its
     * click handling without a tap.
     */
    public final void startPlayback(String path) {
        player.setVisibility(View.VISIBLE);
        // Screen value 2 is the value MyVideoPlayer.onStatePlaying checks before hiding the action
        // bar; video.Comment is passed as the extra object.
        player.setUp(path, 2, video.Comment);
        player.startButton.performClick();
        // Clicks on backButton go to onClick below, which acts only on R.id.back.
        player.backButton.setOnClickListener(this);
    }

    @Override
    public boolean isSetBackListener() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Lets the player handle back before the activity's default back handling runs.
        JZVideoPlayer.backPress();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing all players on pause stops playback when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDialogBack() {
        // Cancels the requests tagged with this activity, which is how the download in onCreate
        // was tagged, before closing.
        OkGo.getInstance().cancelTag(this);
        finish();
    }
}
