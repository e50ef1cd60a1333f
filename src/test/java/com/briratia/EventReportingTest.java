/*
 * Robolectric tests of the report path. Rows saved in ReportStore are uploaded by flush to the
 * server's upload channel with a header, deleted only once accepted, and sent once when two loads
 * start together. They carry the advertising id only when the ad-id service gives one without the
 * limit set. The last test checks that ReportManager tries a failing ping three times and sends
 * nothing without an active network.
 */
package com.briratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.briratia.impl.AdManager;
import com.briratia.impl.Constants;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.report.store.ReportDbHelper;
import com.briratia.impl.report.store.ReportStore;
import com.briratia.impl.report3.ReportManager;
import com.briratia.stubs.AdIdServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest extends LibraryTestCase {

    /** Saves an event row, then dates it two hours back, so flush(null) takes it. */
    private void saveOldEvent(String uuid, String type) {
        ContentValues values = new ContentValues();
        values.put(ReportDbHelper.KEY_UUID, uuid);
        values.put(ReportDbHelper.KEY_TYPE, type);
        ReportStore.getInstance(app).save(values);
        values.put(ReportDbHelper.KEY_TIME, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        ReportStore.getInstance(app).save(values);
    }

    private long storedRows() {
        // Opens the report database read-only straight from its file, so the count comes from the
        // stored table and not through ReportStore.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(Constants.REPORT_DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, ReportDbHelper.TABLE_NAME);
        } finally {
            db.close();
        }
    }

    @Test
    public void savedEventsAreUploadedWithTheHeaderThenDeleted() {
        saveOldEvent("e1", "impression");
        saveOldEvent("e2", "click");
        ReportStore.getInstance(app).flush(null);
        await("the upload", () -> server.uploads(ServerConfig.ChannelType.UPLOAD).size() == 2);
        List<String> lines = server.uploads(ServerConfig.ChannelType.UPLOAD);
        for (String line : lines) {
            // Each uploaded line must start with the fixed header prefix and carry the test's app
            // key and channel, the advertising id and the library fields.
            assertTrue(line, line.startsWith("79|3|"));
            assertTrue(line, line.contains("|demo-key|test-channel|"));
            assertTrue(line, line.contains("|" + AD_ID + "|"));
            assertTrue(line, line.contains("|504|briratia-ads||"));
        }
        // Upload order follows save order, so e1 comes first; the double bar before the uuid is an
        // empty field.
        assertTrue(lines.get(0), lines.get(0).contains("||e1|impression|"));
        assertTrue(lines.get(1), lines.get(1).contains("||e2|click|"));
        // Rows are deleted only after the upload is accepted, so the count is awaited rather than
        // asserted at once.
        await("the rows' deletion", () -> storedRows() == 0);
    }

    @Test
    public void twoLoadsStartedTogetherUploadEachOldRowOnce() {
        saveOldEvent("e1", "impression");
        saveOldEvent("e2", "click");
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        // Both loads run the same housekeeping; if each started a flush, the old rows would be
        // uploaded twice and the count below would be four.
        new AdManager(app).load(new EtapBuild.Builder(app, "native_main", EtapAdType.NATIVE.getType(), first).build());
        new AdManager(app).load(new EtapBuild.Builder(app, "native_main", EtapAdType.NATIVE.getType(), second).build());
        await("both loads and the upload", () -> first.finished() && second.finished()
                && server.uploads(ServerConfig.ChannelType.UPLOAD).size() >= 2);
        // The pause gives any duplicate upload time to arrive before the exact count of two is
        // checked.
        pause(300);
        List<String> lines = server.uploads(ServerConfig.ChannelType.UPLOAD);
        assertEquals(lines.toString(), 2, lines.size());
        assertTrue(lines.toString(), lines.get(0).contains("||e1|impression|") && lines.get(1).contains("||e2|click|"));
    }

    @Test
    public void aRefusedUploadKeepsTheRows() {
        // The server refuses uploads for an unknown app key, so flush must keep the row.
        setAppKey("unknown-key");
        saveOldEvent("e1", "impression");
        ReportStore.getInstance(app).flush(null);
        // Waits on the raw request, since a refused upload adds nothing to uploads(UPLOAD); the
        // pause then gives any deletion time to happen before the count.
        await("the refused upload", () -> server.requests("/upload").size() == 1);
        pause(300);
        assertEquals(1, storedRows());
        assertTrue(server.uploads(ServerConfig.ChannelType.UPLOAD).isEmpty());
    }

    @Test
    public void withAdTrackingLimitedTheHeaderCarriesNoAdvertisingId() {
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "AdIdService"), new AdIdServiceStandIn(AD_ID, true));
        saveOldEvent("e1", "impression");
        ReportStore.getInstance(app).flush(null);
        await("the upload", () -> server.uploads(ServerConfig.ChannelType.UPLOAD).size() == 1);
        String line = server.uploads(ServerConfig.ChannelType.UPLOAD).get(0);
        assertTrue(line, !line.contains(AD_ID));
    }

    @Test
    public void anAdvertisingIdThatCouldNotBeFetchedIsFetchedForTheNextUpload() {
        // Binding throws at first, so the first upload has no id; once the throw is cleared, the
        // next upload must fetch the id again rather than keep the failure.
        shadowOf(app).setThrowInBindService(new SecurityException("the service is not there yet"));
        saveOldEvent("e1", "impression");
        // Each flush names its row, so it sends one batch and stops.
        ReportStore.getInstance(app).flush("e1");
        await("the first upload", () -> server.uploads(ServerConfig.ChannelType.UPLOAD).size() == 1);
        assertTrue(!server.uploads(ServerConfig.ChannelType.UPLOAD).get(0).contains(AD_ID));

        shadowOf(app).setThrowInBindService(null);
        saveOldEvent("e2", "click");
        ReportStore.getInstance(app).flush("e2");
        await("the second upload", () -> server.uploads(ServerConfig.ChannelType.UPLOAD).size() == 2);
        String line = server.uploads(ServerConfig.ChannelType.UPLOAD).get(1);
        assertTrue(line, line.contains("|" + AD_ID + "|"));
    }

    @Test
    public void aPingIsTriedThreeTimesAndOnlyWithANetwork() {
        // Every try at /missing fails, so three requests is the full number of tries.
        ReportManager.getInstance(app).send(server.baseUrl() + "/missing");
        await("three tries", () -> server.requests("/missing").size() == 3);

        // With no active network the ping must not be sent even once, which is checked after a
        // pause.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ReportManager.getInstance(app).send(server.baseUrl() + "/offline");
        pause(300);
        assertTrue(server.requests("/offline").isEmpty());
    }
}
