package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The distribution channel, from the manifest's TD_CHANNEL_ID meta-data ("xAchannelA..." gives "channel"). */
public final class ChannelHelper {

    private ChannelHelper() {
    }

    /** "" when the meta-data is absent or says "channelkey" (no channel). */
    public static String getChannel(Context context) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                value = info.metaData.getString("TD_CHANNEL_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (value == null || value.equals("channelkey")) {
            return "";
        }
        String[] parts = value.split("A");
        return parts.length > 1 ? parts[1] : "";
    }
}
