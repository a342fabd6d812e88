/*
 * Runs DownloadTask against a local JDK HttpServer and checks two things: the bytes that end up at
 * savePath, and the listener calls recorded in told. Each test registers its own /file handler on
 * the already started server. It then builds a DownloadFile with download() and calls run(), which
 * returns only after the task has run on the test thread. The @Before step also gives
 * Robolectric's StatFs figures for external storage.
 */
package com.dorrevik.download;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A download into the SDK's files: the file a server sends, whole, and what the listener is told. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * Thirteen UTF-8 bytes, the whole file both handlers send.
     */
    private static final byte[] BODY = "hello, player".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    /**
     * Every callback appends to this, so an exact equality check proves there was one success and
     * no error. JUnit makes a new instance per test, so it starts empty each time.
     */
    private final StringBuilder told = new StringBuilder();

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, which download() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000); // the device has room
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * fileSize is the length the task is told to expect: 0 for the response sent without a length,
     * and BODY.length for the full one.
     */
    private DownloadFile download(long fileSize) {
        DownloadFile file = new DownloadFile();
        file.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
        file.savePath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "file.bin").getPath();
        file.fileSize = fileSize;
        return file;
    }

    private void run(DownloadFile file) {
        // run() is called directly rather than on a new thread, so both assertions can follow
        // straight after. Progress calls are ignored.
        new DownloadTask(file, new IDownloadListener() {
            @Override
            public void onDownloadSuccess(String savePath) {
                told.append("success ").append(savePath);
            }

            @Override
            public void onDownloadError(int errorCode) {
                told.append("error ").append(errorCode);
            }

            @Override
            public void onProgressUpdate(long progress, long total) {
            }
        }).run();
    }

    @Test
    public void aFileSentWithoutItsLengthIsDownloaded() throws Exception {
        server.createContext("/file", exchange -> { // chunked: no Content-Length
            // With the JDK server, a length of 0 means a chunked body. close() ends the stream,
            // and that is the only end-of-file signal the client gets.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        DownloadFile file = download(0);
        run(file);
        assertEquals("success " + file.savePath, told.toString());
        assertEquals("hello, player", new String(Files.readAllBytes(new File(file.savePath).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aServerThatIgnoresTheRangeSendsTheWholeFileOnce() throws Exception {
        server.createContext("/file", exchange -> { // the whole file, whatever the Range asks
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        DownloadFile file = download(BODY.length);
        // Five bytes already sit in the file. If they were kept and the 13-byte body added after
        // them, the file would read "hello" + "hello, player" (18 bytes), and the check below
        // requires exactly 13.
        Files.write(new File(file.savePath).toPath(), "hello".getBytes(StandardCharsets.UTF_8)); // an earlier try's part
        run(file);
        assertEquals("success " + file.savePath, told.toString());
        assertEquals("hello, player", new String(Files.readAllBytes(new File(file.savePath).toPath()), StandardCharsets.UTF_8));
    }
}
