/*
 * Obtains an image for a host Activity and returns it to an ImageCallback as Base64 data plus a
 * file path. The public entry points set cropEnabled, check permissions (showing an explanation
 * dialog first), then launch the gallery or the camera. Results can go through the system crop
 * activity, and are then compressed with Luban before the callback fires. Each step continues from
 * the activity-result or permission-result callback, matched by request code, so the host must
 * forward both to this object. The URI, path and flag fields carry state from one launch to its
 * result, so only one flow should run at a time.
 */
package app.imagepicker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.widget.Toast;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.BitmapUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.PermissionRequestFlag;

import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

import codec.base.ByteUtils;

import top.zibin.luban.Luban;

/**
 * 图片选择工具类，封装图片选择、裁剪等处理过程
 * <p/>
 * Activity进行如下处理： 实例化 ImagePicker 实现 #onActivityResult() 实现 #onRequestPermissionsResult()
 * 实现回调接口,{@link ImageCallback} {@link #pickImageWithCrop()} {@link #takePhotoWithCrop()}
 */
public class ImagePicker {

    public final Activity activity;
    public final ImageCallback callback;

    /**
     * Camera target handed over as EXTRA_OUTPUT. It is a FileProvider content URI from N on and a
     * file URI before that. When cropping, it is reused as the crop source for camera photos.
     */
    public Uri outputUri;
    /**
     * File URI of the crop output file. It is resolved back to a filesystem path when the
     * REQUEST_CROP_IMAGE result arrives.
     */
    public Uri cropUri;
    /**
     * Absolute path of the current image. It is either the camera target set in openCamera or the
     * path resolved from a gallery pick. The non-crop branches compress from this path.
     */
    public String selectedPath;
    /**
     * Set by checkStoragePermission and checkCameraPermissions before anything is launched. It
     * decides whether a camera or gallery result goes to startCrop or straight to compressImage.
     */
    public boolean cropEnabled;
    /**
     * True when the crop source came from the camera, false when it came from the gallery.
     */
    public boolean cameraMode;

    /**
     * Activity request codes that onActivityResult dispatches on. They must not clash with codes
     * the host activity uses for its own launches.
     */
    private final static int REQUEST_CAMERA = 2001;
    private final static int REQUEST_PICK_IMAGE = 2002;
    private final static int REQUEST_CROP_IMAGE = 2003;

    /**
     * Permission request codes matched in onRequestPermissionsResult.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 3001;
    private final static int REQUEST_STORAGE_PERMISSION = 3002;

    /**
     * File names are fixed, so each capture or crop overwrites the previous file in the same
     * directory.
     */
    private final static String OUTPUT_FILENAME = "output_image.jpg";
    private final static String CROP_FILENAME = "crop_image.jpg";

    /**
     * 图片选取回调接口，返回选中图片对应文件路径以及图片Base64编码数据
     */
    public interface ImageCallback {
        /**
         * Called after both compression success and failure. On failure, the path and data are
         * those of the uncompressed original.
         */
        void onImageSelected(String base64Data, String path);
    }

