/*
 * STAND-IN for the platform's advertising-id service (Google Play services), which cannot be had
 * here. A local Binder that answers RemoteServiceProxy's transaction 1 with the id and 2 with the
 * limit-ad-tracking flag. Tests and the example register it with Robolectric's ShadowApplication
 * for the intent that HookFrameworkCheck.fetchId binds.
 */
package com.briratia.stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.briratia.impl.Constants;

public final class AdIdServiceStandIn extends Binder {
    /**
     * Id and flag stay as constructed; the real advertising-id service reports the device's
     * current values, which the user can reset.
     */
    private final String id;
    private final boolean limitTracking;

    public AdIdServiceStandIn(String id, boolean limitTracking) {
        this.id = id;
        this.limitTracking = limitTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface(Constants.ID_INTERFACE_TOKEN);
            reply.writeNoException();
            reply.writeString(id);
            return true;
        }
        if (code == 2) {
            data.enforceInterface(Constants.LIMIT_TRACKING_INTERFACE_TOKEN);
            data.readInt();
            reply.writeNoException();
            reply.writeInt(limitTracking ? 1 : 0);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
