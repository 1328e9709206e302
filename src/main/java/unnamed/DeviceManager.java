/*
 * As soon as it is built, asks the server to switch the device from the id given by
 * DeviceIdUtil.deviceUuidFromPhone to the one from deviceUuidFallback, serving as its own
 * ActivationCallback. A successful reply is logged and recorded with PrefUtils.markSwitchedId,
 * while start and failure are ignored.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

public class DeviceManager implements ActivationCallback {

    private Context context;
    private DeviceIdUpdater deviceIdUpdater;


    public DeviceManager(Context context) {
        this.context = context;
        getUpdater().updateDeviceId(DeviceIdUtil.deviceUuidFromPhone(context),
                DeviceIdUtil.deviceUuidFallback(context));
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onFailure(VolleyError volleyError) {

    }

    @Override
    public void onSuccess(Object o) {
        Log.e("Device", "" + o.toString());
        PrefUtils.markSwitchedId(getContext());
    }

    /**
     * Built on first use and reused afterwards; the constructor's call is that first use.
     */
    public DeviceIdUpdater getUpdater() {
        if (deviceIdUpdater == null) {
            deviceIdUpdater = new DeviceIdUpdater(this);
        }

        return deviceIdUpdater;
    }
}
