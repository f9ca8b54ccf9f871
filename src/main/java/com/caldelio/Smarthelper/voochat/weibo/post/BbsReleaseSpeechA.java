/*
 * Runs a screen for writing a post of up to 140 characters with one to six images, then publishing
 * it. Images arrive from a camera capture, from a picker activity that returns a delimited path
 * string, or from an "im_share" intent extra. All of them land in imagePaths, the same list the
 * grid adapter reads, and the grid shows them with a trailing add cell. On publish, submitPost
 * shows a loading dialog, and a background task encodes each image as a full-size string and a
 * thumbnail string before uploadSpeech sends them. A non-null reply is saved as a draft record and
 * a cached detail bean, and then the screen finishes.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import popup.IconPopupWindow;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.callback.BlogFeedView;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;
import app.util.BeanDbHelper;
import app.util.SnackbarHelper;

import codec.base.ByteUtils;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.voo.bean.MyDocBean;
import com.caldelio.Smarthelper.voochat.weibo.beans.BlogOperationListener;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocDetailBean;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import com.bumptech.glide.Glide;

/**
 *  发帖界面
 *
 */

public class BbsReleaseSpeechA extends BaseA {

    /**
     * Built anew by initPopUpWindow on every onStart, after onCreate has filled
     * popupClickListeners; popUpWindow shows it and each listener dismisses it.
     */
    private IconPopupWindow popupWindow;
    /**
     * Filled in the order camera, album, cancel by initClickListeners and handed in that order to
     * IconPopupWindow.
     */
    private ArrayList<View.OnClickListener> popupClickListeners = new ArrayList<>();
    private View.OnClickListener cameraListener, albumListener, cancelListener;
    private LinearLayout popupParent;
    private EditText contentEditText;
    private ImageView addImageButton;

    private View popupContentView;

    private MyGridView imageGridView;
    private ImageGridAdapter imageAdapter;
    private RelativeLayout emptyLayout;

    /**
     * Raw file bytes of the image being encoded; compressImages overwrites it for each image in
     * turn.
     */
    byte[] imageBytes;
    //文件存储
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Holds the last batch of picker paths when that batch is appended to a list that already has
     * images.
     */
    private List<String> extraImagePaths = new ArrayList<>();
    /**
     * Trimmed editor text, set in onClick just before submitPost and sent by uploadSpeech.
     */
    private String content;
    private BlogOperationListener listener;

    /**
     * Media-store URI of the last camera photo, which getRealPathFromUri then turns into a file
     * path.
     */
    public Uri imageUri;

    /**
     * Opened on the captured photo file in onActivityResult and closed there in its finally block.
     */
    private FileInputStream photoStream = null;
    /**
     * Set once in onCreate to the BBS folder plus "photo", a yyyyMMddHHmmss stamp and ".jpg", so
     * every capture in one screen instance writes the same file.
     */
    private String photoPath;              //拍摄的照片路径

    private LoadingDialog loadingDialog;

    //数据缓存对象
    private VooCache cache;
    //用户对象
    private Player player;

    /**
     * File URIs of the images, numbered by their index in imagePaths, set during compressImages.
     */
    private Uri pictureUri0,pictureUri1,pictureUri2,pictureUri3,pictureUri4,pictureUri5;

    //上传数据
    private String imageData0 = "",imageData1 = "",imageData2 = "",imageData3 = "",
            imageData4 = "",imageData5 = "";
    /**
     * imageDataN holds the full image as JPEG quality 25 and thumbDataN the 600-pixel sampled
     * image as JPEG quality 30, both encoded as text; a slot with no image, or whose encoding
     * failed, keeps its empty default and is sent as is.
     */
    private String thumbData0 = "",thumbData1 = "",thumbData2 = "",thumbData3 = "",
            thumbData4 = "",thumbData5 = "";

    /**
     * Drops the first character and splits the rest on "ぶ", e.g. "ぶa.jpgぶb.jpg" becomes
     * "a.jpgぶb.jpg" and then ["a.jpg", "b.jpg"]; s must be non-null and at least one character
     * long, or substring throws.
     */
    public List<String> splitImageUris(String s) {
        List<String> urilist = new ArrayList<>();
        String str = s.substring(1);
        String[] str1 = str.split("ぶ");
        for (int i = 0; i < str1.length; i++) {
            urilist.add(str1[i]);
        }
        return urilist;
    }

