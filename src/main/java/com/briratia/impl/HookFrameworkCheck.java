package com.briratia.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briratia.device.RemoteServiceProxy;
import com.briratia.device.ServiceWaiter;

import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the platform's advertising-id service. It blocks while it waits
 * for the service, so call it off the main thread.
 */
public final class HookFrameworkCheck {
    static final String ID_SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String ID_SERVICE_PACKAGE = "com.google.android.gms";
    private static final long BIND_TIMEOUT_SECONDS = 10;

    private HookFrameworkCheck() {
    }

    public static final class IdInfo {
        /** Empty when the user limits ad tracking. */
        public final String id;

        IdInfo(String id) {
            this.id = id;
        }
    }

    /**
     * Throws when the service cannot be bound or does not answer.
     */
    public static IdInfo fetchId(Context context) throws Exception {
        ServiceWaiter waiter = new ServiceWaiter();
        Intent intent = new Intent(ID_SERVICE_ACTION);
        intent.setPackage(ID_SERVICE_PACKAGE);
        if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("the advertising-id service is not available");
        }
        try {
            IBinder binder = waiter.binderQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("the advertising-id service did not connect");
            }
            waiter.connected = true;
            RemoteServiceProxy proxy = new RemoteServiceProxy(binder);
            return new IdInfo(proxy.isLimitAdTrackingEnabled() ? "" : proxy.getIdentifier());
        } finally {
            context.unbindService(waiter);
        }
    }
}
