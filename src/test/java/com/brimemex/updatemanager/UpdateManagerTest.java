/*
 * Checks the update flow in two tests. The first publishes a zipped package on UpdateServer and
 * starts MainActivity with no active network reported. It then runs initUpdateState and
 * checkVersion, and polls isUpdateState until the background work ends. A second checkVersion
 * shows that an installed package is not fetched again. The second test calls ZipUtils.unZip
 * directly on a temporary folder to check nested folders, overwriting and the final progress
 * value.
 */
package com.brimemex.updatemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.brimemex.projectx.jp.Constant;
import com.brimemex.projectx.jp.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;
import stubserver.UpdateServer;

/** The update check as Unity drives it (job 3), and the unzip rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void checkVersionInstallsANewerPackageOnceEvenWithoutANetworkReported() throws Exception {
        PlatformServer.start();
        // The package is published before the activity is built, so the first check finds it.
        UpdateServer.publish(Constant.platformID, false, 1, zip("Data/level1.bytes", "level one"));
        // Clears messages left by earlier tests so the exact-list assertion below sees only this
        // run's messages.
        UnityPlayer.messages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no active network info, checkVersion still tells Unity noApnType, yet the
        // assertions below show the install goes ahead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        activity.initUpdateState();
        // checkVersion returns false while the download continues in the background, which
        // awaitEnd then waits out.
        assertFalse(activity.checkVersion());
        assertEquals(List.of("noApnType"), UnityPlayer.messages);
        awaitEnd(activity);
        // State 2 with progress 100 is what a finished install reports here.
        assertEquals(2, activity.getCurrentState());
        assertEquals(100, activity.getProgress());
        File installed = new File(activity.getExternalFilesDir(null), "Data/level1.bytes");
        assertEquals("level one", read(installed));

        // Nothing newer: nothing is downloaded, so the removed file stays away.
        installed.delete();
        activity.checkVersion();
        awaitEnd(activity);
        assertEquals(2, activity.getCurrentState());
        assertFalse(installed.exists());
    }

    @Test
    public void unZipMakesFoldersReplacesFilesAndEndsAt100() throws Exception {
        File dir = temp.newFolder();
        // The old top.txt is longer than the new content, so reading back exactly "new" shows the
        // file was replaced, not partly overwritten.
        Files.write(new File(dir, "top.txt").toPath(), "an older and longer text".getBytes(StandardCharsets.UTF_8));
        File zip = temp.newFile();
        // The trailing slash with null content makes "empty/" a directory entry with no bytes.
        Files.write(zip.toPath(), zip("a/b/c.txt", "deep", "top.txt", "new", "empty/", null));

        ZipUtils.unZip(zip, dir);
        assertEquals("deep", read(new File(dir, "a/b/c.txt")));
        assertEquals("new", read(new File(dir, "top.txt")));
        assertTrue(new File(dir, "empty").isDirectory());
        // unZipProgress is a static field, read after unZip has returned.
        assertEquals(100, ZipUtils.unZipProgress);
    }

    /** Name, content pairs; a null content makes a folder entry. */
    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Steps by two over name and content pairs; an odd number of arguments would fail at
            // entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null)
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void awaitEnd(MainActivity activity) throws InterruptedException {
        // Polls at most 400 times at 50 ms, about 20 seconds, then asserts, so a stalled update
        // fails instead of hanging.
        for (int i = 0; i < 400 && !activity.isUpdateState(); i++)
            Thread.sleep(50);
        assertTrue(activity.isUpdateState());
    }
}
