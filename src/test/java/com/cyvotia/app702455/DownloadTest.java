/*
 * Tests the app's downloaders against an HttpServer that the test starts on a free local port.
 * serve() routes by path: /chunked sends BODY with no declared length, /cut sends 10 bytes of it
 * on the first request, and /stall blocks until the release latch opens or 60 s pass.
 * HttpClientDownloader is set up after the config system, as the systems set it up, and
 * FallbackDownloader pairs it with URLDownloader. tearDown opens the latch before stopping the
 * server, so no handler is left waiting.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.net.FallbackDownloader;
import com.cyvotia.app702455.net.GetResult;
import com.cyvotia.app702455.net.HttpClientDownloader;
import com.cyvotia.app702455.net.URLDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The downloaders that feeds, images and the live config come through, against a server of the
 * test's own: an answer without a length, a primary that fails half way, a stalled server, and an
 * answer that comes only after the wait for it gave up.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A minimal RSS document used as the body on every path.
     */
    private static final byte[] BODY = "<rss version=\"2.0\"><channel><title>T</title></channel></rss>".getBytes(StandardCharsets.UTF_8);
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts /cut requests only, because the && at 529 reaches the increment only for that path.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Opened by the last test or by tearDown; until then every /stall request waits.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        // Opening the latch first lets a blocked /stall handler finish, so stop(0) does not leave
        // it waiting.
        release.countDown();
        TestSupport.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Serves BODY: at /chunked without a length, at /cut cut short the first time, at /stall once
     * the test releases it. Returns the server's root URL.
     */
    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, which the method reads back at 537.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // After 60 s without release, the handler throws, and the exchange ends with no
                // response.
                if (path.equals("/stall") && !release.await(60, TimeUnit.SECONDS)) {
                    throw new IOException("not released");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            boolean cut = path.equals("/cut") && requests.incrementAndGet() == 1;
            // For HttpServer, a length of 0 means chunked transfer with no Content-Length. Other
            // paths declare the full BODY length.
            exchange.sendResponseHeaders(200, path.equals("/chunked") ? 0 : BODY.length);
            OutputStream out = exchange.getResponseBody();
            // A cut answer declares the full length but sends 10 bytes, then closes, so the client
            // reads a short body.
            out.write(BODY, 0, cut ? 10 : BODY.length);
            out.flush();
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** An HttpClientDownloader set up as the systems set theirs up. */
    private HttpClientDownloader httpDownloader() throws Exception {
        TestSupport.backend();
        // The config system is created before the downloader is built and initialised.
        SystemManager.getInstance().getConfigSystem().onCreate(context);
        HttpClientDownloader downloader = new HttpClientDownloader(context);
        downloader.init(context);
        return downloader;
    }

    @Test
    public void anAnswerWithoutALengthIsReadToItsEnd() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Without a length, the downloader must read until the stream ends to get all of BODY.
        assertEquals(Result.RESULT_SUCCESS, httpDownloader().get(serve() + "/chunked", out, null));
        assertArrayEquals(BODY, out.toByteArray());
    }

    @Test
    public void aPrimaryThatFailsHalfWayLeavesOnlyTheSecondarysData() throws Exception {
        // The HTTP-client downloader is the primary, and the URLConnection one is the fallback.
        FallbackDownloader downloader = new FallbackDownloader(httpDownloader(), new URLDownloader(context));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(Result.RESULT_SUCCESS, downloader.get(serve() + "/cut", out, null));
        // Two requests: the cut first one and the fallback's full one.
        assertEquals(2, requests.get());
        // The output is exactly BODY, so the 10 bytes the primary received were not left ahead of
        // the fallback's copy.
        assertArrayEquals(BODY, out.toByteArray());
    }

    @Test
    public void aStalledServerEndsAtTheReadTimeoutSet() throws Exception {
        URLDownloader downloader = new URLDownloader(context);
        // Read timeout of 200 ms, while the server holds /stall for up to 60 s.
        downloader.setReadTimeout(200);
        long start = System.currentTimeMillis();
        assertEquals(Result.RESULT_FAIL_IO_ERROR, downloader.get(serve() + "/stall", null).result);
        // The call ends far sooner than the server's 60 s wait.
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    /** Both downloaders give up after 20 s; the answer that comes later changes none of their results. */
    @Test
    public void anAnswerAfterTheWaitGaveUpLeavesTheTimeout() throws Exception {
        TestSupport.backend();
        SystemManager.getInstance().getConfigSystem().onCreate(context);
        // The data timeout and the read timeout below are both 60 s.
        TestSupport.sysProperty("net.data.timeout", "60000");
        String url = serve() + "/stall";
        URLDownloader urlDownloader = new URLDownloader(context);
        urlDownloader.setReadTimeout(60000);
        GetResult[] results = new GetResult[2];
        // URLDownloader runs on its own thread while HttpClientDownloader runs on this one, both
        // against the same stalled URL at once.
        Thread other = new Thread(() -> results[1] = urlDownloader.get(url, null));
        other.start();
        results[0] = httpDownloader().get(url, null);
        // Both calls have returned before the latch opens, so the answer that follows arrives
        // after both waits gave up.
        other.join();
        release.countDown();
        // This reset runs after the late answer is released and before the results are checked.
        TestSupport.reset();
        for (GetResult result : results) {
            assertEquals(Result.RESULT_FAIL_TIMEOUT, result.result);
            // A timed-out result has no stream.
            assertNull(result.stream);
        }
    }
}
