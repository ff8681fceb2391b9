/*
 * Static helpers that set up Android's side for the tests and the start. HTTP is routed through
 * the JVM proxy properties to the local test server, or to a closed port so nothing answers;
 * network state is set through Robolectric's connectivity shadow; services are made reachable by
 * bindService; and idleUntil runs the main looper in small steps until a condition holds, with
 * onWorker running a call on its own thread meanwhile.
 */
package dranovan.livewallpaper.photoslide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubserver.PhotoApiServer;

/** Android's part for the tests and the start: network, service binding, the stand-in server. */
public final class TestHost {
	/**
	 * Created once and kept for the JVM, so its settings carry from test to test unless a test
	 * restores them.
	 */
	private static PhotoApiServer server;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in server (once) and points the JVM's HTTP proxy at it. */
	public static PhotoApiServer startServer() throws IOException {
		if (server == null) {
			// Port 0 lets the server take any free port, read back through port().
			server = new PhotoApiServer(0, new File("stubs/server/example"));
		}
		// Set on every call because stopAnswering may have pointed the proxy elsewhere.
		setProxy(server.port());
		return server;
	}

	/** Points the JVM's HTTP proxy at a port where nothing answers. */
	public static void stopAnswering() throws IOException {
		// Binding a free port and closing it leaves a port where no one listens, so requests
		// through the proxy fail to connect.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		setProxy(socket.getLocalPort());
	}

	private static void setProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void connectNetwork() {
		setNetwork(NetworkInfo.State.CONNECTED);
	}

	/** Robolectric starts connected: this leaves no network. */
	public static void disconnectNetwork() {
		setNetwork(NetworkInfo.State.DISCONNECTED);
	}

	private static void setNetwork(NetworkInfo.State state) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = state == NetworkInfo.State.CONNECTED;
		// Both network types get the same state; when connected the active network is set to each
		// in turn, so Wi-Fi, the last, ends up active, and when disconnected it is null.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
			shadowOf(manager).setNetworkInfo(type, info);
			shadowOf(manager).setActiveNetworkInfo(connected ? info : null);
		}
	}

	/** Creates the service and lets bindService reach it. */
	public static <T extends Service> T bindable(Class<T> serviceClass) {
		T service = Robolectric.setupService(serviceClass);
		ComponentName name = new ComponentName(app(), serviceClass);
		// Registers the service's binder for this component, so a bindService for it delivers that
		// binder to onServiceConnected.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
				service.onBind(new Intent().setComponent(name)));
		return service;
	}

	/** Runs the call on a thread of its own while the main looper runs, as a wallpaper's worker does. */
	public static <T> T onWorker(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// The main looper keeps running while the call is out, so work that the call waits for on
		// the main thread still happens.
		idleUntil(task::isDone);
		// An exception from the call comes back wrapped in ExecutionException.
		return task.get();
	}

	/** Runs the main looper, its clock a tenth of a second on each round, until done holds; fails after 20 seconds. */
	public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The deadline is wall-clock time; each round moves the looper clock 100 ms but sleeps
		// only 10 ms, so looper time runs about ten times faster.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		// One more idle runs whatever became due in the last step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
