/*
 * Builds one line made of the tag-4 prefix, the header, and then type, tag and value joined by
 * separators. The line is URL-encoded, passed through XorCipher, gzipped and posted on a
 * ThreadPool thread. Nothing is written to the database first, so a failed post loses the line.
 */
package com.briratia.impl.report3;

import android.content.Context;

import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.info.HttpClient;
import com.briratia.impl.report.crypto.XorCipher;

import java.net.URLEncoder;

/**
 * Uploads a single record on the common channel from a background thread.
 */
public final class ReportUploader {
	private static final String TAG = Constants.REPORT_UPLOADER_TAG;
	private static final String SUB_TAG = Constants.REPORT_UPLOADER_SUB_TAG;
	
	/**
	 * Unlike ReportManager.send and ReportStore, this path does not check for a network connection
	 * before posting.
	 */
	public static void upload(final Context context, final String type, final String tag, final long value) {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final StringBuffer buf = new StringBuffer();
					ReportHeader.appendTag(buf, 4);
					ReportHeader.appendHeader(context, buf);
					
					buf.append(type)
					   .append(Constants.UPLOADER_TYPE_SEPARATOR)
					   .append(tag)
					   .append(Constants.UPLOADER_TAG_SEPARATOR)
					   .append(value);
	
					// If XorCipher.encrypt returns null, calling getBytes throws a
					// NullPointerException. The catch below handles it, so nothing is posted in
					// that case.
					String encryptBody = CampaignUtils.gzipToString(
							XorCipher.encrypt(URLEncoder.encode(buf.toString(), Constants.UPLOADER_URL_CHARSET), Constants.UPLOADER_CIPHER_KEY).getBytes());
					
					HttpClient httpclient = new HttpClient();
					httpclient.postBody(ServerConfig.getInstance().getChannelUrl(ServerConfig.ChannelType.COMMON), encryptBody);
				} catch (Exception e) {
					// Failures are only printed. The caller never learns whether the line was
					// sent.
					e.printStackTrace();
				}
			}
		});
	}
}
