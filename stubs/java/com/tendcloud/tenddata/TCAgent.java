/* Stand-in for TalkingData analytics (no registry serves it): events are counted on the device, nothing is sent. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class TCAgent {

    public static String channel = "";
    public static final Map<String, Integer> events = new LinkedHashMap<>();

    public static void init(Context context, String appId, String channelId) {
        channel = channelId;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer n = events.get(eventId);
        events.put(eventId, n == null ? 1 : n + 1);
    }
}
