package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebServiceStandIn;

/**
 * Native graphics, so that screens draw as on a device and images decode for real. Starts the
 * web service stand-in, opens screens from the intents the app sends, and lets the
 * main looper run while the app's background loads finish.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	@BeforeClass
	public static void startStandIn() throws Exception {
		WebServiceStandIn.start();
	}

	/**
	 * Lets the background tasks a test leaves behind finish before the host is reset for the next
	 * test. The reset drops queued shared-preference writes, and a task left waiting for its
	 * write would hold up every later task on the app's one serial executor.
	 */
	@After
	public void finishBackgroundTasks() throws InterruptedException {
		CountDownLatch finished = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(finished::countDown);
		finished.await(10, TimeUnit.SECONDS);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs what the main looper has queued, as a dialog button's click. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked to start, from any of its contexts. */
	protected static Intent nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Opens the activity an intent names, as the system does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity the app asked to start last. */
	protected static <T extends Activity> T openNext() {
		return open(nextStarted());
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps the list's row at a position, once the list shows it. */
	protected static void tapRow(ListView list, int position) {
		waitFor(() -> list.getChildCount() > position);
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The device reports this location, and the app is listening as the main screen has it. */
	protected static void setLocation(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		FFApplicationContext.getGlobal(app).registerLocationUpdates();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(latitude, longitude));
		idle();
	}

	protected static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The colour of the solid image a view shows, 0 while it shows none. */
	protected static int shownColour(ImageViewWithProgressBar view) {
		Drawable shown = ((ImageView) view.getChildAt(0)).getDrawable();
		return shown == null ? 0 : ((BitmapDrawable) shown).getBitmap().getPixel(0, 0);
	}

	/** The title of the error a screen shows, once it shows one. */
	protected static String errorTitle(Activity screen, int id) {
		FFCustomErrorLayout error = screen.findViewById(id);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		return ((TextView) error.getChildAt(0)).getText().toString();
	}

	/**
	 * A server on this machine for one test, as a slow network: the body of each request comes
	 * from answer, given the request's number from 1 (it may wait there), and reaches the client
	 * a moment after the headers. Returns its port.
	 */
	protected static int serve(IntFunction<byte[]> answer) throws IOException {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AtomicInteger requests = new AtomicInteger();
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					int number = requests.incrementAndGet();
					new Thread(() -> {
						try (Socket socket = client) {
							BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
							while (!in.readLine().isEmpty())
								;
							byte[] body = answer.apply(number);
							OutputStream out = socket.getOutputStream();
							out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
									+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
							out.flush();
							Thread.sleep(200);
							out.write(body);
						} catch (Exception e) {
							// the client went away
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	protected static void pickCity(String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("FFAppData", 0).edit()
				.putString("FFCity", name).putString("FFCountry", "DK").commit();
	}
}
