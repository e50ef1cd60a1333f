/*
 * Robolectric tests of two CampaignUtils helpers: downloadText must read a response written in two
 * pieces as one text, and getPackageHash of an installed package's file must not leave file
 * descriptors open.
 */
package com.briratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.briratia.impl.cache.CampaignUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CampaignUtilsTest extends LibraryTestCase {

    @Test
    public void textSentInTwoPartsIsReadWhole() throws Exception {
        // A server on a free loopback port sends two bytes, waits 200 ms, then sends one more, so
        // a reader that stopped at the first chunk would see only two.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[] {1, 2});
                out.flush();
                Thread.sleep(200);
                out.write(new byte[] {3});
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        slow.start();
        try {
            // The expected text lists all three bytes, so the pause must not end the read early.
            assertEquals("[1, 2, 3]", CampaignUtils.downloadText("http://127.0.0.1:" + slow.getAddress().getPort() + "/", 3));
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void hashingAPackageLeavesNoFileOpen() throws Exception {
        File apk = File.createTempFile("package", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[] {'a', 'b', 'c'});
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.puzzle";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);

        // Counts this process's open descriptors through /proc/self/fd, which needs a host that
        // provides that directory.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 40; i++) {
            // Each of the forty calls must return the same fixed upper-case hex hash for the
            // three-byte file.
            assertEquals("900150983CD24FB0D6963F7D28E17F72", CampaignUtils.getPackageHash(app, "com.example.puzzle"));
        }
        int opened = new File("/proc/self/fd").list().length - before;
        // Forty hashes that each left a file open would add about forty descriptors; the limit of
        // 20 leaves room for unrelated ones.
        assertTrue(opened + " descriptors left open", opened < 20);
    }
}
