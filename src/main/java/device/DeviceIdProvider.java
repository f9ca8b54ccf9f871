/*
 * Returns the device identifier that UTDevice.getUtdid gives for the context.
 */
package device;

import android.content.Context;

import com.ta.utdid2.device.UTDevice;

public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        return UTDevice.getUtdid(context);
    }
}
