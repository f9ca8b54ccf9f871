/*
 * Runs a QR scanner that reads codes from either the live camera or a picked gallery image. For
 * the camera, onResume checks camera permission. It opens the camera driver and creates a
 * CaptureActivityHandler once the preview surface exists, and the surface callbacks keep
 * surfaceReady in step with that surface. For a gallery pick, onActivityResult resolves the image
 * to a file path or copies it into a cache file, then runs an ImageDecoder on a single-thread
 * executor. The decoder's callback posts message 1 or 2 to ResultHandler, which passes the text to
 * QrCodeHandler or shows an alert. onPause stops decoding and closes the camera, so every resume
 * reopens it.
 */
package com.caldelio.kaola.qrcodescanner.qrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import camera.CameraManager;

import com.caldelio.Smarthelper.mine.QrCardActivity;
import com.caldelio.helper.config.BaseA;
import com.caldelio.kaola.qrcodescanner.qrcode.decode.CaptureActivityHandler;
import com.caldelio.kaola.qrcodescanner.qrcode.view.QrCodeFinderView;

import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import match.scan.QrCodeHandler;

import telvetro.DecodeCallback;
import telvetro.DialogHelper;
import telvetro.ImageDecoder;
import telvetro.InactivityTimer;

/**
 * Implements SurfaceHolder.Callback so that the camera is opened only after the preview surface
 * has been created.
 */
public class QrCodeActivity extends BaseA implements SurfaceHolder.Callback {


    public InactivityTimer scanManager;
    public CaptureActivityHandler captureHandler;
    public QrCodeFinderView finderView;
    public SurfaceView surfaceView;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume reads it to choose between opening
     * the camera at once and waiting for the callback.
     */
    public boolean surfaceReady;
    /**
     * Recomputed on every resume: true only when the ringer mode is normal. Both initBeep and
     * playBeepAndVibrate read it.
     */
    public boolean playBeep;
    public boolean vibrate;
    /**
     * Set by checkPermission on each resume; when it is false, onResume returns before touching
     * the camera.
     */
    public boolean hasCameraPermission;

