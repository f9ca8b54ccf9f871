/*
 * Stand-in for ShareSDK's OnekeyShare share panel (a share service no registry serves): show()
 * hands the title, text and link, with the image file or image data, to the system share chooser.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnekeyShare {

    private String title;
    private String text;
    private String url;
    private String imagePath;
    private String imageUrl;
    private Bitmap imageData;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The image URL is stored but show() never sends it, unlike the real OnekeyShare, which shares
     * the network image the URL names.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Uri image = image(context);
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** The image file, or the image data written to the cache, as the app's FileProvider hands it on; null without one. */
    private Uri image(Context context) {
        File file = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if ((file == null || !file.isFile()) && imageData != null) {
            file = new File(context.getCacheDir(), "share_image.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return null;
            }
        }
        if (file == null || !file.isFile()) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
