/*
 * Requests a URL on a background thread and treats the job as done once the server answers HTTP
 * 200. start wraps the context and URL in a new PingTask and submits it to ThreadPool. run then
 * calls ping up to three times, and each call opens a fresh connection.
 */
package com.briratia.impl.report3;

import android.content.Context;

import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.device.ThreadPool;

import java.net.HttpURLConnection;
import java.net.URL;

public final class PingTask implements Runnable {
	private static final String TAG = Constants.PING_TASK_TAG;
	
	private Context context;
	private String url;
	
	private PingTask(final Context context, final String url) {
		this.url = url;
		this.context = context;
	}
	
	@Override
	public void run() {
		// at most three attempts, stopping at the first success
		for (int retry = 0; retry < 3 && !ping(); retry++);
	}
	
	private boolean ping() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setUseCaches(false);
			// Allows 60 s to connect and 180 s to read, so three failed attempts can hold a pool
			// thread for up to 3 × 240 s = 12 minutes.
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(3 * 60 * 1000);
			conn.setRequestMethod(Constants.PING_REQUEST_METHOD);
			conn.setRequestProperty(Constants.PING_USER_AGENT_KEY, CampaignUtils.getUserAgent(context));
			
			// Any status other than 200, and any exception, counts as a failed attempt and leads
			// to the next try.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike, so no connection is left open between
				// attempts.
				conn.disconnect();
			}
		}
		
		return false;
	}
	
	public static void start(final Context context, final String url) {
		ThreadPool.execute(new PingTask(context, url));
	}
}
