/*
 * Runs the download service under Robolectric against a loopback HTTP server that serves a fixed
 * 30000-byte body and answers a Range header with the rest of it, then checks the downloads table
 * and the file on disk. The handler keeps the last Range header it saw in a field, so a test can
 * check how a resumed download asked for the remainder. Before each test the database singleton is
 * cleared, so every test opens a fresh one and rows never carry over.
 */
package com.fenvoro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DownloadDatabase;
import unnamed.DownloadInfo;

/** S1: the local download service fetches a file from a local HTTP server into a downloads row. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final byte[] body = new byte[30000];
    private HttpServer server;
    private String range;
    private DownloadDatabase database;

    @Before
    public void serve() throws Exception {
        // Only the last 10000 bytes are set to 9 and the rest stay zero, so a file assembled from
        // wrong offsets would not match the body.
        Arrays.fill(body, 20000, 30000, (byte) 9);
        // Port 0 lets the system pick a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.bin", exchange -> {
            range = exchange.getRequestHeaders().getFirst("Range");
            // Every non-digit is stripped, so "bytes=10000-" gives 10000 and the reply is a 206
            // carrying the last 20000 bytes; no Range header gives 0 and a 200 with the whole
            // body.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        // Clears the static instance by reflection so getInstance builds a new database for this
        // test's application.
        ReflectionHelpers.setStaticField(DownloadDatabase.class, "instance", null);
        database = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void run(Intent intent) throws InterruptedException {
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // Polls at most 200 times, 50 ms apart (about 10 seconds), until the service's pending
        // list is empty; on timeout it just returns and the asserts that follow fail.
        for (int i = 0; i < 200 && !service.pendingDownloads.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    private Cursor onlyRow() throws Exception {
        Cursor row = database.queryDownloads();
        // Exactly one row must exist, its column 7 must read COMPLETE, and the file named in
        // column 2 must equal the whole body byte for byte.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("COMPLETE", row.getString(7));
        assertArrayEquals(body, Files.readAllBytes(new File(row.getString(2)).toPath()));
        return row;
    }

    private String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/file.bin";
    }

    @Test
    public void newDownloadIsSavedToAFileAndListedComplete() throws Exception {
        // The extras of LemonActivity.startDownloadService; the engine's proxy answers "fetch directly".
        run(new Intent().putExtra("addNew", true).putExtra("url", url()).putExtra("filename", "file.bin")
                .putExtra("uaString", "ua").putExtra("server", "engine.example").putExtra("port", 443).putExtra("id", -1L));

        // Column 5 must carry the full 30000.
        assertEquals(30000, onlyRow().getLong(5));
    }

    @Test
    public void startWithoutANewDownloadResumesAnUnfinishedRow() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "part.bin");
        // The file holds exactly the first 10000 bytes and the row claims 10000 of 30000 done, so
        // a correct resume asks only for the remainder.
        Files.write(file.toPath(), Arrays.copyOf(body, 10000));
        DownloadInfo info = new DownloadInfo();
        info.url = url();
        info.localPath = file.getPath();
        info.currentBytes = 10000;
        database.insert(info, 30000, 0);

        run(new Intent().putExtra("addNew", false));

        // The server must have been asked to start at byte 10000, not at 0.
        assertEquals("bytes=10000-", range);
        onlyRow();
    }
}
