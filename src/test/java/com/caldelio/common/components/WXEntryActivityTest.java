/*
 * Hands the WeChat entry activity a ShowMessageFromWX request whose message wraps a
 * WXAppExtendObject. It then checks that the extension info string is shown as a toast and that
 * the entry finishes. The request goes to onReq directly, so no WeChat package or intent is
 * involved.
 */
package com.caldelio.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** A message shown from WeChat with this app's extension info shows that info, and the entry closes. */
    @Test
    public void showMessageFromWeChatShowsItsExtInfo() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXAppExtendObject ext = new WXAppExtendObject();
        // A distinctive string, so the toast check proves the text came from extInfo.
        ext.extInfo = "match=1024";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        // Calling onReq directly skips the SDK's intent handling.
        activity.onReq(req);
        assertEquals("match=1024", ShadowToast.getTextOfLatestToast());
        // The entry closes in the same call, with no looper idling needed.
        assertTrue(activity.isFinishing());
    }
}
