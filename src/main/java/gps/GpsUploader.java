package gps;

import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.GpsBean;
import com.caldelio.helper.network.NetWorkManager;

/**
 * Sends the player's position during a round (with the free-play flag) for the course's pace
 * management. Fire and forget, like the other position uploads: the reply is not read.
 */
public class GpsUploader {

    public static void upload(GpsBean gps) {
        NetWorkManager.path("manage/upGps").postJson(JsonRequestBuilder.toJson(gps, "User")).execute(null, null);
    }
}
