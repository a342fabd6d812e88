/*
 * Checks two helpers with a live MainActivity. DecompressHelper unpacks a list of asset archives
 * into a folder, and the test polls its completion count until the work is done. DeviceHelper
 * reports device facts. For these, Robolectric shadows set the manufacturer and model, the phone
 * id and the filesystem block counts first, and the test then compares the helper's answers with
 * numbers derived from those settings.
 */
package com.ixtetia.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The helpers MainActivity.onCreate hands itself to: unpacking asset archives and device facts. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private MainActivity game;

    @Before
    public void createGame() {
        // setup() runs create, start and resume, so MainActivity.onCreate has passed itself to the
        // helpers before any helper is called.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void decompressAllZipUnpacksTheListedAssetArchives() throws Exception {
        File dst = new File(game.getFilesDir(), "game");
        // Called once with its result thrown away before the unpack starts, so the loop below sums
        // only counts reported after this point.
        DecompressHelper.getCount();

        // the list as the game passes it: names joined by a separator (a regular expression), empty pieces skipped
        DecompressHelper.decompressAllZip("ngsdk_skin_res.zip||", "\\|", dst.getPath() + "/");
        int done = 0;
        // Polls every 20 ms for at most 10 seconds and stops as soon as one finished archive is
        // counted; the test waits because the unpack is not assumed to end inside
        // decompressAllZip.
        for (long end = System.currentTimeMillis() + 10_000; done < 1 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            done += DecompressHelper.getCount();
        }
        // Exactly one, because only one non-empty name is in the list; a larger sum would mean
        // more completions were reported than archives were given.
        assertEquals(1, done);

        File colors = new File(dst, "res/values/dcn_skin_colors.xml");
        assertTrue(colors + " not unpacked", colors.isFile());
        assertTrue(new String(Files.readAllBytes(colors.toPath()), StandardCharsets.UTF_8).contains("<color"));
        assertTrue(new File(dst, "res/skin_res_vcode.txt").isFile());
        assertTrue(new File(dst, "res/drawable-xxhdpi/dcn_sub_account_checkbox_selector.png").length() > 0);
    }

    @Test
    public void deviceHelperReportsTheDevice() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864215030000001");
        // The arguments are total, free and available block counts; with the shadow's 4096-byte
        // blocks, 262144 blocks is 1 GiB (1024 MB) and 131072 blocks is 512 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 524288 blocks of 4096 bytes is 2048 MB in total, and 25600 blocks is 100 MB available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 25600, 25600);

        // Manufacturer and model are joined with an underscore, and the space inside the model is
        // kept.
        assertEquals("Xiaomi_MI 9", DeviceHelper.getDeviceType());
        assertEquals("864215030000001", DeviceHelper.getDeviceId());
        String first = DeviceHelper.getDeviceUUID();
        assertTrue(first.startsWith("864215030000001"));
        // A second call gives a different value, so the UUID is built anew on each call rather
        // than cached, though it keeps the phone id as its prefix.
        assertNotEquals(first, DeviceHelper.getDeviceUUID());
        assertEquals(1024, DeviceHelper.getTotalInternalStorageSize());
        assertEquals(512, DeviceHelper.getAvailableInternalStorageSize());
        assertEquals(2048, DeviceHelper.getTotalExternalStorageSize());
        assertEquals(100, DeviceHelper.getAvailableExternalStorageSize());

        // Once external storage is no longer mounted, the helper reports 0 instead of reading the
        // registered stats.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, DeviceHelper.getTotalExternalStorageSize());
    }
}