    /**
     * Looks up the DATA column of a media URI; any failure, such as a null cursor or an empty
     * result, is caught and gives null, and the cursor is closed either way.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String data = null;
        try {
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            data = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 隐藏输入法
     */

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists, so calling it with nothing focused does nothing.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void saveDraft(String DocId, String Content, String Img1sUrl, String Img2sUrl, String Img3sUrl,
                          String PublishTime, String Id) {
        // Stores the published post as a local record keyed by the current player's Id, so player
        // must already be loaded by initView.
        MyDocBean myDocBean = new MyDocBean(DocId, Content, Img1sUrl, Img2sUrl, Img3sUrl, PublishTime, Id);
        BeanDbHelper.saveDoc(myDocBean, player.Id);
    }

    public void cacheDocDetail(String DocId, String Content, String Img1Url, String Img1sUrl, String Img2Url,
                               String Img2sUrl, String Img3Url, String Img3sUrl, String Img4Url, String Img4sUrl,
                               String Img5Url, String Img5sUrl, String Img6Url, String Img6sUrl, String PublishTime,
                               String PublisherId, String PublisherIcon) {
        // Writes to the "bcn" cache, not the field of the same name; the entry key is DocId plus
        // the bean's simple class name, e.g. "42BbsDocDetailBean".
        VooCache cache = VooCache.get(this, "bcn");
        ArrayList<BbsDocComtBean> msgList = new ArrayList<>();
        BbsDocDetailBean bbsDocDetailBean = new BbsDocDetailBean();
        bbsDocDetailBean.Result = null;
        bbsDocDetailBean.DocId = DocId;
        bbsDocDetailBean.Content = Content;
        bbsDocDetailBean.Img1Url = Img1Url;
        bbsDocDetailBean.Img1sUrl = Img1sUrl;
        bbsDocDetailBean.Img2Url = Img2Url;
        bbsDocDetailBean.Img2sUrl = Img2sUrl;
        bbsDocDetailBean.Img3Url = Img3Url;
        bbsDocDetailBean.Img3sUrl = Img3sUrl;
        bbsDocDetailBean.Img4Url = Img4Url;
        bbsDocDetailBean.Img4sUrl = Img4sUrl;
        bbsDocDetailBean.Img5Url = Img5Url;
        bbsDocDetailBean.Img5sUrl = Img5sUrl;
        bbsDocDetailBean.Img6Url = Img6Url;
        bbsDocDetailBean.Img6sUrl = Img6sUrl;
        // A new post starts with zero likes, reads and comments, status "1", an empty comment list
        // and isLike false, while the publisher name comes from the cached player.
        bbsDocDetailBean.Likes = "0";
        bbsDocDetailBean.Reads = "0";
        bbsDocDetailBean.Comments = "0";
        bbsDocDetailBean.Status = "1";
        bbsDocDetailBean.PublishTime = PublishTime;
        bbsDocDetailBean.PublisherId = PublisherId;
        bbsDocDetailBean.Publisher = player.Name;
        bbsDocDetailBean.PublisherIcon = PublisherIcon;
        bbsDocDetailBean.MsgList = msgList;
        bbsDocDetailBean.isLike = false;
        cache.put(DocId + BbsDocDetailBean.class.getSimpleName(), bbsDocDetailBean);
    }

    //提交到服务器
    public void submitPost() {
        // onPreExecute runs on the UI thread, so the dialog is showing before encoding starts;
        // there is no onPostExecute, because compressImages ends by calling uploadSpeech itself
        // from the background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadDialog();
            }

