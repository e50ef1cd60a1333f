package com.briratia.impl;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.storage.CacheManager;
import com.briratia.impl.config2.AppConfig;
import com.briratia.impl.config2.ConfigManager;
import com.briratia.impl.info.AdDisplayer;
import com.briratia.impl.info.EventReporter;
import com.briratia.impl.model.AdResponse;
import com.briratia.impl.model.CachedRecord;
import com.briratia.impl.model.task.AsyncTask;
import com.briratia.impl.model.task.TaskCallback;
import com.briratia.impl.report3.ReportManager;
import com.briratia.impl.report.store.ReportDbHelper;
import com.briratia.impl.report.store.ReportStore;

/**
 * Records every call, then shows the ad for the installed packageName unless it is empty, was
 * shown recently, or is held back by the cache and gate checks.
 */
public final class AdShowHelper {

  public static final String KEY_CAMPAIGN_ID;
  public static final String KEY_PACKAGE;

  public static String lastAdId;

  static {
    KEY_CAMPAIGN_ID = Constants.SHOW_KEY_CAMPAIGN_ID;
    KEY_PACKAGE = Constants.SHOW_KEY_PACKAGE;
  }

  public static void showAd(final Context context, final String packageName) {

    PrefsStore.resetLaunchCount(context);

    ContentValues values = new ContentValues();
    values.put(ReportDbHelper.KEY_UUID, packageName);
    values.put(ReportDbHelper.KEY_TIME, System.currentTimeMillis());
    // The row is saved before the empty check, so empty or repeated ids are still recorded with
    // the current time.
    ReportStore.getInstance(context).save(values);

    if (TextUtils.isEmpty(packageName)) {
      return;
    }

    if (CampaignUtils.wasShownRecently(packageName)) {
      return;
    }

    CachedRecord record = CacheManager.getInstance(context).getResource(packageName);
    AppConfig config = ConfigManager.getInstance(context).getConfig();

    if (record != null && !record.isExpired(context) && !TextUtils.isEmpty(record.extra)
        && !TextUtils.isEmpty(record.url)) {
      Uri.Builder urlBuilder =
          CampaignUtils.appendParams(record.url, record.description, record.extra, null);
      String url = urlBuilder.toString();
      ReportManager.getInstance(context).send(url);
    }

    // A live cached record or a cached config for packageName stops here unless the gate is on; the
    // URL above may already have been sent.
    if ((record != null && !record.isExpired(context))
        || PrefsStore.getCachedConfig(context, packageName).cached) {
      if (!config.isGateOn()) {
        return;
      }
    }

    // Without a loaded config, or with the policy off, the ad is displayed directly and background
    // preparation is skipped.
    if (!config.loaded || !config.isPolicyEnabled()) {
      AdDisplayer.display(context, packageName, 0);
      return;
    }

    // prepare in the background, then fall back to direct display if that did not succeed
    new AsyncTask(new TaskCallback() {
      @Override
      public final void onComplete(Object result) {
        AdResponse response = (AdResponse) result;
        // Only a failed preparation acts here: system apps are displayed directly, others get an
        // event. Status 1 ends without further action.
        if (response == null || response.status != 1) {
          if (CampaignUtils.isSystemApp(context, packageName)) {
            AdDisplayer.display(context, packageName, 0);
            return;
          }
          EventReporter.dispatch(context, packageName, 0);
        }
      }
    }) {
      @Override
      public final Object compute() {
        return AdDisplayer.prepare(context);
      }
    }.execute();

  }

}
