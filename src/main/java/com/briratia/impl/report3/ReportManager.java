/*
 * Shared entry point that sends a ping to a URL only when the device is online, leaving threading
 * and retries to PingTask.
 */
package com.briratia.impl.report3;

import android.content.Context;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;

public class ReportManager {
	private static final String TAG = Constants.REPORT_MANAGER_TAG;
	
	private static ReportManager instance = null;
	private Context appContext = null;
	
	private ReportManager(final Context context) {
		// The first caller's context decides the stored application context, and a null context
		// throws here.
		appContext = context.getApplicationContext();
	}

	public static ReportManager getInstance(final Context context) {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager(context);
				}
			}
		}
		return instance;
	}

	public final void send(final String url) {
		// When offline the request is dropped and never queued for later.
		if (DeviceInfo.isNetworkConnected(appContext)) {
			PingTask.start(appContext, url);
		}
	}
}
