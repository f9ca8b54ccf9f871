/*
 * Signs a URL for request authentication. The app secret is appended to the URL, the combined
 * bytes are hashed with HashUtils, and the digest is encoded into the signature; the app key is
 * exposed separately.
 */
package auth;

import util.HashUtils;
import util.Logger;

public class BaseRequestAuth implements RequestAuth {
    public String appKey;

    public String appSecret;

    public boolean signEnabled;

    public BaseRequestAuth(String appKey, String appSecret, boolean signEnabled) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.signEnabled = signEnabled;
    }

    @Override
    public String sign(String url) {
        // A missing key or secret logs a warning and yields null instead of a signature, so
        // callers must handle null.
        if (appKey == null || appSecret == null) {
            Logger.log("BaseRequestAuth", "There is no appkey,please check it!");
            return null;
        }
        if (null == url) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append(appSecret);
        url = builder.toString();
        byte[] urlb = url.getBytes();
        urlb = HashUtils.digest(urlb);
        return HashUtils.encode(urlb);
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public boolean isSignEnabled() {
        return signEnabled;
    }
}
