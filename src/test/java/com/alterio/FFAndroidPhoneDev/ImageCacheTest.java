/*
 * Exercises ImageDownloader, ImageArrayDownloader and FileHandler, which fetch images over HTTP
 * and keep them as files. Downloads run off the test thread, so each test passes a Listener
 * subclass that records results in thread-safe lists and releases a CountDownLatch. The test then
 * waits on that latch for up to ten seconds. serve answers requests with the bytes of a PNG
 * resource, and FileHandler.getTempFile maps a URL to the cache file a download should leave
 * behind.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.FileHandler;
import com.alterio.FFAndroidPhoneDev.utils.ImageArrayDownloader;
import com.alterio.FFAndroidPhoneDev.utils.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Document;

import webservice.WebServiceStandIn;

/**
 * The image downloads behind every banner and thumbnail, and the files they are kept in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest extends AppTestBase {

	/** Hears nothing unless a test overrides what it waits for. */
	private static class Listener implements FFEventListener {
		public void onComplete(String item) {
		}

		public void onComplete(ArrayList<JSONObject> item) {
		}

		public void onComplete(Document item) {
		}

		public void onComplete(Drawable item) {
		}

		public void onDownloadComplete(ArrayList<Drawable> d) {
		}

		public void onError(Throwable error) {
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the images/store1.png classpath resource; its bytes are served as every image in these
	 * tests.
	 */
	private static byte[] png() throws IOException {
		try (InputStream in = WebServiceStandIn.class.getResourceAsStream("images/store1.png")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void anImageWhoseBytesArriveAfterItsHeadersIsShownAndCached() throws Exception {
		byte[] png = png();
		// serve returns the port it listens on, and each test uses its own paths so every URL maps
		// to a distinct cache file.
		String url = "http://localhost:" + serve(n -> png) + "/img/Banner/slow.png";
		List<Drawable> shown = new CopyOnWriteArrayList<Drawable>();
		CountDownLatch done = new CountDownLatch(1);
		ImageDownloader loader = new ImageDownloader(app());
		loader.setListener(new Listener() {
			public void onComplete(Drawable item) {
				shown.add(item);
				done.countDown();
			}
		});
		loader.execute(url);
		// The ten-second limit makes the test fail, rather than hang, if onComplete never fires.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertNotNull(shown.get(0));
		// The image must also be on disk at the path getTempFile derives from the same URL.
		assertTrue(new FileHandler(app()).getTempFile(url).exists());
	}

	@Test
	public void pausingMidwayLeavesTheRestForResumeAndTheRunningTaskWhole() throws Exception {
		byte[] png = png();
		int port = serve(n -> png);
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 1; i <= 3; i++)
			urls.add("http://localhost:" + port + "/img/Thumbnail/paused" + i + ".png");
		// second opens when the second image completes, go holds that callback until the test has
		// paused, and done opens with the full list.
		CountDownLatch second = new CountDownLatch(1), go = new CountDownLatch(1), done = new CountDownLatch(1);
		AtomicInteger finished = new AtomicInteger();
		List<Drawable> all = new CopyOnWriteArrayList<Drawable>();
		ImageArrayDownloader loader = new ImageArrayDownloader(app(), urls);
		loader.setListener(new Listener() {
			public void onComplete(Drawable item) {
				// Only the second completion blocks; the first and third return at once.
				if (finished.incrementAndGet() != 2)
					return;
				second.countDown();
				// The loop keeps waiting through interrupts, so the running task finishes its
				// image instead of being cut short by pause.
				while (true) {
					try {
						go.await();
						return;
					} catch (InterruptedException e) {
						// pause cancels the task with an interrupt
					}
				}
			}

			public void onDownloadComplete(ArrayList<Drawable> d) {
				all.addAll(d);
				done.countDown();
			}
		});
		loader.execute(urls);

		// the second image is in, the third still to come: the screen pauses
		try {
			assertTrue(second.await(10, TimeUnit.SECONDS));
			// While the second callback is blocked, pause must return the URLs not yet finished:
			// the second, still in its callback, and the third.
			assertEquals(List.of(urls.get(1), urls.get(2)), loader.pause());
		} finally {
			// go is released in finally, so the blocked callback cannot hold the download thread
			// if an assert above fails.
			go.countDown();
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Even after pause, the running task still delivers all three images, none of them null.
		assertEquals(3, all.size());
		assertFalse(all.contains(null));
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNoCacheFile() {
		FileHandler files = new FileHandler(app());
		File cached = files.getTempFile("http://localhost/img/Banner/broken.png");
		// Sends 100 bytes of value 1 and then throws, like a connection that is cut mid-transfer.
		InputStream breaksOff = new InputStream() {
			int sent;

			public int read() throws IOException {
				if (sent++ < 100)
					return 1;
				throw new IOException("connection reset");
			}
		};
		// writeTempFile returns null on a failed copy, and the partial file must be gone rather
		// than left for later reads.
		assertNull(files.writeTempFile(breaksOff, cached));
		assertFalse(cached.exists());
	}

	@Test
	public void saveFileWritesTheFileItIsAskedForWhereIsExistLooks() throws Exception {
		// Marks external storage as mounted for this test's file calls.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File source = File.createTempFile("background", ".png");
		Files.write(source.toPath(), png());
		FileHandler files = new FileHandler(app());
		try (FileInputStream in = new FileInputStream(source)) {
			assertTrue(files.saveFile("Backgrounds", "bg2.png", in));
		}
		// isExist must look in the same folder and under the same name that saveFile wrote to.
		assertTrue(files.isExist("Backgrounds", "bg2.png"));
	}
}
