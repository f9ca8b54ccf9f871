/*
 * Returns a fixed library name-and-version string; nothing is read at runtime.
 */
package okhttp.bridge;

public final class OkHttpVersion {

    public static String getVersion() {
        return "okhttp/3.8.1";
    }
}