    /**
     * Rewinds the player after each play, so the next start() plays the beep again from the
     * beginning.
     */
    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);

        }
    };


    /**
     * Builds the shared decode state. The single-thread executor runs one ImageDecoder at a time,
     * and resultHandler is created here on the main thread as the target that decodeCallback posts
     * to.
     */
    public final void initData() {
        CameraManager.init(this);
        scanManager = new InactivityTimer(this);
        decodeExecutor = Executors.newSingleThreadExecutor();
        resultHandler = new ResultHandler(this);
    }

    public View permissionView;

    public Executor decodeExecutor;
    public Handler resultHandler;
    public ProgressBar progressBar;
    public QrCodeHandler resultPresenter;

    /**
     * Starts with the permission view visible; initCamera hides it 500 ms after the camera opens.
     */
    public final void initView() {
        finderView = findViewById(R.id.main_finder_view);
        surfaceView = findViewById(R.id.main_surfaceview);
        permissionView = findViewById(R.id.main_permission);

        surfaceReady = false;
        permissionView.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.barcode_scanner_progress);


        View qrcard = findViewById(R.id.qrcard);
        // A scan_type of 1 shows the qrcard entry; any other value, or a missing extra (default
        // 0), makes it invisible but keeps its space in the layout.
        int aTrue = getIntent().getIntExtra("scan_type", 0);
        if (aTrue==1){
            qrcard.setVisibility(View.VISIBLE);
        }else {
            qrcard.setVisibility(View.INVISIBLE);
        }


        // Clicks reach this activity's onClick, which checks for this view's id.
        qrcard.setOnClickListener(this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because a window feature must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity_scanner);
        resultPresenter = new QrCodeHandler(this);

        title(R.string.qr_main_title);
        initView();
        initData();

        // With storage permission held, the gallery opens directly. Without it, a dialog that
        // cannot be dismissed explains the need, and its positive button calls
        // requestStoragePermission.
        actionWord(R.string.qr_settings_select_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (ContextCompat.checkSelfPermission(getActivityContext(QrCodeActivity.this),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    new AlertDialog.Builder(QrCodeActivity.this).setTitle(R.string.permission_dialog_title)
                            .setMessage(R.string.permission_dialog_message)
                            .setPositiveButton("确定", QrCodeActivity.this::requestStoragePermission)
                            .setNegativeButton("取消", null).setCancelable(false).show();
                } else {
                    launchGallery(QrCodeActivity.this);
                }

            }


        });

    }




    public final DialogHelper dialogHelper = new DialogHelper();
    /**
     * 最后一步解析图像的回调
     */
    public DecodeCallback decodeCallback = new DecodeCallback() {
        @Override
        public void onSuccess(Result result) {
            // 1：解析成功
            Message.obtain(getResultHandler(QrCodeActivity.this), 1, result).sendToTarget();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // 2：解析失败
            getResultHandler(QrCodeActivity.this).sendEmptyMessage(2);
        }
    };


    public static void launchGallery(QrCodeActivity qrCodeActivity) {
        qrCodeActivity.openGallery();
    }


    public static Context getActivityContext(QrCodeActivity qrCodeActivity) {
        return qrCodeActivity.mContext;
    }

    /**
     * 返回处理解析结果的 Handler
     */

    public static Handler getResultHandler(final QrCodeActivity activity) {
        return activity.resultHandler;
    }

    public boolean active = true;

    /**
     * The timer is shut down only if it was created. The beep player is released and set to null,
     * so a later initBeep builds a new one.
     */
    @Override
    public void onDestroy() {
        if (this.scanManager != null) {
            this.scanManager.shutdown();
        }
        if (this.beepPlayer != null) {
            this.beepPlayer.release();
            this.beepPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Dropping the handler makes initCamera create a fresh CaptureActivityHandler on the next
     * resume; the camera driver is closed on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.captureHandler != null) {
            this.captureHandler.stopDecoding();
            this.captureHandler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    /**
     * Permission is checked first, so the camera is never opened without it. If the surface still
     * exists, the camera opens immediately; otherwise this activity registers as the holder
     * callback, and surfaceCreated opens the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
        if (!hasCameraPermission) {
            this.dialogHelper.showInfo(this);
            return;
        }
        SurfaceHolder holder = this.surfaceView.getHolder();
        if (this.surfaceReady) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
            // Push-buffer surfaces are required for camera preview on older platform versions.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        this.vibrate = true;
    }



    /**
     * Only RESULT_OK results are handled. Code 2002 is the request code openGallery uses, and it
     * is routed by API level. Code 0 queries the Uri's DATA column and falls back to a cache copy
     * when that yields no path or no executor exists. Code 1 just closes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                Uri picUri = data.getData();

                this.imageUri = picUri;
                String filePath = queryImagePath(picUri, null);
                this.imagePath = filePath;

                if (this.decodeExecutor != null && !TextUtils.isEmpty(filePath)) {
                    this.decodeExecutor.execute(new ImageDecoder(filePath, this.decodeCallback));
                } else {
                    // 拷贝到缓存文件再解码
                    String tmpPath = copyUriToTempFile(picUri);
                    if (tmpPath != null && this.decodeExecutor != null) {
                        this.decodeExecutor.execute(new ImageDecoder(tmpPath, this.decodeCallback));
                    } else {
                        // Neither a resolved path nor a cache copy is available for decoding, so
                        // an alert is shown instead of a result.
                        dialogHelper.showAlert(this);
                    }
                }
                break;
            case 1:
                finish();
                break;
            case 2002:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    handleKitKatImage(data);
                } else {
                    handleLegacyImage(data);
                }
                break;
        }
    }


    /**
     * Returns the MediaStore DATA column of the first row matching selection. It returns null when
     * there is no cursor, no rows, or no such column, and closes the cursor before returning.
     */
    public final String queryImagePath(Uri externalPictureUri, String selection) {
        android.database.Cursor cursor = getContentResolver().query(externalPictureUri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataIndex >= 0) {
                    path = cursor.getString(dataIndex);
                }
            }
            cursor.close();
        }
        return path;
    }


    // 保存图片文件路径
    public String imagePath;
    // 保存图片 Uri
    public Uri imageUri;

    /**
     * Empty or null text shows a confirm dialog whose confirmation resumes camera decoding; any
     * other text goes to QrCodeHandler.
     */
    public final void handleDecodedText(String scanResult) {
        if (TextUtils.isEmpty(scanResult)) {
            this.dialogHelper.showConfirm(this, new DialogHelper.ConfirmListener() {

                @Override
                public void onConfirm() {
                    restartPreview();
                }
            });
        }else {
            resultPresenter.handleScanResult(scanResult);
        }
    }


    /**
     * 将 content:// Uri 的内容拷贝到应用缓存目录的临时文件中。
     *
     * @param uri 要拷贝的 content Uri
     * @return 临时文件的绝对路径，失败返回 null
     */
    public final String copyUriToTempFile(Uri uri) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            // createTempFile puts a unique name between the prefix and .jpg, so repeated picks get
            // separate files in the cache directory.
            File tempFile = File.createTempFile("qr_scan_", ".jpg", getCacheDir());
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1 at end of stream. For example, a
            // 10,000-byte image is written as 4096, 4096 and 1808 bytes.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            return tempFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("TAG", "copyUriToTempFile: 复制失败", e);
            return null;
        } finally {
            // Both streams are closed whether or not the copy succeeded. Errors from close are
            // ignored so they cannot replace the value being returned.
            try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
            try { if (outputStream != null) outputStream.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * 对已选择的图片执行二维码解析。
     */
    public final void decodeSelectedImage() {
        // With no resolved path but a known Uri, a cache copy is tried first. The alert is shown
        // only when both the path and the Uri are missing. If only the Uri remains, the decoder
        // still runs and receives the Uri and this activity along with the possibly empty path.
        if (TextUtils.isEmpty(imagePath) && imageUri != null) {
            // imagePath 为空，最后一次尝试：复制到临时文件
            imagePath = copyUriToTempFile(imageUri);
        }
        if (TextUtils.isEmpty(imagePath) && imageUri == null) {
            dialogHelper.showAlert(this);
            return;
        }
        // A null executor means initData has not run; in that case nothing is decoded and no alert
        // is shown.
        if (decodeExecutor == null) {
            return;
        }
        decodeExecutor.execute(new ImageDecoder(imagePath, imageUri, this, decodeCallback));
    }

    /**
     * Resolves the picked Uri to a file path by provider. A media document id such as image:42
     * becomes the selection _id=42 against external images. A download document id is appended to
     * the public downloads Uri. A plain content Uri is queried directly, and a file Uri uses its
     * path. Any other Uri leaves imagePath null for decodeSelectedImage to handle.
     */
    @TargetApi(19)
    public final void handleKitKatImage(Intent data) {
        // Cleared first so that a path from an earlier pick cannot be reused when this Uri
        // resolves to none.
        this.imagePath = null;
        this.imageUri = data.getData();
        if (DocumentsContract.isDocumentUri(this, this.imageUri)) {
            String docId = DocumentsContract.getDocumentId(this.imageUri);
            if ("com.android.providers.media.documents".equals(this.imageUri.getAuthority())) {
                String selection = "_id=" + docId.split(":")[1];
                this.imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(this.imageUri.getAuthority())) {
                // documentId 并非纯数字时 Long.valueOf 会抛 NumberFormatException，
                // 这时直接查询原 Uri
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    this.imagePath = queryImagePath(contentUri, null);
                } catch (NumberFormatException nfe) {
                    this.imagePath = queryImagePath(this.imageUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(this.imageUri.getScheme())) {
            this.imagePath = queryImagePath(this.imageUri, null);
        } else if ("file".equalsIgnoreCase(this.imageUri.getScheme())) {
            // file:// scheme 直接取路径
            this.imagePath = this.imageUri.getPath();
        }
        decodeSelectedImage();
    }

    /**
     * Before KitKat, the returned Uri is queried directly for its DATA column.
     */
    public final void handleLegacyImage(Intent data) {
        this.imageUri = data.getData();
        this.imagePath = queryImagePath(this.imageUri, null);
        decodeSelectedImage();
    }


    // 打开相册视图
    public final void openGallery() {
        // Request code 2002 routes the pick to the API-level-specific branch in onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 2002);
    }


    public Handler getCaptureHandler() {
        return this.captureHandler;
    }


    /**
     * The timer is restarted and beep and vibration feedback play even when result is null. A null
     * result offers to resume decoding; otherwise the text goes through handleDecodedText.
     */
    public void handleDecodeResult(Result result) {
        this.scanManager.restartTimer();
        playBeepAndVibrate();
        if (result == null) {
            this.dialogHelper.showConfirm(this, new DialogHelper.ConfirmListener() {

                @Override
                public void onConfirm() {
                    restartPreview();
                }
            });
            return;
        }
        handleDecodedText(result.getText());
    }

    /**
     * Does nothing once the capture handler has been cleared, as it is in onPause.
     */
    public void restartPreview() {
        if (this.captureHandler != null) {
            this.captureHandler.resumeDecoding();
        }
    }

    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    public MediaPlayer beepPlayer;

    /**
     * Builds a player only when beeping is allowed and none exists yet, so repeated resumes reuse
     * one player. The raw resource is read through its descriptor with an offset and length. The
     * player is set to a tenth of full volume on both channels. If an IOException occurs, the
     * player is dropped and playBeepAndVibrate stays silent.
     */
    public final void initBeep() {
        if (this.playBeep && this.beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.beepPlayer = new MediaPlayer();
            this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.beepPlayer.setOnCompletionListener(this.completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                this.beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                this.beepPlayer.setVolume(0.1f, 0.1f);
                this.beepPlayer.prepare();
            } catch (IOException ioe) {
                this.beepPlayer = null;
            }
        }
    }

    /**
     * An IOException from opening the driver shows a toast and ends the activity. A
     * RuntimeException instead shows the info dialog and keeps the activity open. On success, a
     * CaptureActivityHandler is created only if onPause has cleared the previous one.
     */
    public final void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(this, getString(R.string.qr_settings_alert_camera), Toast.LENGTH_SHORT).show();
            finish();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            this.dialogHelper.showInfo(this);
            return;
        }
        this.finderView.setVisibility(View.VISIBLE);
        this.surfaceView.setVisibility(View.VISIBLE);
        this.permissionView.postDelayed(new Runnable() {

            @Override
            public void run() {
                permissionView.setVisibility(View.GONE);
            }
        }, 500);
        if (this.captureHandler == null) {
            this.captureHandler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        super.onClick(v);

        // super.onClick runs first for the base class's own handling; the qrcard view then
        // replaces this screen with QrCardActivity.
        if (v.getId() == R.id.qrcard){
            startActivity(new Intent(this, QrCardActivity.class));
            finish();
        }
    }


    /**
     * Vibrates for 200 ms whenever vibrate is set, and onResume always sets it.
     */
    public final void playBeepAndVibrate() {
        if (this.playBeep && this.beepPlayer != null) {
            this.beepPlayer.start();
        }
        if (this.vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
    }

    /**
     * There are three outcomes. Without camera hardware, the activity closes. With hardware but
     * without the CAMERA permission, the permission view is shown and the finder is hidden.
     * Otherwise the flag is set to true. Because this runs on every resume, a permission granted
     * elsewhere takes effect when the user returns.
     */
    public final void checkPermission() {
        if (hasCameraFeature(this)) {
            if (!checkCameraPermission()) {
                this.hasCameraPermission = false;
                this.permissionView.setVisibility(View.VISIBLE);
                this.finderView.setVisibility(View.GONE);
                return;
            }
            this.hasCameraPermission = true;
            return;
        }
        this.hasCameraPermission = false;
        finish();
    }

    public final boolean hasCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public final boolean checkCameraPermission() {
        //noinspection ResourceType
        String packageName = getPackageName();
        PackageManager pm = getPackageManager();
        return pm.checkPermission(Manifest.permission.CAMERA, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint({"HandlerLeak"})
    public static class ResultHandler extends Handler {
        public WeakReference<QrCodeActivity> activityRef;
        public DialogHelper dialogHelper;

        public ResultHandler(QrCodeActivity activity) {
            this.dialogHelper = new DialogHelper();
            this.activityRef = new WeakReference<>(activity);
        }


        public final void showResult(String scanResult) {
            QrCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            QrCodeHandler resultPresenter= activity.resultPresenter;
            resultPresenter .handleScanResult(scanResult);
        }

        @Override
        public void handleMessage(Message msg) {
            QrCodeActivity activity = activityRef.get();

            // What 1 is a finished decode, and a null Result in it is treated like a failure. What
            // 2 is a decode error. Any other code goes only to the base class.
            switch (msg.what) {
                case 1:
                    Result result = (Result) msg.obj;
                    if (result == null) {
                        this.dialogHelper.showAlert(activity);
                    } else {
                        showResult(result.getText());
                    }
                    break;
                case 2:
                    this.dialogHelper.showAlert(activity);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard runs initCamera once per surface lifetime; surfaceDestroyed clears the flag
        // again.
        if (!this.surfaceReady) {
            this.surfaceReady = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceReady = false;
    }


    /**
     * 允许访问照片的请求码
     */
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 3002;

    /**
     * Called by the dialog's positive button. It requests storage permission with code 3002, which
     * onRequestPermissionsResult checks.
     */
    private void requestStoragePermission(android.content.DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request is handled here. A grant opens the gallery immediately, while a
        // denial or an empty result array shows a toast.
        if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is granted
                openGallery();
            } else {
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
