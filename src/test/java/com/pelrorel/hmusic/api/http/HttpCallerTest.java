/*
 * Exercises HttpCaller's resumable download and its GET helper against the stub server on port
 * 28472 and against JDK HttpServer instances bound to a free port. Before each download a partial
 * .tmp file of the stub ring is written, so the tests can check how a resume, a restart, a 416
 * answer, a cancel and a missing file end. The shared listener records only cancel, completion and
 * failure events, in order, and each test compares that list at the end.
 */
package com.pelrorel.hmusic.api.http;

import static org.junit.Assert.*;

import com.pelrorel.hmusic.api.ApiException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpCallerTest {
	static final String FILES = "http://localhost:28472/files/";
	/**
	 * JUnit builds a new instance for each test method, so this list starts empty in every test
	 * and collects events across all download calls within one test.
	 */
	final List<String> events = new ArrayList<String>();
	/**
	 * Returned by the listener's isCancelled. A test sets it before a call to make that download
	 * cancel.
	 */
	boolean cancelled;
	final ProgressListener listener = new ProgressListener() {
		public boolean isCancelled() { return cancelled; }
		public void onCancelled() { events.add("cancelled"); }
		public void onProgress(int total, int downloaded, String file) { }
		public void onComplete(int total, String file) { events.add("complete " + total); }
		public void onFailed() { events.add("failed"); }
	};
	final byte[] ring;
	/**
	 * The partial data sits in the sibling file target + ".tmp".
	 */
	final String target = RuntimeEnvironment.getApplication().getCacheDir() + "/dl/r.mp3";

	public HttpCallerTest() throws Exception {
		ring = Files.readAllBytes(Paths.get("stubs/data/ring_1001.mp3"));
	}

	/** Download into target, over a .tmp file holding the first part bytes of the ring. */
	boolean download(String url, int part) throws Exception {
		new File(target).getParentFile().mkdirs();
		// A part of 0 gives an empty .tmp file, and ring.length gives a complete copy of the ring.
		Files.write(Paths.get(target + ".tmp"), Arrays.copyOf(ring, part));
		return HttpCaller.downloadFile(url, target, true, 512, listener);
	}

	/** A server that ignores the range sends the whole ring, which replaces the part on disk. */
	@Test
	public void downloadResumesWithARangeOrStartsOverWithoutOne() throws Exception {
		assertTrue(download(FILES + "ring_1001.mp3", 1000));
		assertArrayEquals(ring, Files.readAllBytes(Paths.get(target)));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// This handler ignores any Range header and always sends all bytes with 200. The 1000
		// bytes already on disk must therefore be dropped rather than appended to.
		server.createContext("/whole", ex -> {
			ex.sendResponseHeaders(200, ring.length);
			ex.getResponseBody().write(ring);
			ex.close();
		});
		server.start();
		try {
			assertTrue(download("http://localhost:" + server.getAddress().getPort() + "/whole", 1000));
		} finally {
			server.stop(0);
		}
		assertArrayEquals(ring, Files.readAllBytes(Paths.get(target)));
		assertEquals(Arrays.asList("complete 4170", "complete 4170"), events);
	}

	/** The server answers 416 to a range past the end: the whole .tmp file is the download. */
	@Test
	public void completeFileAnswered416IsKept() throws Exception {
		assertTrue(download(FILES + "ring_1001.mp3", ring.length));
		assertArrayEquals(ring, Files.readAllBytes(Paths.get(target)));
		// Once the download completes, no .tmp file may remain.
		assertFalse(new File(target + ".tmp").exists());
		assertEquals(Arrays.asList("complete 4170"), events);
	}

	@Test
	public void cancelledOrFailedDownloadLeavesNoFile() throws Exception {
		cancelled = true;
		// Even when cancelled the call returns true. It reports "cancelled", and the target check
		// below shows it leaves no file.
		assertTrue(download(FILES + "ring_1001.mp3", 0));
		cancelled = false;
		// The stub server has no missing.mp3, so this call returns false and reports "failed".
		assertFalse(download(FILES + "missing.mp3", 0));
		assertFalse(new File(target).exists());
		assertEquals(Arrays.asList("cancelled", "failed"), events);
	}

	/** doGet unzips a gzip body, follows a CMWAP page to its real address, and turns an error status into ApiException. */
	@Test
	public void doGetUnzipsFollowsWapAndThrowsOnError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Port 0 lets the system pick a free port. create already binds, so getAddress gives the
		// real port before start.
		String base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/gz", ex -> {
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
			// A length of 0 selects chunked transfer. Closing the GZIP stream writes the gzip
			// trailer and ends the body.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = new GZIPOutputStream(ex.getResponseBody())) {
				out.write("zipped\nreply".getBytes());
			}
		});
		server.createContext("/wap", ex -> {
			byte[] page = ("<wml><card onenterforward><go href=\"" + base + "/gz?a=1&amp;b=2\"/></card></wml>").getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		try {
			// The expected text ends with an extra newline, so doGet's result ends every line with
			// one, including the last.
			assertEquals("zipped\nreply\n", HttpCaller.doGet(base + "/gz"));
			assertEquals("zipped\nreply\n", HttpCaller.doGet(base + "/wap"));
			// The stub server answers this request with an error status. fail() is reached only if
			// doGet returns instead of throwing, and the catch checks that the message names the
			// status.
			HttpCaller.doGet("http://localhost:28472/api/song?musicId=none");
			fail();
		} catch (ApiException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
		} finally {
			server.stop(0);
		}
	}
}
