/*
 * Stand-in for WeChat's sign-in service (a sign-in service, not rebuilt): it turns the code of an
 * authorisation reply into the WeChat account's UnionId, which the real service answers from its
 * OAuth server. Here each code names its account: the code is the UnionId.
 */
package cn.sharesdk.wechat.utils;

public final class WechatSignIn {

    private WechatSignIn() {
    }

    public static String unionIdOf(String code) {
        return code;
    }
}
