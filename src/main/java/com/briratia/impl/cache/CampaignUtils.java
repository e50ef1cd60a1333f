/*
 * Static helpers for an ad component: they open store and web links through intents, turn campaign
 * responses into ad lists, query installed packages, hash files and strings, compress text and
 * read display and device values. Links flow from openStrategy to openMarketUrl, which either
 * hands a store intent to the store package or falls back to openLink for a plain view intent.
 * buildAdList filters campaign items into candidates and passes them to sortAndRotate, which keeps
 * a rotation offset in PrefsStore between calls. Three static fields hold state shared across
 * calls: the per-id last-shown times, the cached APK hash and the cached user agent.
 */
package com.briratia.impl.cache;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.briratia.Ad;
import com.briratia.EtapBroadcastReceiver;
import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;
import com.briratia.impl.config2.AppConfig;
import com.briratia.impl.storage.CacheManager;
import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.info.UrlResolver;
import com.briratia.impl.model.CachedRecord;
import com.briratia.impl.model.ExtendedAd;
import com.briratia.impl.model.Strategy;
import com.briratia.impl.model.AdResponse.CampaignConfig;
import com.briratia.impl.model.AdResponse.CampaignInfo;
import com.briratia.impl.model.AdResponse.CampaignItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CampaignUtils {
	private static final String TAG_CLASS_NAME = CampaignUtils.class.getName();

	public static final String marketPackage = Constants.MARKET_PACKAGE;
	private static String marketUriPrefix = Constants.MARKET_URI_PREFIX;
	private static String httpsPrefix = Constants.HTTPS_PREFIX;
	private static String httpPrefix = Constants.HTTP_PREFIX;

	/**
	 * Each parameter is appended only when it is non-empty and the raw link does not already
	 * contain that parameter's marker, so a link that already carries it is not given a second
	 * copy. For example, a link without the campaign marker and a non-empty campId gains one
	 * campaign query parameter. Returns null for an empty link or when parsing fails; otherwise it
	 * returns the builder so callers can add more before building.
	 */
	public static Uri.Builder appendParams(String link, String campId, String trackId, String deviceId) {
		if (TextUtils.isEmpty(link)) {
			return null;
		}
		try {
			Uri.Builder builder = Uri.parse(link).buildUpon();
			if ((!TextUtils.isEmpty(campId)) && (link.indexOf(Constants.CAMP_ID_MARKER) < 0)) {
				builder.appendQueryParameter(Constants.CAMP_ID_PARAM, campId);
			}
			if ((!TextUtils.isEmpty(trackId)) && (link.indexOf(Constants.PACKAGE_MARKER) < 0)) {
				builder.appendQueryParameter(Constants.PACKAGE_PARAM, trackId);
			}
			if ((!TextUtils.isEmpty(deviceId)) && (link.indexOf(Constants.DEVICE_MARKER) < 0)) {
				builder.appendQueryParameter(Constants.DEVICE_PARAM, deviceId);
			}
			return builder;
		} catch (Throwable t) {
		}
		return null;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		if ((context == null) || (TextUtils.isEmpty(packageName))) {
			return false;
		}
		try {
			// getPackageInfo throws when the package is absent; that exception is the
			// not-installed signal caught below.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isMarketUri(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return false;
		}
		// True for links with the store scheme and for any http or https link, so every web
		// address counts here, not only store pages.
		return (uri.startsWith(marketUriPrefix)) || (uri.startsWith(httpsPrefix)) || (uri.startsWith(httpPrefix));
	}

	public static boolean openMarketUrl(Context context, String link, boolean openWeb) {
		if ((context == null) || (TextUtils.isEmpty(link))) {
			return false;
		}
		// With no store package present, the link goes straight to openLink, and only when openWeb
		// is set.
		if (isPackageInstalled(context, marketPackage)) {
			try {
				// Web links that carry the redirect marker are reduced to the text after it; other
				// web links and the two alternative schemes are opened as they are. What is left
				// then gets the market prefix at the next step.
				if (!link.startsWith(marketUriPrefix)) {
					if (link.startsWith(httpsPrefix) && link.indexOf(Constants.HTTPS_REDIRECT_MARKER) >= 0) {
						link = link.substring(link.indexOf(Constants.HTTPS_REDIRECT_MARKER) + Constants.HTTPS_REDIRECT_PREFIX.length());
					} else if (link.startsWith(httpPrefix) && link.indexOf(Constants.HTTP_REDIRECT_MARKER) >= 0) {
						link = link.substring(link.indexOf(Constants.HTTP_REDIRECT_MARKER) + Constants.HTTP_REDIRECT_PREFIX.length());
					} else if (link.startsWith(httpsPrefix) || link.startsWith(httpPrefix) || link.startsWith(Constants.SCHEME_ALT_A) || link.startsWith(Constants.SCHEME_ALT_B)) {
						return openLink(context, link);
					}
					link = marketUriPrefix + link;
				}
				// By this point the link carries the store prefix, and setPackage makes only the
				// store package handle it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				intent.setPackage(marketPackage);
				// A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK;
				// an Activity context instead gets NO_HISTORY so the store screen is not kept on
				// the back stack.
				if ((context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				}
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				// Falls back to a plain view intent with the link as rewritten so far; the result
				// of that call is dropped and the method reports false.
				openLink(context, link);
			}
		} else if (openWeb) {
			return openLink(context, link);
		}
		return false;
	}

	public static boolean openLink(Context context, String link) {
		if ((context == null) || (TextUtils.isEmpty(link))) {
			return false;
		}
		// Links that are not http or https are turned into http links unless they start with one
		// of the two other schemes; store-prefixed links are always rewritten, first swapping the
		// store prefix for its replacement.
		if ((!link.startsWith(httpsPrefix)) && (!link.startsWith(httpPrefix)) && ((link.startsWith(marketUriPrefix)) || ((!link.startsWith(Constants.SCHEME_OTHER_A)) && (!link.startsWith(Constants.SCHEME_OTHER_B))))) {
			if (link.startsWith(marketUriPrefix)) {
				link = link.replace(marketUriPrefix, Constants.MARKET_REPLACEMENT);
			}
			link = httpPrefix + link;
		}
		try {
			Uri uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The first resolved activity, if any, is set as the explicit target, so the system
			// chooser is skipped; with no match the implicit intent is started as is.
			List<ResolveInfo> listInfo = context.getPackageManager().queryIntentActivities(intent, 0);
			if ((listInfo != null) && (listInfo.size() > 0)) {
				String pkgName = null;
				String pkgClassName = null;
				ActivityInfo info = listInfo.get(0) != null ? listInfo.get(0).activityInfo : null;
				if (info != null) {
					pkgName = info.packageName;
				}
				if (info != null) {
					pkgClassName = info.name;
				}
				if ((!TextUtils.isEmpty(pkgName)) && (!TextUtils.isEmpty(pkgClassName))) {
					intent.setClassName(pkgName, pkgClassName);
				}
			}
			if ((context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			} else {
				// As in openMarketUrl, a non-Activity context needs NEW_TASK to start an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isMarketInstalled(Context context) {
		return isPackageInstalled(context, marketPackage);
	}

	/**
	 * Returns null when items is null or empty; otherwise a new list that may be empty. Items
	 * without info and items whose package is already installed are left out. config must be
	 * non-null once any item gets past those filters, since its channel and platform are read for
	 * every built ad. Every built ad gets status in its state field, which isFlagged later tests
	 * for 1.
	 */
	public static List<Ad> buildAdList(boolean skipExternal, Context context, List<CampaignItem> items, int goalCount, String identifier, String trigger, CampaignConfig config, String region, int status, boolean testMode) {
		if ((items != null) && (items.size() > 0)) {
			List<ExtendedAd> candidates = new LinkedList();
			for (int position = 0; position < items.size(); position++) {
				CampaignItem item = items.get(position);
				CampaignInfo info = item.info;
				if (info != null) {
					// With skipExternal set, a campaign whose id maps to a cached record that has
					// not expired is not offered again.
					if (skipExternal) {
						String campId = info.campId;
						CacheManager cache = CacheManager.getInstance(context);
						CachedRecord record;
						// Skip campaigns that already have a valid cached record.
						if (!TextUtils.isEmpty(campId) && (record = cache.getResourceByUrl(campId)) != null && !record.isExpired(cache.appContext)) {
							continue;
						}
					}
					if (!isPackageInstalled(context, info.packageName)) {
						boolean matched = true;
						// Trigger filtering applies only with skipExternal and a non-empty
						// identifier: an item is kept when any trigger key occurs as a substring
						// of identifier and that key maps to a non-empty list. Items with no
						// triggers are then dropped.
						if ((skipExternal) && (!TextUtils.isEmpty(identifier))) {
							matched = false;
							if ((item.triggers != null) && (item.triggers.size() > 0)) {
								Iterator<Map.Entry<String, List<String>>> iter = item.triggers.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, List<String>> entry = iter.next();
									if ((identifier.contains(entry.getKey())) && (null != entry.getValue()) && (entry.getValue().size() > 0)) {
										matched = true;
										break;
									}
								}
							}
						}
						if (matched) {
							ExtendedAd ad = new ExtendedAd(
									info.campId, 
									info.packageName, 
									info.icon, 
									info.description, 
									info.title, 
									info.installs, 
									info.size, 
									info.recommendMessage, 
									info.rating, 
									info.score, 
									info.clickUrl, 
									config.channel, 
									item.category, 
									item.priority, 
									item.source, 
									info.md5, 
									info.appType, 
									item.triggers, 
									item.hash, 
									item.position, 
									trigger, 
									region, 
									config.platform, 
									item.flag, 
									info.impressionUrl, 
									info.flags, 
									info.sessionId
									);
							ad.state = status;
							candidates.add(ad);
						}
					}
				}
			}
			// The candidate list is sorted in place and trimmed to goalCount when it holds more
			// than that.
			List<ExtendedAd> selectedList = sortAndRotate(context, candidates, goalCount, testMode);
			return new ArrayList(selectedList);
		}
		return null;
	}

	// Sorts by flags and campaign id (descending), then takes goalCount items starting at the stored rotation offset.
	private static List<ExtendedAd> sortAndRotate(Context context, List<ExtendedAd> items, int goalCount, boolean testMode) {
		try {
			// When there are goalCount candidates or fewer, they are returned unsorted and the
			// stored offset is left unchanged.
			if (items.size() <= goalCount) {
				return items;
			}
			Collections.sort(items, new Comparator<ExtendedAd>() {
				// Orders higher flags first, and on equal flags the larger numeric campaign id
				// first. If either id fails to parse, the pair compares as -1, so the first
				// argument sorts ahead.
				private int compareCampaigns(ExtendedAd src, ExtendedAd target) {
					int diff = -1;
					try {
						diff = target.flags - src.flags;
						if (diff == 0) {
							diff = Long.compare(Long.parseLong(target.getCampId()), Long.parseLong(src.getCampId()));
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
					return diff;
				}

				@Override
				public final int compare(ExtendedAd src, ExtendedAd target) {
					return compareCampaigns(src, target);
				}
			});
			// Without testMode the window always starts at index 0, though the counters are still
			// saved below.
			int startIndex = 0;
			if (testMode) {
				// The first stored counter is used as a start index and the second as the list
				// size it was saved for. When the list has changed size, the start is moved by the
				// difference. For example, a start of 5 saved for 8 items with 6 items now gives 5
				// - (8 - 6) = 3. A start that falls outside the list resets to 0.
				startIndex = PrefsStore.getErrorCount(context);
				int total = PrefsStore.getRetryCount(context);
				if (total != 0) {
					startIndex -= total - items.size();
				}
				if ((startIndex < 0) || (startIndex >= items.size())) {
					startIndex = 0;
				}
			}
			List<ExtendedAd> result = new ArrayList();
			// Takes goalCount items from startIndex, wrapping to the front. For example, with 6
			// items, goalCount 3 and start 4, it picks items 4, 5 and 0 and leaves startIndex at
			// 1.
			for (int index = 0; index < goalCount; index++) {
				ExtendedAd ad = items.get(startIndex);
				result.add(ad);
				startIndex++;
				if (startIndex >= items.size()) {
					startIndex = 0;
				}
			}
			// Stores where the next call should start, together with the current list size that
			// the next call's adjustment compares against.
			PrefsStore.saveCounters(context, startIndex, items.size());
			return result;
		} catch (Throwable t) {
			t.printStackTrace();
			// On any failure the whole candidate list is returned, possibly sorted but not
			// trimmed.
			return items;
		}
	}

	/**
	 * strategy must be non-null. A non-empty key is used as the link unchanged when it contains
	 * the package name and UrlResolver finds a URL in it. Otherwise, at level 1 it is replaced by
	 * the alternate store prefix plus the package name. With an empty key, level 1 builds a store
	 * link from the package and other levels use path. Every branch opens the link with the web
	 * fallback allowed.
	 */
	public static void openStrategy(Context context, Strategy strategy) {
		String link = strategy.key;
		if (TextUtils.isEmpty(link)) {
			link = strategy.path;
			if (strategy.level == 1) {
				link = Constants.MARKET_LINK_PREFIX + strategy.packageName;
				openMarketUrl(context, link, true);
				return;
			}
		} else if ((UrlResolver.containsText(link, strategy.packageName)) && (!TextUtils.isEmpty(UrlResolver.extractUrl(link)))) {
		}
		else if (strategy.level == 1) {
			link = Constants.MARKET_LINK_PREFIX_ALT + strategy.packageName;
		}
		openMarketUrl(context, link, true);
	}

	public static String normalizeUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Applies the head pattern and then the tail pattern, each once, replacing only the first
		// match.
		return url.replaceFirst(Constants.REGEX_HEAD, Constants.REGEX_REPLACEMENT).replaceFirst(Constants.REGEX_TAIL, Constants.REGEX_REPLACEMENT);
	}

	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		// Size in pixels in the current orientation, so width and height swap when the device
		// rotates.
		return new int[] { w, h };
	}

	public static int getOrientation(Context ctx) {
		Configuration cfg = ctx.getResources().getConfiguration();
		int orientation = cfg.orientation;
		// Maps the platform constants to 1 for portrait and 2 for landscape; any other value, such
		// as undefined, gives 0.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return 1;
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 2;
		}
		return 0;
	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds half up for positive values. For example, 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * scale + 0.5F);
	}

	public static boolean isActivityDeclared(Context context, Class<? extends Activity> activityClass) {
		try {
			// The activities array can be null when the package declares none; the resulting
			// exception is caught and reported as false.
			ActivityInfo[] acts = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo info : acts) {
				if (info.name.equals(activityClass.getName())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns an empty string if the algorithm or charset is unavailable. With an empty charset
	 * the bytes come from the platform default encoding.
	 */
	private static String md5Hex(String data, String charset) {
		String res = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance(Constants.MD5_ALGORITHM);
			if (!TextUtils.isEmpty(charset)) {
				md5.update(data.getBytes(charset));
			} else {
				md5.update(data.getBytes());
			}
			byte[] bytes = md5.digest();
			String delimiter = "";
			StringBuilder buf = new StringBuilder();
			for (int z = 0; z < bytes.length; z++) {
				// toHexString of a negative byte sign-extends to eight digits, such as ffffffab,
				// so only the last two are kept. A value below 16 yields one digit and is
				// left-padded with '0', which gives every byte exactly two lowercase hex digits.
				String aByte = Integer.toHexString(bytes[z]);
				if (aByte.length() > 2) {
					aByte = aByte.substring(aByte.length() - 2);
				} else if (aByte.length() == 2) {
				} else {
					int diff = 2 - aByte.length();
					StringBuilder tmp = new StringBuilder(aByte);
					char[] temp = new char[diff];
					Arrays.fill(temp, '0');
					aByte = tmp.insert(0, temp).toString();
				}
				buf.append(aByte);
				// The delimiter is empty, so the digest comes out as one unbroken hex string.
				if (z < bytes.length - 1) {
					buf.append(delimiter);
				}
			}
			res = buf.toString();
		} catch (Exception e) {
		}
		return res;
	}

	public static final String md5(String data) {
		return md5Hex(data, Constants.MD5_CHARSET);
	}

	public static String charsToString(int[] arr) {
		StringBuilder sb = new StringBuilder();
		for (int ch : arr) {
			// Each int is narrowed to its low 16 bits as a UTF-16 code unit.
			sb.append((char) ch);
		}
		return sb.toString();
	}

	public static boolean fileExists(String path) {
		try {
			// A null path throws inside the try and is reported as false, as is a security
			// exception.
			return new File(path).exists();
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isSystemApp(Context ctx, String pkg) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
			// True only for a preinstalled system package that has not been updated. An absent
			// package or one with an update installed gives false.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				return false;
			}
			return (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Last time each id was checked by wasShownRecently, kept for the life of the process.
	 */
	private static final Map<String, Long> lastShownTimes = new HashMap();

	/**
	 * The current time is recorded on every call, even when the check returns true, so each call
	 * pushes the window forward. The first call for an id returns false, and any later call within
	 * 24 hours (86400000 ms) returns true.
	 */
	public static boolean wasShownRecently(String trackId) {
		Long lastRun = lastShownTimes.get(trackId);
		lastShownTimes.put(trackId, System.currentTimeMillis());
		if (lastRun == null) {
			return false;
		}
		return System.currentTimeMillis() - lastRun < 86400000L;
	}

	public static String normalizeScheme(String cacheKey) {
		if (cacheKey.startsWith(Constants.UI_SCHEME)) {
			// Drops the first five characters and puts the replacement prefix in their place;
			// cacheKey must be non-null.
			cacheKey = Constants.UI_REPLACEMENT + cacheKey.substring(5);
		}
		return cacheKey;
	}

	public static boolean hasUiScheme(String identifier) {
		return identifier.startsWith(Constants.UI_SCHEME);
	}

	public static String formatDate(long time) {
		String result = "";
		try {
			Date date = new Date(time);
			// The fixed locale and time zone make the output independent of the device settings.
			// Any error gives an empty string.
			SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_PATTERN, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone(Constants.TIME_ZONE_ID));
			result = sdf.format(date);
		} catch (Exception e) {
		}
		return result;
	}

	public static String gzipToString(byte[] raw) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream zipped = null;
			try {
				// close, not flush, finishes the stream and writes the gzip trailer, so the buffer
				// is complete only after the finally block runs.
				zipped = new GZIPOutputStream(out);
				zipped.write(raw);
				zipped.flush();
			} finally {
				if (zipped != null) {
					try {
						zipped.close();
					} catch (Exception e) {
					}
				}
			}
			// The compressed bytes are mapped to characters through the output charset;
			// gunzipString turns them back into bytes through its input charset before inflating.
			return out.toString(Constants.CHARSET_GZIP_OUT);
		} catch (Throwable thrown) {
			// A failure such as a null array is rethrown as is, without being wrapped.
			throw sneakyThrow(thrown);
		}
	}

	public static String gunzipString(String raw) {
		// Null and empty input are returned unchanged.
		if ((raw == null) || (raw.length() == 0)) {
			return raw;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPInputStream zipped = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(raw.getBytes(Constants.CHARSET_GZIP_IN));
			zipped = new GZIPInputStream(in);
			byte[] buf = new byte[256];
			int readOfLen = 0;
			while ((readOfLen = zipped.read(buf)) >= 0) {
				out.write(buf, 0, readOfLen);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Corrupt or cut input gives null, not the part read before the error.
			return null;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
			if (zipped != null) {
				try {
					zipped.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The inflated bytes are decoded with the platform default charset.
		return out.toString();
	}

	/**
	 * An empty value means no hash has been computed yet; once set, it is returned without reading
	 * the file again.
	 */
	private static String apkHash = "";

	public static String getApkHash(Context context) {
		if (!TextUtils.isEmpty(apkHash)) {
			return apkHash;
		}
		// Double-checked: the check is repeated inside the lock so only one thread hashes the APK,
		// and threads that were waiting reuse its result.
		synchronized (DeviceInfo.class) {
			if (!TextUtils.isEmpty(apkHash)) {
				return apkHash;
			}
			if (context == null) {
				// A null context gives an empty string and leaves the cache empty, so a later call
				// with a context still computes the hash.
				return "";
			}
			try {
				MessageDigest md5 = MessageDigest.getInstance(Constants.APK_HASH_ALGORITHM);
				File file = new File(context.getApplicationInfo().sourceDir);
				InputStream is = new FileInputStream(file);

				int read = 0;
				byte[] buffer = new byte[4096];
				long contentLength = file.length();
				long total = 0L;
				// Reads until the file length is reached or the thread is interrupted;
				// Thread.interrupted clears the interrupt flag as it checks it.
				while ((total < contentLength) && (!Thread.interrupted())) {
					read = is.read(buffer);
					total += read;
					md5.update(buffer, 0, read);
				}
				is.close();
				String hash = bytesToHex(md5.digest());
				if (hash == null) {
					return "";
				}
				// Stored in uppercase hex. Any failure returns an empty string and leaves the
				// cache unset so a later call retries.
				apkHash = hash.toUpperCase();
				return apkHash;
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Same streaming hash as getApkHash but for any installed package and never cached. It gives
	 * an empty string for a null context, an empty name, an absent package or a read error.
	 */
	public static String getPackageHash(Context context, String pkgName) {
		try {
			if ((context == null) || (TextUtils.isEmpty(pkgName))) {
				return "";
			}
			MessageDigest md5 = MessageDigest.getInstance(Constants.PACKAGE_HASH_ALGORITHM);
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appinfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			String sourceDir = appinfo.sourceDir;
			File file = new File(sourceDir);
			InputStream is = new FileInputStream(file);
			int read = 0;
			byte[] buffer = new byte[4096];
			long contentLength = file.length();
			long total = 0L;
			while ((total < contentLength) && (!Thread.interrupted())) {
				read = is.read(buffer);
				total += read;
				md5.update(buffer, 0, read);
			}
			is.close();
			String hash = bytesToHex(md5.digest());
			if (hash == null) {
				return "";
			}
			return hash.toUpperCase();
		} catch (Exception e) {
		}
		return "";
	}

	public static int getVersionCodeOf(Context context, String pkgName) {
		try {
			if ((context == null) || (TextUtils.isEmpty(pkgName))) {
				// -1 marks invalid input or an absent package, where getVersionCode for this app
				// reports 0 on failure.
				return -1;
			}
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			return info.versionCode;
		} catch (Exception e) {
		}
		return -1;
	}

	private static String bytesToHex(byte[] b) {
		String result = "";
		if ((b == null) || (b.length <= 0)) {
			return null;
		}
		final StringBuilder hexBuf = new StringBuilder(result);
		for (int i = 0; i < b.length; i++) {
			// The shift sign-extends negative bytes, but masking with 0xF keeps only the high
			// nibble. Each nibble then becomes one lowercase hex digit, so every byte yields two
			// digits.
			int bt = b[i] >> 4 & 0xF;
			hexBuf.append(Integer.toHexString(bt));
			bt = b[i] & 0xF;
			hexBuf.append(Integer.toHexString(bt));
		}
		return hexBuf.toString();
	}

	public static boolean isReceiverRegistered(final Context context) {
		try {
			ComponentName componentName = new ComponentName(context, EtapBroadcastReceiver.class);
			PackageManager packageManager = context.getPackageManager();
			// getReceiverInfo throws when the receiver is not declared in the manifest; that path
			// returns false through the catch.
			ActivityInfo activityInfo = packageManager.getReceiverInfo(componentName, PackageManager.MATCH_DEFAULT_ONLY);
			return (null != activityInfo);
		} catch (Throwable t) {
		}
		return false;
	}

	public static long getFirstInstallTime(final Context context) {
		long firstInstallTime = 0L;
		PackageManager packageManager = context.getPackageManager();
		try {
			// 0 is returned when the package lookup fails.
			firstInstallTime = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstInstallTime;
	}

	public static int getVersionCode(final Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void launchApp(Context context, String packageName) {
		if ((context == null) || (TextUtils.isEmpty(packageName))) {
			return;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
			if (launchIntent != null) {
				// Nothing happens when the package has no launcher activity.
				context.startActivity(launchIntent);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Shared cache filled by the background task in getUserAgent; empty or null until that task
	 * has stored a value.
	 */
	private static String userAgent;

	// Resolves the user agent in the background; until then a fallback value is returned.
	public static String getUserAgent(final Context context) {
		if (!TextUtils.isEmpty(userAgent)) {
			return userAgent;
		}
		// The first call, and any call made before the task finishes, gets the Java version
		// fallback. Several early calls may each queue a task, and the check inside run lets a
		// task that starts after the value is set return at once.
		ThreadPool.execute(new Runnable() {
			@Override
			public final void run() {
				if (!TextUtils.isEmpty(CampaignUtils.userAgent)) {
					return;
				}
				try {
					// From API 17 the platform method returns the default agent directly.
					if (Build.VERSION.SDK_INT >= 17) {
						userAgent = WebSettings.getDefaultUserAgent(context);
						return;
					}
					// Older platforms: read the agent from a reflectively created instance.
					try {
						Class<?> webViewFactoryClass = Class.forName(Constants.WEBVIEW_FACTORY_CLASS);
						Constructor<?> constructor = webViewFactoryClass.getDeclaredConstructor(new Class[] { Context.class, Class.forName(Constants.WEBVIEW_PROVIDER_CLASS) });
						constructor.setAccessible(true);
						String ua = (String) webViewFactoryClass.getMethod(Constants.USER_AGENT_METHOD, new Class[0]).invoke(constructor.newInstance(new Object[] { context, null }), new Object[0]);
						userAgent = ua;
						return;
					} catch (Throwable t) {
						t.printStackTrace();
						// Failure of the reflective path stores the Java version string, so the
						// cache is filled and later calls stop scheduling tasks.
						userAgent = DeviceInfo.getJavaVersion();
						return;
					}
				} catch (Throwable t) {
					t.printStackTrace();
					userAgent = DeviceInfo.getJavaVersion();
				}
			}
		});
		if (TextUtils.isEmpty(userAgent)) {
			try {
				return DeviceInfo.getJavaVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userAgent;
	}

	public static String getErrorMessage(Throwable e) {
		try {
			if (e.getMessage() == null) {
				return "";
			}
			// Returns an empty string when the throwable has no message or the cleanup fails; e
			// must be non-null, or the resulting exception is caught and an empty string returned.
			return e.getMessage().replaceAll(Constants.ERROR_REGEX, Constants.ERROR_REPLACEMENT);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return "";
	}

	private static long getInstallTime(Context context, String trackingId) {
		try {
			// A package that is not installed gives 0, which getDaysSinceInstall treats as
			// unknown.
			if (!isPackageInstalled(context, trackingId)) {
				return 0L;
			}
			PackageManager pm = context.getApplicationContext().getPackageManager();
			PackageInfo info = pm.getPackageInfo(trackingId, 0);
			return info.firstInstallTime;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0L;
	}

	public static long getDaysSinceInstall(Context context, String trackingId) {
		if ((TextUtils.isEmpty(trackingId)) || (context == null)) {
			return 0L;
		}
		long installTime = getInstallTime(context, trackingId);
		if (installTime < 1L) {
			return 0L;
		}
		// Whole elapsed days plus one, so the install day counts as day 1. For example, 36 hours
		// gives 129600000 / 86400000 = 1, plus 1 = 2.
		return (System.currentTimeMillis() - installTime) / 86400000L + 1L;
	}

	public static long getDaysSinceOwnInstall(Context context) {
		if (context == null) {
			return 0L;
		}
		return getDaysSinceInstall(context, context.getPackageName());
	}

	public static int getCampaignStatus(Context context, String appId) {
		CachedRecord resource = CacheManager.getInstance(context).getResource(appId);
		// A cached resource that has not expired always gives status 1; otherwise the status comes
		// from the stored config for appId.
		if ((resource != null) && (!resource.isExpired(context))) {
			return 1;
		}
		return PrefsStore.getCachedConfig(context, appId).status;
	}

	/**
	 * Whether offers asked for id keep only the ones it triggers: when the config's gate is on.
	 */
	public static boolean isEnabled(AppConfig config, String id) {
		return config.loaded && config.isGateOn() && !TextUtils.isEmpty(id);
	}

	public static boolean isFlagged(Ad ad) {
		try {
			// A non-ExtendedAd argument throws ClassCastException, which is caught and reported as
			// false.
			if (((ExtendedAd) ad).state == 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String downloadText(String urlStr, int expectedLength) {
		try {
			int bytesRead = 0;
			URL url = new URL(urlStr);
			InputStream is = url.openStream();
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			// The whole body goes into one buffer of expectedLength bytes. A negative length fails
			// here and returns null, and a length of 0 skips the loop.
			byte[] buf = new byte[expectedLength];
			// Reads until expectedLength bytes have come or the stream ends. The result is null
			// unless exactly expectedLength bytes were read.
			int read;
			// Each read fills the next free part of buf, and only that new slice is copied. For
			// example, with expectedLength 4, reads of 3 and then 1 bytes give exactly 4.
			while (bytesRead < expectedLength && (read = is.read(buf, bytesRead, expectedLength - bytesRead)) != -1) {
				byteBuffer.write(buf, bytesRead, read);
				bytesRead += read;
			}
			if (bytesRead != expectedLength) {
				is.close();
				return null;
			}
			byte[] temp = byteBuffer.toByteArray();
			// The result is the array's printed form, such as [1, 2, 3], not the bytes decoded as
			// text; a length of 0 gives [].
			String str = Arrays.toString(temp);
			if (is != null) {
				is.close();
			}
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Rethrows a checked throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, and the cast is erased, so the
		// original throwable propagates unchanged. The declared return type lets callers write
		// throw sneakyThrow(...) so the compiler sees the branch end.
		throw (T) thrown;
	}
}