    public ImagePicker(Activity activity, ImageCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 以‘选择图片’的方式获取图片，并进行裁剪操作
     */
    public void pickImageWithCrop() {
        // The gallery flow starts with the storage permission check, with cropping turned on.
        checkStoragePermission(true, 0);
    }

    /**
     * 以‘拍摄照片’的方式获取图片，并进行裁剪操作
     */
    public void takePhotoWithCrop() {
        // The camera flow starts with the combined camera and storage permission check, with
        // cropping turned on.
        checkCameraPermissions(true);
    }

    /**
     * 处理相机返回事件，例如，用户拍摄照片完成或照片选择完毕
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed activity ends the flow silently, and no callback is made.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA: // 拍摄图片
                // With cropping on, the camera file's URI becomes the crop source, and write
                // access is granted as well as read.
                if (cropEnabled) {
                    cameraMode = true;
                    startCrop(outputUri, true);
                } else {
                    // The photo is the file openCamera named, kept in selectedPath.
                    compressImage(selectedPath);
                }
                break;

            // cropUri is a file URI. On KitKat and later, getImagePath returns it through the
            // file-scheme branch, which yields uri.getPath().
            case REQUEST_CROP_IMAGE:
                compressImage(getImagePath(cropUri));
                break;

            case REQUEST_PICK_IMAGE:
                // The picked content URI is resolved to a filesystem path now, because the
                // non-crop branch compresses by path.
                Uri pickUri = data.getData();
                selectedPath = ImageFileUtils.getRealPathFromUri(SmartHelperApplication.getAppContext(), pickUri);
                if (cropEnabled) {
                    cameraMode = false;
                    // Gallery URIs are passed to the cropper with read access only.
                    startCrop(pickUri, false);
                } else {
                    compressImage(selectedPath);
                }
                break;
        }
    }

    /**
     * 处理权限请求的结果
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Opening the camera needs all three results granted, in the order CAMERA, WRITE,
                // READ from requestCameraPermissions. For example, {GRANTED, GRANTED, DENIED}
                // shows the rationale dialog. An empty array also shows the rationale. A non-empty
                // array whose length is not 3 does nothing.
                if (grantResults.length > 0) {
                    if (grantResults.length == 3) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            showPermissionRationale();
                        }
                    }
                } else {
                    showPermissionRationale();
                }
                break;
            case REQUEST_STORAGE_PERMISSION:
                // Only the single WRITE_EXTERNAL_STORAGE result is checked. If it is granted, the
                // gallery opens right away.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    showPermissionRationale();
                }
                break;
        }
    }

    /**
     * 检查写入相册权限，并处理权限提示事件
     *
     * @param crop 是否裁剪
     */
    public void checkStoragePermission(boolean crop,int tag) {

        /* 设置是否处理裁剪操作 */
        cropEnabled = crop;
        // If storage permission is missing, the explanation dialog appears only the first time,
        // tracked by the shared PermissionRequestFlag. After that, the user goes straight to the
        // rationale dialog that offers the app settings screen.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!PermissionRequestFlag.isRequestWritePermission()) {
                PermissionRequestFlag.setRequestWritePermission(true);
                ImagePicker imagePicker=this;
                // Permission is requested only if the user confirms. The negative button just
                // dismisses the dialog and ends the flow.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.title_storage_permission)
                        .setMessage(R.string.message_storage_permission_pick_image)
                        .setPositiveButton("确定", (dialog, which) -> imagePicker.requestStoragePermission(dialog, which))
                        .setNegativeButton("取消", null)
                        .setCancelable(false)
                        .show();
                return;
            } else {
                showPermissionRationale();
                return;
            }
        }

