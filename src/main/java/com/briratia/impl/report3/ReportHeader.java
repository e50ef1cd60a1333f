/*
 * Writes the fixed prefix of each uploaded line into a buffer the caller owns. appendTag writes a
 * constant first field and the record kind: 3 for stored rows in ReportStore and 4 for
 * ReportUploader. appendHeader then adds a timestamp, app and device identifiers, locale, OS and
 * app versions and the SDK name, each followed by the separator. Callers call appendTag first,
 * then appendHeader, then append their own body.
 */
package com.briratia.impl.report3;

import android.content.Context;
import android.os.Build;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.cache.SdkConstants;

public final class ReportHeader {

	private static String separator = Constants.HEADER_SEPARATOR;

	public static void appendHeader(final Context context, final StringBuffer sb) {
		sb.append(CampaignUtils.formatDate(System.currentTimeMillis()));
		sb.append(separator); // seperator
		sb.append(PrefsStore.getAppKey(context));
		sb.append(separator); // seperator
		String channel = PrefsStore.getChannel(context);
		// A missing channel becomes an empty field instead of the text "null". The other values
		// are appended exactly as their getters return them.
		if (channel == null) channel = "";
		sb.append(channel);
		sb.append(separator); // seperator
		sb.append(DeviceInfo.getAndroidId(context));
		sb.append(separator); // seperator
		sb.append(DeviceInfo.getUniqueId(context));
		sb.append(separator); // seperator
		sb.append(DeviceInfo.getCountryCode(context));
		sb.append(separator); // seperator
		sb.append(DeviceInfo.getLocaleString());
		sb.append(separator); // seperator
		sb.append(Build.VERSION.SDK_INT);
		sb.append(separator); // seperator
		sb.append(Build.VERSION.RELEASE);
		sb.append(separator); // seperator
		sb.append(DeviceInfo.getVersionCode(context));
		sb.append(separator); // seperator
		sb.append(DeviceInfo.getVersionName(context));
		sb.append(separator); // seperator
		sb.append(504);
		sb.append(separator); // seperator
		sb.append(SdkConstants.sdkName);
		sb.append(separator); // seperator
		// The header ends with two separators, which leaves an empty field between the SDK name
		// and the body.
		sb.append(separator); // separator
	}

	public static void appendTag(final StringBuffer sb, final int tag) {
		// Every line starts with the same literal first field followed by the tag, so a tag-3 line
		// begins with "79", the separator, "3" and the separator.
		sb.append(79);
		sb.append(separator);
		sb.append(tag);
		sb.append(separator);
	}
}
