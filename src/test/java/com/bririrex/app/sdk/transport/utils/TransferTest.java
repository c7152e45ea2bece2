/*
 * Runs HttpDownloader, ParallelDownloader and HttpFileUploader against a local HttpServer. /f.bin
 * serves 100,000 seeded bytes. It honours "bytes=a-b" with 206 and answers 416 when a > b.
 * /UploadFile keeps the raw request body and answers with uploadStatus. Recorder implements both
 * listener interfaces and turns every callback into a line, so each test compares a whole sequence
 * of callbacks.
 */
package com.bririrex.app.sdk.transport.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.ParallelDownloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Download, ranged parallel download with resume, and multipart upload against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final byte[] content = new byte[100_000];
    /**
     * Only ranged requests are recorded; a plain GET adds nothing.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * The status /UploadFile answers with; volatile because the handler runs on the server's
     * thread.
     */
    private volatile int uploadStatus = 200;
    /**
     * The last upload's raw multipart body.
     */
    private volatile byte[] uploaded;

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(content);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No executor is set, so exchanges run one after another on the server's own thread.
        server.createContext("/f.bin", this::serveFile);
        server.createContext("/UploadFile", this::receiveUpload);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serveFile(HttpExchange ex) {
        try {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0, to = content.length - 1, status = 200;
            if (range != null) {
                ranges.add(range);
                // "bytes=1000-33333" splits into 1000 and 33333.
                String[] r = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(r[0]);
                // The end is clamped to the last byte, 99,999.
                to = Math.min(Integer.parseInt(r[1]), content.length - 1);
                status = 206;
                if (from > to) {
                    // Length -1 sends the 416 with no body.
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
            }
            // The length is to - from + 1, so 1000-33333 gives 32,334 bytes.
            ex.sendResponseHeaders(status, to - from + 1);
            ex.getResponseBody().write(content, from, to - from + 1);
        } catch (Exception ignored) {
            // the client hung up
        } finally {
            ex.close();
        }
    }

    private void receiveUpload(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        // Reads until read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        uploaded = body.toByteArray();
        ex.sendResponseHeaders(uploadStatus, -1);
        ex.close();
    }

    /** Records each callback as a line, e.g. "start:100000", "error:4112". */
    private static class Recorder implements DownloadProgressListener, UploadProgressListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Read by the code under test through isInterrupt.
         */
        volatile boolean interrupt;

        @Override public void onStart(long size) { events.add("start:" + size); }
        @Override public void onDownloadSize(long size) { events.add("size:" + size); }
        @Override public void onUploadSize(long size) { events.add("size:" + size); }
        @Override public void onDownError(TransportException e) { events.add("error:" + e.getCode()); }
        /**
         * The cast expects the uploader to pass a TransportException, since the error line needs
         * getCode.
         */
        @Override public void onUpError(Exception e) { events.add("error:" + ((TransportException) e).getCode()); }
        @Override public void onStopped(String msg) { events.add("stopped"); }
        @Override public void onFinish(String msg) { events.add("finish"); }
        @Override public boolean isInterrupt() { return interrupt; }

        String last() { return events.get(events.size() - 1); }
    }

    @Test
    public void downloadFileWritesTheFileAndReportsProgress() throws Exception {
        // The dl folder doesn't exist beforehand, so the readback also shows that it was created.
        File out = new File(tmp.getRoot(), "dl/f.bin");
        Recorder l = new Recorder();
        new HttpDownloader().downloadFile(base + "/f.bin", out, l, false);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
        assertEquals("start:100000", l.events.get(0));
        // The size line comes just before finish.
        assertEquals("size:100000", l.events.get(l.events.size() - 2));
        assertEquals("finish", l.last());
    }

    @Test
    public void downloadFileStopsWhenTheListenerInterrupts() throws Exception {
        Recorder l = new Recorder();
        l.interrupt = true;
        new HttpDownloader().downloadFile(base + "/f.bin", new File(tmp.getRoot(), "f.bin"), l, false);
        // Exactly these two lines: with interrupt set from the start, no size or finish line
        // follows start.
        assertEquals(Arrays.asList("start:100000", "stopped"), l.events);
    }

    @Test
    public void parallelDownloadResumesOnlyTheMissingRanges() throws Exception {
        // 3 blocks of 33334 bytes (the last one 33332): block 1 has 1000 bytes, block 2 none, block 3 is complete
        File out = new File(tmp.getRoot(), "fw.bin");
        try (RandomAccessFile f = new RandomAccessFile(out, "rw")) {
            // Block 1's first 1000 bytes.
            f.write(content, 0, 1000);
            // Block 3, from 66,668 to 99,999, written in full.
            f.seek(66668);
            f.write(content, 66668, 33332);
        }
        Recorder l = new Recorder();
        // The third string gives the bytes already in each block, matching what was just written.
        ParallelDownloader d = new ParallelDownloader(base + "/f.bin", "1,2,3", "1000,0,33332", out, 3);
        // The returned count covers the whole 100,000-byte file, including the bytes already
        // stored.
        assertEquals(100_000, d.startDownload(l));
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
        // Sorted because the blocks can ask in any order. Block 1 resumes at 1000 and block 2 runs
        // whole. Block 3 isn't asked for.
        assertEquals(Arrays.asList("bytes=1000-33333", "bytes=33334-66667"), ranges.stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals("finish", l.last());
    }

    @Test
    public void uploadSendsTheFileAsMultipartUnderItsName() throws Exception {
        File file = tmp.newFile("clip.mp4");
        Files.write(file.toPath(), Arrays.copyOf(content, 5000));
        Recorder l = new Recorder();
        // The name sent differs from the file's own clip.mp4 and holds non-ASCII characters.
        assertTrue(new HttpFileUploader().startUpload(base + "/UploadFile", null, "违章_1.mp4", file, l));
        // ISO-8859-1 maps each byte to one char, so indexes into text are byte offsets into
        // uploaded.
        String text = new String(uploaded, StandardCharsets.ISO_8859_1);
        // The part's headers end at the first blank line; adding 4 skips its CRLF CRLF.
        int head = text.indexOf("\r\n\r\n") + 4;
        // The headers are decoded as UTF-8 so that the non-ASCII file name compares.
        assertTrue(new String(uploaded, 0, head, StandardCharsets.UTF_8)
                .contains("name=\"*\"; filename=\"违章_1.mp4\""));
        assertArrayEquals(Arrays.copyOf(content, 5000), Arrays.copyOfRange(uploaded, head, head + 5000));
        // After the data come only a CRLF and the closing boundary of dashes, digits and lowercase
        // hex between "--" marks.
        assertTrue(text.substring(head + 5000).matches("\r\n--[-0-9a-f]+--\r\n"));
        assertEquals(Arrays.asList("start:5000", "size:5000", "finish"), l.events);
    }

    @Test
    public void uploadRefusedByTheServerIsAnErrorOnly() throws Exception {
        // The server answers 204 here, which the uploader treats as refused.
        uploadStatus = 204;
        File file = tmp.newFile("clip.mp4");
        Files.write(file.toPath(), new byte[10]);
        Recorder l = new Recorder();
        assertFalse(new HttpFileUploader().startUpload(base + "/UploadFile", file, l));
        // The refusal ends in error 4112 and no finish line.
        assertEquals(Arrays.asList("start:10", "size:10", "error:4112"), l.events);
        // A null listener still gives false, without throwing.
        assertFalse(new HttpFileUploader().startUpload(base + "/UploadFile", file, null));
    }
}
