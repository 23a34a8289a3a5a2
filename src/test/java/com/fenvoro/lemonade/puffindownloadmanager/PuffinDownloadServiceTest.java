package com.fenvoro.lemonade.puffindownloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DownloadStatus;

/** S3: the resumable download service enqueues, pauses, resumes and deletes against a local server. */
@RunWith(RobolectricTestRunner.class)
public class PuffinDownloadServiceTest {
    private final byte[] body = new byte[40000];
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<String> ranges = new ArrayList<String>();
    private HttpServer server;
    private File file;
    private PuffinDownloadService service;

    @Before
    public void serve() throws Exception {
        Arrays.fill(body, 0, 20000, (byte) 1);
        Arrays.fill(body, 20000, 40000, (byte) 2);
        // The first answer sends half the file, then waits for the test before sending the rest.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/big.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.getResponseHeaders().add("ETag", "\"e\"");
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, 20000 - from % 20000);
                out.flush();
                if (from == 0) {
                    release.await();
                    out.write(body, 20000, 20000);
                }
            } catch (Exception e) {
                // The client went away (paused or deleted).
            }
        });
        server.start();
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.bin");
        service = Robolectric.buildService(PuffinDownloadService.class).create().get();
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    private void command(String action) {
        Uri url = Uri.parse("http://localhost:" + server.getAddress().getPort() + "/big.bin");
        Intent intent = new Intent(action).putExtra("id", 7L)
                .putExtra("request", new PuffinDownloadRequest.Builder(url, Uri.fromFile(file), url).build());
        service.onStartCommand(intent, 0, 1);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private boolean broadcast(String event, DownloadStatus state) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (event.equals(sent.getStringExtra("eventName"))
                    && (state == null || sent.getIntExtra("state", -1) == state.ordinal())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pausedDownloadResumesFromItsBytesAndCompletes() throws Exception {
        command("enqueueDownloadRequest");
        await(() -> file.length() >= 20000);
        command("pauseDownloadRequest");
        release.countDown();
        Thread.sleep(200);

        command("resumeDownloadRequest");
        await(() -> broadcast("willRemove", null));

        assertEquals(Arrays.asList("null", "bytes=20000-"), ranges);
        assertTrue(broadcast("didUpdate", DownloadStatus.COMPLETE));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void deletedDownloadStopsTheIdleService() throws Exception {
        command("enqueueDownloadRequest");
        await(() -> file.length() >= 20000);

        command("deleteDownloadRequest");
        release.countDown();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(broadcast("didUpdate", DownloadStatus.COMPLETE));
    }
}
