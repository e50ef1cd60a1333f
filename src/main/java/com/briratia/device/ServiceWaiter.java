package com.briratia.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A ServiceConnection that hands the connected binder to a waiting thread through a single-slot
 * queue.
 */
public final class ServiceWaiter implements ServiceConnection {
    public boolean connected = false;
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

    public ServiceWaiter() {}

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        try {
            // With capacity 1, put blocks while an earlier binder is still untaken. An interrupt
            // drops the binder.
            binderQueue.put(service);
        } catch (final InterruptedException e) {
        }
    }

    public final void onServiceDisconnected(final ComponentName name) {
    }
}
