/*
 * Drives the download service through its start-command intents under Robolectric and checks the
 * file it writes, the requests it makes and the broadcasts it sends. The first test serves a
 * 40000-byte body from a loopback HttpServer whose first answer stalls on a latch after 20000
 * bytes. It pauses the download during that stall, releases the server, resumes, and expects a
 * second request carrying a Range header and a byte-exact file. The second test writes a request
 * row straight into the download database and resumes it as an interrupted download. Both tests
 * poll in 25 ms steps, up to 200 times, until the service stops itself.
 */
package com.fenvoro.lemonade.puffindownloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DownloadDatabase;
import unnamed.DownloadStatus;

/** S3: the resumable download service enqueues, pauses and resumes a download from a local server. */
@RunWith(RobolectricTestRunner.class)
public class PuffinDownloadServiceTest {
    @Test
    public void pausedDownloadResumesFromItsBytesAndCompletes() throws Exception {
        // The first 20000 bytes stay zero and the last 20000 become 2, so a second half written at
        // the wrong offset or written twice makes the file differ from the body.
        byte[] body = new byte[40000];
        Arrays.fill(body, 20000, 40000, (byte) 2);
        // Counted down by the test only after it has paused the download, so the pause always
        // lands while the first answer is blocked.
        CountDownLatch release = new CountDownLatch(1);
        // Handler threads append each request's Range header here as text, so a request without
        // one is recorded as the string "null".
        List<String> ranges = new ArrayList<String>();
        // The first answer sends half the file, then waits for the test before sending the rest.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Handlers run on pool threads, so a handler blocked on the latch does not hold up the
        // server's own dispatch thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/big.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Any Range header is taken as a resume from byte 20000; the header's value is not
            // parsed.
            int from = range == null ? 0 : 20000;
            exchange.getResponseHeaders().add("ETag", "\"e\"");
            // The first answer is 200 with length 40000; the ranged answer is 206 with length
            // 40000 - 20000 = 20000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes bytes from..from+19999: bytes 0..19999 on the first answer and
                // 20000..39999 on the ranged one.
                out.write(body, from, 20000);
                out.flush();
                // On the ranged request the latch is already at zero, so this returns at once.
                release.await();
                // Writes 20000 - from bytes: 20000 on the first answer, and none on the ranged
                // one, which has already sent everything.
                out.write(body, 20000, 20000 - from);
            } catch (Exception e) {
                // The paused download went away.
            }
        });
        server.start();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.bin");
        Uri url = Uri.parse("http://localhost:" + server.getAddress().getPort() + "/big.bin");
        PuffinDownloadRequest request = new PuffinDownloadRequest.Builder(url, Uri.fromFile(file), url).build();
        PuffinDownloadService service = Robolectric.buildService(PuffinDownloadService.class).create().get();

        // Id 7 is the key that the later pause and resume intents use to name this same download.
        service.onStartCommand(new Intent("enqueueDownloadRequest").putExtra("id", 7L).putExtra("request", request), 0, 1);
        // Waits up to 200 × 25 ms = 5 s for the first 20000 bytes to reach the file.
        for (int i = 0; i < 200 && file.length() < 20000; i++) {
            Thread.sleep(25);
        }
        service.onStartCommand(new Intent("pauseDownloadRequest").putExtra("id", 7L), 0, 2);
        release.countDown();
        // Lets the released first answer finish or fail before the resume is issued.
        Thread.sleep(200);
        service.onStartCommand(new Intent("resumeDownloadRequest").putExtra("id", 7L), 0, 3);
        // Idling the main looper each round runs the service's posted main-thread work, through
        // which it stops itself.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        server.stop(0);

        // Exactly two requests: the first without a range, and the resume asking from byte 20000,
        // the length already on disk.
        assertEquals(Arrays.asList("null", "bytes=20000-"), ranges);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The second-to-last broadcast carries the COMPLETE state and the last one is the removal
        // event.
        assertEquals(DownloadStatus.COMPLETE.ordinal(), sent.get(sent.size() - 2).getIntExtra("state", -1));
        assertEquals("willRemove", sent.get(sent.size() - 1).getStringExtra("eventName"));
    }

    @Test
    public void interruptedRequestResumesWithItsUnsetFieldsStillUnset() throws Exception {
        // A stored request with no mime type, title or tag; its address answers nothing.
        Uri url = Uri.parse("http://localhost:1/gone.bin");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.bin");
        ContentValues row = new ContentValues();
        row.put("_id", 8L);
        row.put("time", 0L);
        // The request is built without a mime type, title or tag, then stored as its JSON form.
        row.put("request", new PuffinDownloadRequest.Builder(url, Uri.fromFile(file), url).build().toJson());
        DownloadDatabase database = new DownloadDatabase(RuntimeEnvironment.getApplication());
        // Inserted directly into download_tasks so that the stored row, not an enqueue intent, is
        // the only source of the request.
        database.getWritableDatabase().insert("download_tasks", null, row);
        database.close();
        PuffinDownloadService service = Robolectric.buildService(PuffinDownloadService.class).create().get();

        // Carries no id; the service works from the rows it finds stored.
        service.onStartCommand(new Intent("resumeInterruptedDownload"), 0, 1);
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        // The first broadcast is expected to be the resume event, and its parcelled request shows
        // whether the nulls survived both the JSON row and the parcel.
        Intent resumed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("willResumeInterrupted", resumed.getStringExtra("eventName"));
        PuffinDownloadRequest request = resumed.getParcelableExtra("request");
        assertNull(request.mimeType);
        assertNull(request.title);
        assertNull(request.tag);
    }
}
