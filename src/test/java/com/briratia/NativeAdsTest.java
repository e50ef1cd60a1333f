/*
 * Tests native loading through AdManager against the local server's offers. It checks which
 * campaigns come back and in what order, and the fields and creatives of an ExtendedAd. It also
 * checks the impression and click that follow, the AdError for each failed placement check, and
 * how AdResponse parses a raw reply. load asks for a given count of ads with the 1200x627 creative
 * and waits for either callback.
 */
package com.briratia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briratia.impl.AdManager;
import com.briratia.impl.Constants;
import com.briratia.impl.activity.AdLandingActivity;
import com.briratia.impl.model.AdResponse;
import com.briratia.impl.model.ExtendedAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest extends LibraryTestCase {

    private RecordingListener load(String placementId, int count) {
        RecordingListener listener = new RecordingListener();
        new AdManager(app).load(new EtapBuild.Builder(app, placementId, EtapAdType.NATIVE.getType(), listener)
                .setCreatives(Ad.AD_CREATIVE_SIZE_1200x627).setAdsNum(count).build());
        await("the load of " + placementId, listener::finished);
        return listener;
    }

    private static List<String> ids(List<Ad> ads) {
        List<String> ids = new ArrayList<String>();
        for (Ad ad : ads) {
            ids.add(ad.getCampId());
        }
        return ids;
    }

    @Test
    public void loadsTwoOfThreeOffersThenReportsTheImpressionAndTheClick() {
        RecordingListener listener = load("native_main", 2);
        // Two of three offers come back, 101 then 103. Only 101 carries a 1200x627 creative, so
        // the second ad's list below is null.
        assertEquals(asList("101", "103"), ids(listener.ads));
        ExtendedAd puzzle = (ExtendedAd) listener.ads.get(0);
        assertEquals("Puzzle Quest", puzzle.getName());
        assertEquals("Match three gems and climb the tower.", puzzle.getDescription());
        assertEquals(server.baseUrl() + "/img/101_icon.png", puzzle.getIcon());
        assertEquals("Play", puzzle.getAdCallToAction());
        assertEquals(asList(server.baseUrl() + "/img/101_1200x627.png"), puzzle.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627));
        assertNull(((ExtendedAd) listener.ads.get(1)).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627));

        AdManager manager = new AdManager(app);
        // A fresh AdManager is used, so the impression depends only on the ad passed in.
        manager.onAdRendered(puzzle);
        await("the impression ping", () -> server.requests("/ping/imp/101").size() == 1);

        manager.onAdClicked(puzzle);
        // The click starts EtapActivity with AdLandingActivity as its delegate and the ad as a
        // Parcelable extra.
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(EtapActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(AdLandingActivity.class.getName(), landing.getStringExtra(EtapActivity.EXTRA_DELEGATE));
        assertEquals("101", ((Ad) landing.getParcelableExtra(Constants.LANDING_EXTRA_AD)).getCampId());
    }

    @Test
    public void placementCheckFailuresReachTheListenerAsErrors() {
        // With throttle-key the first two loads succeed and the third is refused as TOO_FREQUENT.
        setAppKey("throttle-key");
        assertNull(load("native_main", 1).error);
        assertNull(load("native_main", 1).error);
        assertEquals(AdError.TOO_FREQUENT, load("native_main", 1).error);
        // video_main is expected to exist with a non-native type, hence TYPE_MISMATCH rather than
        // UNKNOWN_PLACEMENT.
        assertEquals(AdError.TYPE_MISMATCH, load("video_main", 1).error);
        assertEquals(AdError.UNKNOWN_PLACEMENT, load("no_such_placement", 1).error);
        // Null leaves the app key out of the meta-data entirely.
        setAppKey(null);
        assertEquals(AdError.NO_APP_KEY, load("native_main", 1).error);
    }

    @Test
    public void anOfferWithoutTriggersIsKeptAndANonObjectEntrySkipped() throws Exception {
        JSONObject bare = new JSONObject().put(Constants.ITEM_CAMPAIGN_KEY, new JSONObject().put(Constants.CAMPAIGN_ID_KEY, "7"));
        // The items are a JSON null and then the same bare offer twice. The null is skipped and
        // both copies are kept, so there are 2 items and index 1 is the bare offer with campaign
        // 7.
        JSONObject content = new JSONObject().put(Constants.REPLY_ITEMS, new JSONArray().put(JSONObject.NULL).put(bare).put(bare));
        // The data field carries the content as a JSON string, not as a nested object.
        JSONObject reply = new JSONObject().put(Constants.REPLY_META, new JSONObject().put(Constants.REPLY_STATUS, 1))
                .put(Constants.REPLY_DATA, content.toString());
        AdResponse response = new AdResponse(reply.toString(), System.currentTimeMillis());
        assertEquals(2, response.items.size());
        assertEquals("7", response.items.get(1).info.campId);
    }

    @Test
    public void theRotationMovesOnBetweenLoads() {
        assertEquals(asList("101", "103"), ids(load("native_main", 2).ads));
        // A second load of the same placement returns 102 then 101, so the rotation state carries
        // over between loads within a test.
        assertEquals(asList("102", "101"), ids(load("native_main", 2).ads));
    }

    @Test
    public void offersForInstalledPackagesAreLeftOut() {
        install("com.example.puzzle");
        // With 101's package installed, 101 is skipped and the two remaining offers fill the count
        // of 2.
        assertEquals(asList("102", "103"), ids(load("native_main", 2).ads));
    }
}
