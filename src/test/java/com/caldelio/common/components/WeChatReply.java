package com.caldelio.common.components;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WeChat, a host this machine lacks: installed as a package, and its replies handed to the app's wxapi entries as WeChat sends them through the SDK. */
public final class WeChatReply {

    private WeChatReply() {
    }

    public static void install() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Sends the reply to the entry (".wxapi.WXPayEntryActivity" ...) as an intent the SDK's handleIntent reads, and runs the entry on it. */
    public static <T extends Activity> T send(Class<T> screen, String entry, BaseResp reply) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        reply.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entry;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (!args.targetClassName.equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
