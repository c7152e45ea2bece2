/*
 * Tests a loader that caches an HTTP file into a local file by byte ranges, served by a local
 * HttpServer whose handler can stall the answer from offset 0. The handler records each Range
 * header. Two latches decide when the answer from 0 sends its headers and when it sends the bytes
 * after its head. A test can therefore ask for data far ahead while that answer waits, and watch a
 * second range fill it. Loaders come from getInstance with a working path of VPlayerConfig's temp
 * cache path plus tmp/. Tests follow the loaders' listener callbacks and poll with waitFor.
 */
package com.bririrex.app.sdk.player.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.sun.net.httpserver.HttpExchange;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The caching range loader fills a local file from a local HTTP file, a second range joining the first. */
@RunWith(RobolectricTestRunner.class)
public class FileBlockDownloadLoaderTest {
    /**
     * 2,000,000 bytes of seeded random data, the whole file the handler serves.
     */
    private static final int SIZE = 2_000_000;
    /**
     * An offset well past the 64 KiB head, so data there needs its own range; from it to the end
     * is SIZE - FAR = 500,000 bytes.
     */
    private static final int FAR = 1_500_000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] content = new byte[SIZE];
    /**
     * Range headers in arrival order; handler threads add to it while the test thread reads it,
     * hence a copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Holds back the rest of the answer from 0; tests and stopServer count it down so the handler
     * doesn't sit out its 20 s wait.
     */
    private final CountDownLatch releaseFirst = new CountDownLatch(1);
    /** the answer from 0 sends its headers once this is let go, then head bytes, then waits for releaseFirst */
    private volatile CountDownLatch headers = new CountDownLatch(0);
    /**
     * Bytes the answer from 0 writes before it waits; 0 makes it send headers and no body until
     * released.
     */
    private volatile int head = 64 * 1024;
    /** every answer is 200 with the whole file, as from a server without ranges */
    private volatile boolean ignoreRange;
    /**
     * Callback lines written by the listener from load() and read by waitFor conditions.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private com.sun.net.httpserver.HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        new Random(3).nextBytes(content);
        // Port 0 takes a free port, read back into url below.
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor the handler runs on the server's own thread, so the stalled answer
        // from 0 would also hold back the range from FAR.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v.mp4", this::serve);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
    }

    @After
    public void stopServer() {
        // Lets any handler still waiting go on before the server stops.
        releaseFirst.countDown();
        headers.countDown();
        server.stop(0);
    }

    /** Range "bytes=a-"; the answer from 0 stops after 64 KiB until the test lets it go on. */
    private void serve(HttpExchange ex) {
        try (OutputStream os = ex.getResponseBody()) {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Reads the start of "bytes=a-": "bytes=1500000-" gives 1500000. Only this open-ended
            // form is parsed.
            int asked = Integer.parseInt(range.substring(6, range.indexOf('-')));
            int from = ignoreRange ? 0 : asked;
            // Only the answer from 0 waits here; await returns after 20 s even if the latch is
            // never counted down, and the answer goes on.
            if (asked == 0) {
                headers.await(20, TimeUnit.SECONDS);
            }
            // Sends 206 with the length from `from` to the end, e.g. 500,000 for FAR; with
            // ignoreRange it sends 200 and the whole 2,000,000.
            ex.sendResponseHeaders(ignoreRange ? 200 : 206, SIZE - from);
            // The answer from 0 sends its head bytes now; any other answer sends everything in one
            // write.
            int first = asked == 0 ? head : SIZE - from;
            os.write(content, from, first);
            // Flushing puts the head bytes on the wire before the wait, so the loader can store
            // them meanwhile.
            os.flush();
            if (asked == 0) {
                // After release comes the rest, from offset head to the end: 1,934,464 bytes with
                // the 64 KiB default.
                releaseFirst.await(20, TimeUnit.SECONDS);
                os.write(content, first, SIZE - first);
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    @Test
    public void downloadsByRangesIntoTheCache() throws Exception {
        File cache = tmp.newFolder("cache");
        new File(cache, "tmp").mkdirs();
        // The path ends in a slash because the test joins "tmp/" to it; the working file lives in
        // that tmp folder.
        VPlayerConfig.setTempCachePath(cache.getAbsolutePath() + "/");
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        final String[] result = new String[2];
        // Working file: <cache>/tmp/<md5hash(url)>; the finished copy is checked at
        // <cache>/<md5hash(url)>.
        String path = VPlayerConfig.getTempCachePath() + "tmp/" + FileBlockDownloadLoader.md5hash(url);

        // The third argument records "net error" in result[1], which must stay null.
        FileBlockDownloadLoader loader = FileBlockDownloadLoader.getInstance(url, path, () -> result[1] = "net error");
        loader.setProxyDownListener(new HttpServer.ProxyDownListener() {
            public void onStart(String u, long fileSize) {
                started.countDown();
            }

            public void onDownloadProgressChanged(String u, long downloaded) {
            }

            public void onFinish(String u, String localPath, boolean complete) {
                result[0] = complete + " " + localPath;
                finished.countDown();
            }

            public void onDownError(String u) {
                result[1] = "down error";
            }

            public void onCanceled(String u) {
            }
        });
        // onStart needs the size from the first answer's headers, 2,000,000.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        assertEquals(SIZE, loader.getFileSize());

        // far ahead of the first range: a second range request fills it
        assertFalse(loader.isExistLocalFileDate(FAR, 0, 100_000));
        // Polls up to 10 s for the 100,000 bytes at FAR to land while the answer from 0 still
        // waits.
        long end = System.currentTimeMillis() + 10_000;
        while (!loader.isExistLocalFileDate(FAR, 0, 100_000) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(loader.isExistLocalFileDate(FAR, 0, 100_000));
        // Not finished, because the span between the head and FAR is still missing.
        assertFalse(loader.isFileCacheFinish());

        releaseFirst.countDown();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        File cached = new File(cache, FileBlockDownloadLoader.md5hash(url));
        assertEquals("true " + cached.getAbsolutePath(), result[0]);
        assertEquals(null, result[1]);
        // Exactly two requests: the open range from 0 and the one from FAR.
        assertEquals("[bytes=0-, bytes=" + FAR + "-]", ranges.toString());
        // Byte-for-byte equality shows each range was written at its own offset.
        assertArrayEquals(content, Files.readAllBytes(cached.toPath()));
    }

    /**
     * Polls every 20 ms for up to 10 s, then asserts once more, so a condition that never holds
     * fails as an assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A loader of url into a fresh cache at path; its callbacks go to events. */
    private FileBlockDownloadLoader load(String[] path) throws Exception {
        // A fresh folder on each call, so a test's loader never sees another test's cache files.
        VPlayerConfig.setTempCachePath(tmp.newFolder().getAbsolutePath() + "/");
        new File(VPlayerConfig.getTempCachePath(), "tmp").mkdirs();
        // path is an out parameter: the caller reads the working file's path from path[0].
        path[0] = VPlayerConfig.getTempCachePath() + "tmp/" + FileBlockDownloadLoader.md5hash(url);
        FileBlockDownloadLoader loader = FileBlockDownloadLoader.getInstance(url, path[0], () -> events.add("net error"));
        loader.setProxyDownListener(new HttpServer.ProxyDownListener() {
            public void onStart(String u, long fileSize) {
                events.add("start");
            }

            public void onDownloadProgressChanged(String u, long downloaded) {
                events.add("progress " + downloaded);
            }

            public void onFinish(String u, String localPath, boolean complete) {
                events.add("finish " + complete);
            }

            public void onDownError(String u) {
                events.add("error");
            }

            public void onCanceled(String u) {
            }
        });
        return loader;
    }

    @Test
    public void nothingIsThereBeforeTheSizeIsKnown() throws Exception {
        // A count-1 latch holds back the headers of the answer from 0, so the size stays unknown;
        // stopServer lets it go.
        headers = new CountDownLatch(1);
        FileBlockDownloadLoader loader = load(new String[1]);
        assertEquals(-1, loader.getFileSize());
        assertFalse(loader.isExistLocalFileDate(0, 0, 100));
    }

    @Test
    public void aWholeFileAnswerToALaterRangeIsNotWrittenThere() throws Exception {
        // Every answer is 200 with the whole file from byte 0.
        ignoreRange = true;
        String[] path = new String[1];
        FileBlockDownloadLoader loader = load(path);
        waitFor(() -> events.contains("start"));
        // Starts a request from FAR whose answer holds the file's start, not its bytes at FAR.
        assertFalse(loader.isExistLocalFileDate(FAR, 0, 100_000));
        // The loader reports that answer as an error instead of storing it.
        waitFor(() -> events.contains("error"));

        releaseFirst.countDown();
        waitFor(loader::isFileCacheFinish);
        // The working file matches content, so none of the 200 answer's bytes landed at FAR.
        assertArrayEquals(content, Files.readAllBytes(new File(path[0]).toPath()));
    }

    @Test
    public void aFileWithoutItsStartIsNotFinished() throws Exception {
        // The answer from 0 sends its headers and no body before it waits.
        head = 0;
        FileBlockDownloadLoader loader = load(new String[1]);
        waitFor(() -> events.contains("start"));
        // Stops the loader's running task while no bytes from 0 have come.
        loader.stopThreadDownloadTask(0);
        assertFalse(loader.isExistLocalFileDate(FAR, 0, 100_000));
        // Progress of 500,000 is SIZE - FAR, the range from FAR alone.
        waitFor(() -> events.contains("progress " + (SIZE - FAR)));
        assertFalse(loader.isFileCacheFinish());
    }

    @Test
    public void aFragmentMovedOnKeepsItsEndAndTheFileIsFinished() throws Exception {
        // [0, 64 KiB) stopped, [FAR, SIZE) done; asking for [0, 1.6 MB) fills [64 KiB, 1.6 MB) and moves the later fragment
        String[] path = new String[1];
        FileBlockDownloadLoader loader = load(path);
        // Waits until the 65,536 head bytes are stored.
        waitFor(() -> loader.isExistLocalFileDate(0, 0, head));
        loader.stopThreadDownloadTask(0);
        assertFalse(loader.isExistLocalFileDate(FAR, 0, 100_000));
        // 65,536 + 500,000 = 565,536: the head plus the range from FAR.
        waitFor(() -> events.contains("progress " + (head + SIZE - FAR)));

        // The span from 64 KiB isn't stored yet, so this returns false; the handler answers any
        // start other than 0 in one write to the end.
        assertFalse(loader.isExistLocalFileDate(0, 0, 1_600_000));
        waitFor(() -> events.contains("finish true"));
        // The finished file sits in the cache folder itself, under md5hash(url).
        File cached = new File(VPlayerConfig.getTempCachePath(), FileBlockDownloadLoader.md5hash(url));
        assertArrayEquals(content, Files.readAllBytes(cached.toPath()));
    }
}
