/*
 * Contract for request signers: they sign a URL and supply the app key.
 */
package auth;

public interface RequestAuth {
    String sign(String url);
    String getAppKey();
}
