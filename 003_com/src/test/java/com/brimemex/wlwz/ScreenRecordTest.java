/*
 * Robolectric test of screen recording as the game drives it through PlatformHelper.jniCall, with
 * its own server and game. Setup lets services really bind and relaxes one compatibility change.
 * It then installs MediaStoreOnDevice under the media authority and makes the capture-consent
 * activity known to the package manager. askToRecord starts a recording and returns the consent
 * intent; granted builds the agreed result around a proxy IMediaProjection that logs each call
 * into projectionCalls. The main test runs a declined ask, a recording that is stopped and a
 * recording that is cancelled. The second test makes the output file impossible to open, and no
 * recording may start.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.compat.Compatibility;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Display;

import com.dorrevik.standin.SdkApiServer;
import com.wm.shh.wl.PlatformHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Screen recording as the game drives it (PlatformHelper.jniCall Start/Stop/CancelRecordScreen): the
 * system's capture-consent dialog is answered the way the system answers it (declined: no result; agreed:
 * the projection token), the bound ScreenRecorderService runs (Robolectric's real service binding), and
 * the video's media-store entry is kept on stop and deleted on cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    private SdkApiServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;
    private MediaStoreOnDevice mediaStore;
    private ComponentName consentDialog;
    /**
     * Synchronized because the service may call the proxy off the test thread; the recorded method
     * names prove the service started and stopped the projection.
     */
    private final List<String> projectionCalls = Collections.synchronizedList(new ArrayList<String>());

    /** The device's media store (authority "media") as far as the recorder uses it: entries and their files (_data). */
    public static class MediaStoreOnDevice extends ContentProvider {
        /**
         * Entry id to file path; LinkedHashMap keeps insertion order, so values() lists the oldest
         * video first.
         */
        final Map<Long, String> files = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids follow the current size: the first insert gets 100 and the second 101.
            long id = files.size() + 100;
            // The path is built from RELATIVE_PATH under public external storage plus
            // DISPLAY_NAME; the test later checks this path against Movies/Wulin_.
            File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            files.put(id, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns only _ID and DATA, with one row for a known id and an empty cursor
            // otherwise.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            String file = files.get(ContentUris.parseId(uri));
            if (file != null) c.addRow(new Object[] {ContentUris.parseId(uri), file});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Parent dirs are created first, so opening a new file for writing can succeed; the
            // mode string such as "w" is parsed into open flags.
            File file = new File(files.get(ContentUris.parseId(uri)));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only the map entry is dropped; a file already on disk stays there.
            return files.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A media store whose entries cannot be opened, e.g. with the storage full. */
    public static final class FullMediaStore extends MediaStoreOnDevice {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open fails, the way a full storage would refuse the write.
            throw new FileNotFoundException("no space left");
        }
    }

    @Before
    public void start() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // the app targets SDK 28: a device does not hold it to the projection-callback rule of SDK 34 (change 269849258)
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(), Collections.singleton(269849258L)));
        server = Launch.startServer();
        controller = Launch.startGame();
        game = controller.get();
        Launch.waitForMessage("OnSdkInitSucceed");
        // The provider instance is kept so the test can read the entries the recorder created.
        mediaStore = Robolectric.setupContentProvider(MediaStoreOnDevice.class, MediaStore.AUTHORITY);
        // the system UI holds the overlay permission and shows the capture-consent dialog
        consentDialog = ((MediaProjectionManager) game.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent();
        // A package with the dialog's name, holding SYSTEM_ALERT_WINDOW as granted, is installed
        // and its activity added, so the package manager knows the consent dialog.
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = consentDialog.getPackageName();
        systemUi.requestedPermissions = new String[] {Manifest.permission.SYSTEM_ALERT_WINDOW};
        systemUi.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(game.getPackageManager()).installPackage(systemUi);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(consentDialog);
    }

    @After
    public void stop() {
        System.clearProperty("robolectric.bindRealServices");
        Compatibility.clearOverrides();
        // The game is paused and stopped before the server goes, so the activity winds down while
        // the server still answers.
        if (controller != null) controller.pause().stop();
        if (server != null) server.stop();
        Launch.reset();
    }

    /** The game asks to record; the system's consent dialog is the activity started for a result. */
    private Intent askToRecord() {
        PlatformHelper.jniCall("StartRecordScreen", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The consent intent must be the next activity started for a result;
        // getNextStartedActivityForResult returns null if the game started none, and .intent then
        // throws.
        Intent consent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(consentDialog, consent.getComponent());
        return consent;
    }

    /** The consent dialog's result when the player agrees: the projection token, a binder of IMediaProjection. */
    private Intent granted() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (self, method, args) -> {
                    projectionCalls.add(method.getName());
                    switch (method.getName()) {
                        case "asBinder": return token;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        // Any other method answers true if it returns boolean, else null.
                        default: return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        // attachInterface makes queryLocalInterface on the token return the proxy, so the service
        // talks to it directly.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        // The token travels under EXTRA_MEDIA_PROJECTION, as the dialog's agreed result carries
        // it.
        return new Intent().putExtras(extras);
    }

    private List<String> displays() {
        List<String> names = new ArrayList<>();
        // While recording, the service's mirror shows up among these displays as "MainScreen".
        for (Display d : ((DisplayManager) game.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) names.add(d.getName());
        return names;
    }

    private void record(String func) {
        // Stop calls send "0" as their argument; Cancel and others send "".
        PlatformHelper.jniCall(func, func.startsWith("Stop") ? "0" : "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingStartsOnTheSystemsConsentAndIsKeptOnStopOrDeletedOnCancel() throws Exception {
        // A declined dialog answers RESULT_CANCELED with no data; the game reports start failure
        // with code 4 and is not recording.
        shadowOf(game).receiveResult(askToRecord(), Activity.RESULT_CANCELED, null);
        assertEquals("Platform.OnScreenRecordStartFail(4)", Launch.message("OnScreenRecordStartFail"));
        assertEquals("0", PlatformHelper.jniCall("IsScreenRecording", ""));

        shadowOf(game).receiveResult(askToRecord(), Activity.RESULT_OK, granted());
        shadowOf(Looper.getMainLooper()).idle();
        // Starting creates exactly one media-store entry for the video.
        assertEquals(1, mediaStore.files.size());
        String video = mediaStore.files.values().iterator().next();
        assertTrue(video, video.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Wulin_"));
        assertEquals("Platform.OnScreenRecordStartSuccess(" + video + ")", Launch.message("OnScreenRecordStartSuccess"));
        assertEquals("1", PlatformHelper.jniCall("IsScreenRecording", ""));
        assertTrue("the service took the projection: " + projectionCalls, projectionCalls.contains("start"));
        assertTrue("the service mirrors the screen", displays().contains("MainScreen"));

        record("StopRecordScreen");
        assertEquals("Platform.OnScreenRecordStopSuccess(" + video + ")", Launch.message("OnScreenRecordStopSuccess"));
        assertEquals("0", PlatformHelper.jniCall("IsScreenRecording", ""));
        assertTrue("the service let the projection go: " + projectionCalls, projectionCalls.contains("stop"));
        assertFalse(displays().contains("MainScreen"));
        // The stopped video's file stays on disk.
        assertTrue(new File(video).exists());

        // a second recording, cancelled: its entry goes, the first video stays
        shadowOf(game).receiveResult(askToRecord(), Activity.RESULT_OK, granted());
        shadowOf(Looper.getMainLooper()).idle();
        // The second recording adds entry 101 beside the kept entry 100.
        assertEquals(2, mediaStore.files.size());
        record("CancelRecordScreen");
        assertEquals("Platform.OnScreenRecordCancelSuccess(0)", Launch.message("OnScreenRecordCancelSuccess"));
        // Cancelling removes only the second entry; the first path is all that remains.
        assertEquals(Collections.singletonList(video), new ArrayList<>(mediaStore.files.values()));
        record("StopRecordScreen");
        // With no recording running, a stop is answered with failure code 1.
        assertEquals("Platform.OnScreenRecordStopFail(1)", Launch.message("OnScreenRecordStopFail"));
    }

    @Test
    public void aVideoThatCannotBeOpenedForWritingIsNeitherRecordedNorReportedStarted() throws Exception {
        // Registers FullMediaStore under the same authority, so the recorder's open for writing
        // throws.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(game).receiveResult(askToRecord(), Activity.RESULT_OK, granted());
        shadowOf(Looper.getMainLooper()).idle();
        // No mirror display and no start-success message: a failed open leaves nothing running and
        // tells the game nothing about a start.
        assertFalse(displays().contains("MainScreen"));
        assertEquals(null, Launch.message("OnScreenRecordStartSuccess"));
    }
}