        /* 存储权限通过检测 */
        openGallery();

    }

    // 请求存储权限
    private void requestStoragePermission(DialogInterface dialog, int which) {
        // The result comes back through onRequestPermissionsResult under
        // REQUEST_STORAGE_PERMISSION.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE_PERMISSION);
    }

    /**
     * 校验相机权限
     *
     * @param crop 是否裁剪
     */
    public void checkCameraPermissions(boolean crop) {
        /* 设置是否处理裁剪操作 */
        cropEnabled = crop;

        /* 检查相机权限和存储权限 */
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请拍摄照片权限
            ImagePicker imagePicker=this;
            // Unlike the storage path, this dialog has no once-only flag. It appears every time
            // any of the three permissions is missing.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.title_camera_permission)
                    .setMessage(R.string.message_camera_storage_permission)
                    .setPositiveButton("确定", (dialog, which) -> imagePicker.requestCameraPermissions(dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
            return;
        }

      /* 相机权限通过检测 */
        openCamera();

    }

    /**
     * 申请相机权限：包含：Camera WriteExternal ReadExternal
     */
    private void requestCameraPermissions(DialogInterface dialog, int which) {
        // All three permissions are requested together. onRequestPermissionsResult therefore
        // expects three grant results in this order.
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_camera_storage_permission), REQUEST_CAMERA_PERMISSION,
                Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
        );
    }

    /**
     * 打开应用程序设置
     */
    public final void openAppSettings() {

        // Opens this app's details page in system settings, where the user can grant permissions
        // that were refused before.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // 打开相册
    public final void openGallery() {
        // Any provider that serves images can answer ACTION_GET_CONTENT. The returned URI is
        // handled under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    // 打开照相功能
    public final void openCamera() {
        File photoFile = new File(activity.getExternalCacheDir(), OUTPUT_FILENAME);
        File photoDir;
        // On Q and later, the photo goes to the app-specific Pictures directory; before Q, it goes
        // to the external cache. selectedPath records the path for the non-crop branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            photoDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),OUTPUT_FILENAME);
        } else {
            photoDir = new File(activity.getExternalCacheDir(), OUTPUT_FILENAME);
        }
        selectedPath = photoDir.getAbsolutePath();
        // From N on, a file URI cannot be exposed to another app. A FileProvider URI under the
        // "<package>.fileprovider" authority is used instead, and that authority must match the
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoDir);
        } else {
            outputUri = Uri.fromFile(photoDir);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    // 提示允许权限
    public final void showPermissionRationale() {
        ImagePicker imagePicker=this;
        // Both the storage flow and the camera flow use this dialog. Cancelling only shows a
        // toast; the other button opens the app settings screen.
        new AlertDialog.Builder(activity)
                .setTitle("存储权限未授权")
                .setMessage("需要存储权限才能保存和读取图片，请在设置中打开授权")
                .setPositiveButton("去设置", (dialog, which) -> imagePicker.onGoToSettings(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> imagePicker.onPermissionDenied(dialog, which))
                .setCancelable(false)
                .show();
    }

    private void onGoToSettings(DialogInterface dialog, int which) {

        openAppSettings();
    }

    private void onPermissionDenied(DialogInterface dialog, int which) {
        /* 权限不被允许时，进行提示 */
        Toast.makeText(activity, "未授权存储权限，无法选择图片", Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理图片裁剪，裁剪后的图片会在回调事件中进行处理 {@link #onActivityResult(int, int, Intent)}
     *
     * @param srcUri     需要裁剪的原图Uri
     * @param grantWrite 是否需要授予写入权限
     */
    public final void startCrop(Uri srcUri, boolean grantWrite) {
        // A 1:1 aspect ratio requests a square crop.
        final int aspectX = 1;
        final int aspectY = 1;

        File outputFile;
        // On Q and later, the crop file goes to the shared public Pictures directory; before Q, it
        // goes to the app's external cache. This follows the same version split as compressImage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CROP_FILENAME);
        } else {
            outputFile = new File(activity.getExternalCacheDir(), CROP_FILENAME);
        }
        // The file is deleted and then recreated, so the cropper gets an empty file that already
        // exists. An IOException is only printed, and the crop is still launched.
        try {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // cropUri stays a file URI on every version, unlike outputUri.
        cropUri = Uri.fromFile(outputFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Camera sources get read and write grants. Gallery sources get read only. Below N, no
            // grant flags are added.
            if (grantWrite) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // The extras ask the cropper to scale the image and write the result to EXTRA_OUTPUT
        // rather than return a bitmap ("return-data" false). They also ask for PNG output and no
        // face detection.
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        //进行裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // set the output uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);

        activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);

    }

    @SuppressWarnings("deprecation")
    @TargetApi(19)
    public final String getImagePathOnKitKat(Uri uri) {
        String path;

        // Three kinds of URI are handled: document URIs by their authority, plain content URIs,
        // and file URIs. Any other URI, or any other document authority, yields null.
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document IDs look like "image:42"; the part after the colon ("42") names
                // the image's own URI, .../images/media/42.
                String id = docId.split(":")[1]; // 解析出数字格式的id
                path = getDataColumn(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)), null);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                path = getDataColumn(contentUri, null);
            } else {
                path = null;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            path = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片对应路径
            path = uri.getPath();
        } else {
            path = null;
        }

        return path;
    }

    public final String getDataColumn(Uri data, String selection) {
        // Turning a URI into a path is delegated to ImageFileUtils, using the application context.
        String path = ImageFileUtils.getRealPathFromUri(SmartHelperApplication.getAppContext(), data);
        return path;
    }

    public final String getImagePath(Uri uri) {
        String imagePath = null;
        // Document URIs exist only from KitKat on. Older versions send the URI straight to
        // getDataColumn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 处理 KitKat机型
            imagePath = getImagePathOnKitKat(uri);
        } else {
            // 处理 低于 KitKat的机型
            imagePath = getDataColumn(uri, null);
        }

        return imagePath;
    }

    // 压缩图片
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public final void compressImage(String imagePath) {
        Logger.errorLong("voolog","imagePath = " + imagePath);
        Logger.errorLong("voolog","压缩前"+Formatter.formatFileSize(activity, new File(imagePath).length()));
        String savePath;
        // On Q and later, compressed output goes to the public Pictures directory; before Q, it
        // goes to the external cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            savePath = activity.getExternalCacheDir().getAbsolutePath();
        }
        // ignoreBy(100) tells Luban not to compress files under 100 KB. The result arrives
        // asynchronously through the listener below.
        Luban.with(activity)
                .load(imagePath)
                .ignoreBy(100)
                .setTargetDir(savePath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动loading UI
                    }

                    @Override
                    public void onSuccess(File compressedFile) {
                        // The compressed file is read fully into memory and encoded by
                        // ByteUtils.encode. The result is then passed to the callback together
                        // with the compressed file's path.
                        Logger.errorLong("voolog","压缩后"+Formatter.formatFileSize(activity, compressedFile.length()));
                        // 压缩成功后调用，返回压缩后的图片文件
                        String base64Data = new String(ByteUtils.encode(BitmapUtils.getInstance().readFileBytes(compressedFile.getAbsolutePath())));
                        callback.onImageSelected(base64Data, compressedFile.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Logger.errorLong("voolog","压缩错误"+e.getMessage());
                        // On error, the original file is encoded instead, so the callback still
                        // fires, with the uncompressed path.
                        String base64Data = new String(ByteUtils.encode(BitmapUtils.getInstance().readFileBytes(imagePath)));
                        callback.onImageSelected(base64Data, imagePath);
                    }
                }).launch();

    }
}
