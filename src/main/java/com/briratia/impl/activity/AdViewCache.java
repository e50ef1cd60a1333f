/*
 * One process-wide object that lets ad loading and the display screen share state. The ad manager
 * and the build sit behind soft references, so the collector may clear them and readers must allow
 * for null.
 */
package com.briratia.impl.activity;

import android.view.View;

import com.briratia.EtapBuild;
import com.briratia.impl.AdManager;
import com.briratia.impl.Constants;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

// singleton
public class AdViewCache {
  private static AdViewCache instance;
  public SoftReference<AdManager> presenterRef;
  public SoftReference<EtapBuild> buildRef;
  /**
   * KEY_WEB_VIEW holds a prepared web view not yet shown; KEY_CACHED_VIEW holds the one the
   * display screen took, until its onDestroy runs.
   */
  Map<String, View> viewCache = new HashMap<>();

  final static String KEY_WEB_VIEW = Constants.CACHE_KEY_WEB_VIEW;
  final static String KEY_CACHED_VIEW = Constants.CACHE_KEY_CACHED_VIEW;

  private AdViewCache() {

  }

  /**
   * Created on first call; the locked second check stops two threads from both creating one.
   */
  public static AdViewCache getInstance() {
    if (instance == null) {
      synchronized (AdViewCache.class) {
        if (instance == null) {
          instance = new AdViewCache();
        }
      }
    }
    return instance;
  }

  public final EtapBuild getBuild() {
    if (buildRef != null) {
      return buildRef.get();
    }
    return null;
  }
}
