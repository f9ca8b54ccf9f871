/*
 * Stand-in for WeChat's sign-in service (a sign-in service, not rebuilt): it turns the code of an
 * authorisation reply into the WeChat account's UnionId, which the real service answers from its
 * OAuth server, and into its OpenId. Here each code names its account: the code is the UnionId and
 * the OpenId.
 */
package cn.sharesdk.wechat.utils;

public final class WechatSignIn {

    private WechatSignIn() {
    }

    public static String unionIdOf(String code) {
        return code;
    }

    public static String openIdOf(String code) {
        return code;
    }
}