            protected Void doInBackground(Void... paramss) {
                compressImages();
                return null;
            }
        }.execute();
    }

    public void uploadSpeech() {
        // Sends the content, six image/thumbnail pairs and the player Id; the callback always
        // dismisses the dialog, but only a non-null reply notifies the feed listener, stores the
        // post locally and closes the screen, so on a null reply the user stays on this screen.
        ActionRegistry.getPublishDocAction().getMessage(this, new LoadingOverListener() {
            public void loadingOver(Object obj) {
                if (BbsReleaseSpeechA.this.loadingDialog != null) {
                    BbsReleaseSpeechA.this.loadingDialog.dismiss();
                }
                BbsReleaseSpeechBean bean = (BbsReleaseSpeechBean) obj;
                if (bean != null) {
                    if (listener != null) {
                        // Passes the new DocId with action code 4 to the feed's operation
                        // listener, if one is registered.
                        listener.onHand(bean.DocId, 4);
                    }

                    //cache到本地
                    saveDraft(bean.DocId,bean.Content,bean.Img1sUrl,"","",
                            bean.PublishTime,player.Id);

                    cacheDocDetail(bean.DocId,bean.Content,bean.Img1Url,bean.Img1sUrl,bean.Img2Url,bean.Img2sUrl,
                            bean.Img3Url,bean.Img3sUrl,bean.Img4Url,bean.Img4sUrl,bean.Img5Url,bean.Img5sUrl,
                            bean.Img6Url,bean.Img6sUrl,bean.PublishTime,bean.PublisherId,bean.PublisherIcon);
                    hideKeyboard();
                    finish();
                }
            }
        }, content,imageData0,thumbData0,imageData1,thumbData1,imageData2,thumbData2,
                imageData3,thumbData3,imageData4,thumbData4,imageData5,thumbData5, player.Id);
    }

    //将图片进行压缩转换为2进制字符串
    private void compressImages() {
        // The image count picks the first case; e.g. with 3 images the switch enters case 3 and
        // encodes index 2, then 1, then 0, and then uploads; a count outside 1 to 6 goes straight
        // to default and uploads with every slot empty.
        ContentResolver cr = getContentResolver();
        // cases fall through: every image from the last one down to the first is encoded, then uploaded
        switch (imagePaths.size()) {
            // Each case has its own try block, so a failed image leaves its two slots empty and
            // the fall-through still goes on to the lower indexes and the upload.
            case 6:
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

                    String imagePath5 = imagePaths.get(5);
                    // The path becomes a file URI because ContentResolver.openInputStream takes a
                    // URI rather than a path.
                    pictureUri5 = Uri.fromFile(new File(imagePath5));
                    String pictureStr5 = pictureUri5.toString();
                    Uri pictureUri15 = Uri.parse(pictureStr5);

                    // Reads the whole file into memory and decodes it at full size; if decoding
                    // yields null, compress throws and the catch skips this image.
                    imageBytes = readStreamToBytes(cr.openInputStream(pictureUri15));
                    Bitmap bitmap = decodeBytes(imageBytes, null);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    // The thumbnail is decoded again from the path with a sample size aimed at
                    // about 600 pixels, apart from the full-size bitmap.
                    Bitmap sampledBitmap = decodeSampledBitmap(imagePaths.get(5));
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos1);

                    byte[] bytes = baos.toByteArray();
                    byte[] bytes1 = baos1.toByteArray();

                    // ByteUtils.encode turns the JPEG bytes into text, and the String is built
                    // with the platform default charset.
                    imageData5 = new String(ByteUtils.encode(bytes));
                    thumbData5 = new String(ByteUtils.encode(bytes1));

                    // Frees the full-size bitmap's pixels before the next case decodes another
                    // image.
                    bitmap.recycle();
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Same steps as case 6, for index 4 into imageData4 and thumbData4.
            case 5:
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

                    String imagePath4 = imagePaths.get(4);
                    pictureUri4 = Uri.fromFile(new File(imagePath4));
                    String pictureStr4 = pictureUri4.toString();
                    Uri pictureUri14 = Uri.parse(pictureStr4);

                    imageBytes = readStreamToBytes(cr.openInputStream(pictureUri14));
                    Bitmap bitmap = decodeBytes(imageBytes, null);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    Bitmap sampledBitmap = decodeSampledBitmap(imagePaths.get(4));
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos1);

                    byte[] bytes = baos.toByteArray();
                    byte[] bytes1 = baos1.toByteArray();

                    imageData4 = new String(ByteUtils.encode(bytes));
                    thumbData4 = new String(ByteUtils.encode(bytes1));

                    bitmap.recycle();
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Same steps as case 6, for index 3.
            case 4:
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

                    String imagePath3 = imagePaths.get(3);
                    pictureUri3 = Uri.fromFile(new File(imagePath3));
                    String pictureStr3 = pictureUri3.toString();
                    Uri pictureUri13 = Uri.parse(pictureStr3);

                    imageBytes = readStreamToBytes(cr.openInputStream(pictureUri13));
                    Bitmap bitmap = decodeBytes(imageBytes, null);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    Bitmap sampledBitmap = decodeSampledBitmap(imagePaths.get(3));
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos1);

                    byte[] bytes = baos.toByteArray();
                    byte[] bytes1 = baos1.toByteArray();

                    imageData3 = new String(ByteUtils.encode(bytes));
                    thumbData3 = new String(ByteUtils.encode(bytes1));

                    bitmap.recycle();
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Same steps as case 6, for index 2.
            case 3:
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

                    String imagePath2 = imagePaths.get(2);
                    pictureUri2 = Uri.fromFile(new File(imagePath2));
                    String pictureStr2 = pictureUri2.toString();
                    Uri pictureUri12 = Uri.parse(pictureStr2);

                    imageBytes = readStreamToBytes(cr.openInputStream(pictureUri12));
                    Bitmap bitmap = decodeBytes(imageBytes, null);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    Bitmap sampledBitmap = decodeSampledBitmap(imagePaths.get(2));
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos1);

                    byte[] bytes = baos.toByteArray();
                    byte[] bytes1 = baos1.toByteArray();

                    imageData2 = new String(ByteUtils.encode(bytes));
                    thumbData2 = new String(ByteUtils.encode(bytes1));

                    bitmap.recycle();
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Same steps as case 6, for index 1.
            case 2:
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

                    String imagePath1 = imagePaths.get(1);
                    pictureUri1 = Uri.fromFile(new File(imagePath1));
                    String pictureStr1 = pictureUri1.toString();
                    Uri pictureUri11 = Uri.parse(pictureStr1);

                    imageBytes = readStreamToBytes(cr.openInputStream(pictureUri11));
                    Bitmap bitmap = decodeBytes(imageBytes, null);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    Bitmap sampledBitmap = decodeSampledBitmap(imagePaths.get(1));
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos1);

                    byte[] bytes = baos.toByteArray();
                    byte[] bytes1 = baos1.toByteArray();

                    imageData1 = new String(ByteUtils.encode(bytes));
                    thumbData1 = new String(ByteUtils.encode(bytes1));

                    bitmap.recycle();
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Last image, index 0; slot 0 is also the image whose thumbnail the draft record
            // keeps.
            case 1:
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

                    String imagePath = imagePaths.get(0);
                    pictureUri0 = Uri.fromFile(new File(imagePath));
                    String pictureStr = pictureUri0.toString();
                    Uri pictureUri = Uri.parse(pictureStr);

                    imageBytes = readStreamToBytes(cr.openInputStream(pictureUri));
                    Bitmap bitmap = decodeBytes(imageBytes, null);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    Bitmap sampledBitmap = decodeSampledBitmap(imagePaths.get(0));
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos1);

                    byte[] bytes = baos.toByteArray();
                    byte[] bytes1 = baos1.toByteArray();

                    imageData0 = new String(ByteUtils.encode(bytes));
                    thumbData0 = new String(ByteUtils.encode(bytes1));

                    bitmap.recycle();
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                // Reached by falling through after index 0 (or directly for other counts), so the
                // upload always follows encoding and still runs on the background thread.
                uploadSpeech();
        }

    }

    /**
     * 决定图片的压缩比例
     */
    public static int calcInSampleSize(BitmapFactory.Options options,
                                int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // For a 3000x4000 image (width x height) and a 600x600 target, heightRatio is
        // round(6.67)=7 and widthRatio is 5; the smaller ratio, 5, is used, so both sides stay at
        // or above the target; if both sides already fit, the result stays 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Returns null for null data; opts is optional and a null opts decodes with default settings.
     */
    public static Bitmap decodeBytes(byte[] data, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        if (data != null) {
            if (opts != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } else {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return bitmap;
    }

    //读文件为文件流
    public static byte[] readStreamToBytes(InputStream ins) throws Exception {
        // Copies the stream in 1 KB chunks until read returns -1, then closes both streams, so
        // callers must not use the stream afterwards.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = ins.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        baos.close();
        ins.close();
        return data;
    }

    //压缩成bitmap图
    public static Bitmap decodeSampledBitmap(String fileName) {
        // 只解析图片边沿，获取宽高
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass decodes only the bounds: it returns no bitmap but fills outWidth and
        // outHeight for calcInSampleSize.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opts);
        // 计算缩放比
        opts.inSampleSize = calcInSampleSize(opts, 600, 600);
        // 完整解析图片、返回
        opts.inJustDecodeBounds = false;
        // The second pass decodes the pixels at 1/inSampleSize of each side, e.g. the 3000x4000
        // image above comes out at about 600x800.
        return BitmapFactory.decodeFile(fileName, opts);
    }

    private void initClickListeners() {
        // Camera: dismisses the popup first and refuses once 6 images are held; without the
        // permissions it shows a snackbar and requests them with code 1001, otherwise it starts a
        // capture into photoPath.
        cameraListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if (imagePaths.size() < 6) {
                    if (!EasyPermissions.hasPermissions(BbsReleaseSpeechA.this,
                            Manifest.permission.CAMERA,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        SnackbarHelper.showTwoLineSnackbar(BbsReleaseSpeechA.this, titleView,
                                getString(R.string.requestCAMERA),
                                getString(R.string.requestCAMERA2));
                        EasyPermissions.requestPermissions(BbsReleaseSpeechA.this, getResources().getString(R.string.requestCAMERA2),
                                1001, Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                    } else {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The capture URI comes from a FileProvider under the authority package
                        // name plus ".fileprovider", and the result comes back with request code
                        // 0.
                        String fileProvider = getApplicationInfo().packageName + ".fileprovider";
                        Uri f = FileProvider.getUriForFile(BbsReleaseSpeechA.this, fileProvider,
                                new File(photoPath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, f);
                        startActivityForResult(intent, 0);
                    }

                } else {
                    ToastUtils.showToastResId(BbsReleaseSpeechA.this, R.string.release_speech_attention);
                }
            }
        };

        // Album: has no image-count check of its own; it passes the current count as "listnum" to
        // the picker, whose reply arrives with result code 20, and it dismisses the popup only
        // once the picker is launched.
        albumListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EasyPermissions.hasPermissions(BbsReleaseSpeechA.this,
                        Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    SnackbarHelper.showTwoLineSnackbar(BbsReleaseSpeechA.this, titleView,
                            getString(R.string.requestCAMERA),
                            getString(R.string.requestCAMERA2));
                    EasyPermissions.requestPermissions(BbsReleaseSpeechA.this, getResources().getString(R.string.requestCAMERA2),
                            1001, Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    Intent intent = new Intent(BbsReleaseSpeechA.this, ImgFileListActivity.class);
                    intent.putExtra("listnum", imagePaths.size());
                    startActivityForResult(intent, 1);
                    popupWindow.dismiss();
                }
            }
        };

        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };

        popupClickListeners.add(cameraListener);
        popupClickListeners.add(albumListener);
        popupClickListeners.add(cancelListener);
    }

    /**
     * An "im_share" extra seeds the list with one path and shows the grid at once; otherwise
     * imageAdapter stays null until the first image arrives.
     */
    private void initData() {
        String im_share = getIntent().getStringExtra("im_share");
        if (im_share != null) {
            imagePaths.add(im_share);
            imageGridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            imageAdapter = new ImageGridAdapter(this, imagePaths);
            imageGridView.setAdapter(imageAdapter);
        }
    }

    private void initPopUpWindow() {
        popupWindow = new IconPopupWindow(this, popupClickListeners);
    }

    private void initView() {
        // Loads the player from the default cache; saveDraft, cacheDocDetail and uploadSpeech all
        // read its Id or Name later.
        listener = BlogFeedView.getInstance().getOperationListener();
        cache = VooCache.get(this);
        player = (Player) cache.getAsObject(Player.class.getSimpleName());
        popupParent = findViewById(R.id.ll_popup_parent);
        contentEditText = findViewById(R.id.et_release_speech_content);
        addImageButton = findViewById(R.id.iv_fotobar_more);
        // Both the add icon and the title action send their clicks to this activity's onClick.
        addImageButton.setOnClickListener(this);
        actionWord(R.string.comp_new_btn_publish, this);
        popupContentView = findViewById(R.id.ll_popup_image_provider);
        popupContentView.setVisibility(View.GONE);
        imageGridView = findViewById(R.id.speech_image_grid_view);
        emptyLayout = findViewById(R.id.rl_empty_view);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equal to the image count is the trailing add cell, which opens the
                // chooser only below 6 images; any other cell opens the large-image viewer with
                // request code 1111, and a delete there returns result code 1111.
                if (position == imagePaths.size()) {
                    if (imagePaths.size() < 6) {
                        popUpWindow();
                    }
                    return;
                }
                Intent intent = new Intent(BbsReleaseSpeechA.this, BbsLookBigImageA.class);
                intent.putExtra("bitmap", imagePaths.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1111);
            }
        });
    }

    private void loadDialog() {
        // Kept in a field so the upload callback can dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在发布...");
        loadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getContentResolver();
        // Camera branch: decodes the saved file, inserts it into the media store, and adds the
        // file path of that new media entry, not photoPath itself.
        if (resultCode == RESULT_OK && requestCode == 0) {
            try {
                photoStream = new FileInputStream(photoPath);
                Bitmap photo = BitmapFactory.decodeStream(photoStream);

                String path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);
                if (path != null) {
                    imageUri = Uri.parse(path);
                    // getRealPathFromUri returns null when the lookup fails; such a result is not
                    // added to the list.
                    String imagePath = getRealPathFromUri(imageUri);
                    if (imagePath != null) {
                        imagePaths.add(imagePath);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (photoStream != null) {
                        photoStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The adapter is built on the first image and only refreshed afterwards; either way
            // the grid replaces the empty view.
            if (imageAdapter == null) {
                imageGridView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                imageAdapter = new ImageGridAdapter(this, imagePaths);
                imageGridView.setAdapter(imageAdapter);
            } else {
                imageGridView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                imageAdapter.notifyDataSetChanged();
            }
        }

        // Delete from the viewer: removes the returned position; this needs non-null data and an
        // existing adapter, which the grid-only launch of the viewer provides.
        if (resultCode == 1111) {
            Bundle info = data.getExtras();
            int p_tion = info.getInt("position");
            imagePaths.remove(p_tion);
            imageAdapter.notifyDataSetChanged();
            if (imagePaths.size() == 0) {
                imageGridView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            ToastUtils.showToastResId(this, R.string.delete_success);
        }

        if (resultCode == 20) {
            imageGridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            Bundle info = data.getExtras();
            String uris = info.getString("uris");

            // With images already held, the batch is appended to the list the adapter already
            // shares; otherwise the list object is replaced, so a new adapter must be built, as
            // any old one still holds the previous list.
            if (imagePaths.size() >= 1) {
                List<String> list = splitImageUris(uris);
                extraImagePaths = list;
                imagePaths.addAll(list);
                imageAdapter.notifyDataSetChanged();
            } else {
                List<String> list = splitImageUris(uris);
                imagePaths = list;
                imageAdapter = new ImageGridAdapter(this, imagePaths);
                imageGridView.setAdapter(imageAdapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_action_tv:
                ActionRegistry.getEventLogAction().getMessage(BbsReleaseSpeechA.this, null, "2003.6.1.1");
                //提交数据
                content = contentEditText.getText().toString().trim();
                // Checks in order: at most 140 characters, then non-empty (whitespace-only text
                // trims to ""), then at least one image; each failure shows its own toast and
                // nothing is sent.
                if (content.length() <= 140) {
                    if (!content.equals("")) {
                        if (imagePaths.size() >= 1) {
                            submitPost();
                        } else {
                            ToastUtils.showToastResId(this, R.string.look_big_image_button);
                        }
                    } else {
                        ToastUtils.showToastResId(this, R.string.content_null);
                    }
                } else {
                    ToastUtils.showToastResId(this, R.string.title_toobig);
                }
                break;

            // Back from the title bar logs the same event code as the hardware back key before
            // closing.
            case R.id.title_back_tv:
                //返回上个界面
                ActionRegistry.getEventLogAction().getMessage(BbsReleaseSpeechA.this, null, "2003.6.1.2");
                hideKeyboard();
                finish();
                break;

            // The add icon opens the chooser with no count check; only the camera path limits it
            // to 6.
            case R.id.iv_fotobar_more:
                popUpWindow();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_speech);
        // The stamp is taken once per screen instance, so the photo file name stays fixed while
        // this activity lives.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String picName = sdf.format(new Date(System.currentTimeMillis()));          //图片路径获取
        photoPath = Environment.getExternalStorageDirectory().getPath() + "/caldelio/BBS";
        File fpath = new File(photoPath);
        if (!fpath.exists()) {
            fpath.mkdirs();
        }
        photoPath = photoPath + "/" + "photo" + picName + ".jpg";
        fpath = new File(photoPath).getParentFile();
        if (!fpath.exists()) {
            fpath.mkdirs();
        }
        // initView must run first: the click listeners and initData use the views and player it
        // sets up.
        initView();
        initClickListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        // Drops view and cache references and clears Glide's memory cache once the screen is gone.
        super.onDestroy();
        contentEditText = null;
        addImageButton = null;
        backBtn = null;
        action_tv = null;
        imageGridView = null;
        emptyLayout = null;
        popupContentView = null;
        popupParent = null;
        player = null;
        cache = null;
        Glide.get(this).clearMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key logs the same event as the title back button, hides the keyboard and
        // finishes, then still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActionRegistry.getEventLogAction().getMessage(BbsReleaseSpeechA.this, null, "2003.6.1.2");
            hideKeyboard();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate has filled popupClickListeners, and builds a fresh popup on every
        // start.
        initPopUpWindow();
    }

    /**
     * Shows the chooser panel with a slide-in and anchors the popup at the bottom of popupParent;
     * the dismiss listener, set again on each call, hides the panel with a slide-out.
     */
    private void popUpWindow() {
        hideKeyboard();
        popupContentView.setVisibility(View.VISIBLE);
        final Animation am = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        popupContentView.setAnimation(am);
        popupWindow.showAtLocation(popupParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupContentView.setVisibility(View.GONE);
                final Animation am = AnimationUtils.loadAnimation(BbsReleaseSpeechA.this, R.anim.push_bottom_out);
                popupContentView.setAnimation(am);
            }
        });
    }

    /**
     * Holds the same list object as the activity, so removals here change imagePaths directly.
     */
    public class ImageGridAdapter extends BaseAdapter {
        private Context context;
        private List<String> imagePaths;

        ImageGridAdapter(Context context, List<String> imagePaths) {
            this.context = context;
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            // One more cell than there are images, for the trailing add cell; getItem and
            // getItemId are not used by this screen's logic.
            return imagePaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_release_speech_image, null);
                holder.hintView = convertView.findViewById(R.id.tv_first_image_text);
                holder.deleteView = convertView.findViewById(R.id.iv_delete_image);
                holder.photoView = convertView.findViewById(R.id.iv_image_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The hint shows only on the first cell, and only when that cell holds an image rather
            // than being the add cell of an empty list.
            if (position == 0 && position != imagePaths.size()) {
                holder.hintView.setVisibility(View.VISIBLE);
            } else {
                holder.hintView.setVisibility(View.GONE);
            }
            if (position == imagePaths.size()) {
                // At 6 images the add cell's photo view is hidden entirely; below that it shows a
                // blank image as the add target.
                if (imagePaths.size() == 6) {
                    holder.deleteView.setVisibility(View.GONE);
                    holder.photoView.setVisibility(View.GONE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                    holder.photoView.setImageBitmap(null);
                }
            } else {
                // Made visible again because a recycled view may have been hidden as a full add
                // cell.
                holder.photoView.setVisibility(View.VISIBLE);
                Glide.with(context).load(imagePaths.get(position)).centerCrop().into(holder.photoView);
                holder.deleteView.setVisibility(View.VISIBLE);
            }
            // The listener keeps this cell's position; removing the only image swaps in the empty
            // view, while other removals refresh the grid.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imagePaths.size() == 1) {
                        imagePaths.remove(position);
                        imageGridView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        imagePaths.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the cell's three views in the view tag so recycled cells skip findViewById.
         */
        private class ViewHolder {
            private ImageView hintView, deleteView, photoView;
        }
    }
}
