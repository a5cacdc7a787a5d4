/*
 * Bridges the device-ID SDK to a DeviceIdsUpdater. registerDeviceIds starts the SDK with this
 * object as its listener, and OnSupport passes on each of the OAID, VAID and AAID that is present.
 */
package com.misarel.gsp.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the device-ID SDK for the OAID, VAID and AAID, and hands each one it gets to the updater.
 */
public class MiitHelper implements IIdentifierListener {
    private static final String TAG = "MiitHelper";

    private final DeviceIdsUpdater deviceIdsUpdater;

    public MiitHelper(DeviceIdsUpdater deviceIdsUpdater) {
        this.deviceIdsUpdater = deviceIdsUpdater;
    }

    public void registerDeviceIds(Context context) {
        // Passing true asks for the OAID as well; the returned code is only logged, never checked.
        int code = MdidSdkHelper.InitSdk(context, true, this);
        Log.i(TAG, "device-ID SDK init code: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // Without support or without a supplier, no id reaches the updater.
        if (!isSupport || idSupplier == null) {
            Log.w(TAG, "device ids not supported");
            return;
        }
        // isEmpty also covers null, so an id the device lacks is skipped rather than passed on as
        // null or "".
        if (!TextUtils.isEmpty(idSupplier.getOAID())) {
            deviceIdsUpdater.OnOaidAvalid(idSupplier.getOAID());
        }
        if (!TextUtils.isEmpty(idSupplier.getVAID())) {
            deviceIdsUpdater.OnVaidAvalid(idSupplier.getVAID());
        }
        if (!TextUtils.isEmpty(idSupplier.getAAID())) {
            deviceIdsUpdater.OnAaidAvalid(idSupplier.getAAID());
        }
    }

    public interface DeviceIdsUpdater {
        void OnOaidAvalid(String oaid);

        void OnVaidAvalid(String vaid);

        void OnAaidAvalid(String aaid);
    }
}
