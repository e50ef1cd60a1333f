package com.briratia.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.briratia.impl.Constants;

/**
 * Binder proxy issuing raw transactions 1 and 2 with fixed interface tokens.
 */
public final class RemoteServiceProxy implements IInterface {
    private IBinder remote;

    public RemoteServiceProxy(final IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final String getIdentifier() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(Constants.ID_INTERFACE_TOKEN);
            remote.transact(1, data, reply, 0);
            // readException rethrows any exception the remote side wrote before the reply payload
            // is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when the transaction throws.
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(Constants.LIMIT_TRACKING_INTERFACE_TOKEN);
            data.writeInt(1);
            remote.transact(2, data, reply, 0);
            reply.readException();
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
