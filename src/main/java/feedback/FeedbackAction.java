/*
 * Posts course feedback as a "Feedback" JSON object to common/courseFeedback through one shared
 * instance. Both public methods send the same way. Values are paired with KEYS by position, and
 * values from the fifth onward are read as image file paths and replaced by their Base64 content
 * before the request is built. The server's reply goes to the caller's callback.
 */
package feedback;

import android.text.TextUtils;
import android.util.Base64;

import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * 球场反馈：缺少的球场（Type 4）和球场数据报错（错误类型、说明、最多两张照片）。
 * Values in the order UserId, CourseId, Type, Content, Image1, Image2; an image is a local file path,
 * sent as Base64.
 */
public class FeedbackAction {

    private static final String[] KEYS = {"UserId", "CourseId", "Type", "Content", "Image1", "Image2"};
    private static final FeedbackAction INSTANCE = new FeedbackAction();

    public static FeedbackAction getInstance() {
        return INSTANCE;
    }

    /** 缺少球场的反馈 */
    public void sendFeedback(NetworkCallback<ResultSuccess> callback, String... values) {
        send(callback, values);
    }

    /** 球场数据报错 */
    public void submitCourseError(NetworkCallback<ResultSuccess> callback, String... values) {
        send(callback, values);
    }

    private void send(NetworkCallback<ResultSuccess> callback, String... values) {
        // The array is cloned so the caller's array keeps its file paths after the copy's paths
        // are replaced by Base64 text.
        String[] v = values.clone();
        // Indexes 4 and 5 are Image1 and Image2; with four or fewer values nothing is encoded.
        for (int i = 4; i < v.length; i++) {
            v[i] = encode(v[i]);
        }
        String json = JsonRequestBuilder.buildRequest(KEYS, v, "Feedback");
        NetWorkManager.path("common/courseFeedback").postJson(json).execute(ResultSuccess.class, callback);
    }

    private static String encode(String path) {
        // An empty path, a missing file or a directory becomes an empty image value rather than an
        // error.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return "";
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies the whole file in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // NO_WRAP keeps the Base64 on one line, with no inserted line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // A read failure also sends an empty image instead of stopping the feedback.
            return "";
        }
    }
}
