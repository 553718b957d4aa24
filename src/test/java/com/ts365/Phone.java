package com.ts365;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.ts365.data.TData;
import com.ts365.ui.Loading;
import com.ts365.ui.NaviView;

import server.Backend;

/**
 * Host glue, not app code: what a phone gives the app and Robolectric does not, set up once for
 * the start and the tests. The app's backend is its stand-in in stubs/server, on port 80 of this
 * machine (surefire points the app at it with -Dts365.host).
 */
public final class Phone {

	/** LocalActivityManager asks this on SDK 35; a plain app's intent is no sandbox activity's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** What the app's System.exit throws here, instead of ending the JVM the tests run in. */
	public static class ProcessExit extends SecurityException {
	}

	private Phone() {
	}

	/** Call first in every test (and in the start), before the app's first activity. */
	public static void setUp() {
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The audio device: a file plays for as long as its bytes last at the stream's 16 kbit/s.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			String key = fd + "@" + offset;
			try {
				long bytes = new FileInputStream(fd).getChannel().size() - offset;
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key),
						new ShadowMediaPlayer.MediaInfo((int) (bytes / 2), 0));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return key;
		});
		if (!(System.getSecurityManager() instanceof NoExit)) {
			System.setSecurityManager(new NoExit());
		}
		try {
			backend = Backend.start(80);
		} catch (BindException alreadyRunning) {
			// started by an earlier test in this JVM
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the main looper run, as a phone's would, until the screen shows what is awaited: the
	 * clock moves on a frame at a time, so views are laid out and animations play.
	 */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("the screen did not get there in 20 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A user starts the app: the launcher screen, then the home screen it opens. */
	public static NaviView start() {
		setUp();
		Robolectric.buildActivity(Loading.class).setup();
		return follow(NaviView.class);
	}

	/** The host's activity manager: shows the screen that the app started, once it has. */
	public static <T extends Activity> T follow(Class<T> screen) {
		Intent[] next = new Intent[1];
		idleUntil(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			next[0] = intent;
			return intent != null;
		});
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** The screen on top of a tab of the home screen. */
	public static Activity tab(String tab) {
		return TData.getInstance().getmLocalActivityManager(tab).getCurrentActivity();
	}

	private static Backend backend;

	/**
	 * The phone's network goes down (false) or comes back (true): the system reports it, and the
	 * server can't be reached meanwhile (the backend stand-in stops; it comes back afresh, so what
	 * it kept while running is gone).
	 */
	public static void network(boolean up) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo mobile = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				up ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
				up ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
		// No active network clears every network: the phone still has its (unconnected) kinds.
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		if (!up) {
			backend.stop();
			return;
		}
		try {
			backend = Backend.start(80);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user scrolls the list to its end and lets go: the list settles showing its last row. */
	public static void scrollToEnd(android.widget.AbsListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		list.smoothScrollToPosition(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** Allows everything but the app's own System.exit. */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement frame : new Throwable().getStackTrace()) {
				if (frame.getClassName().startsWith("com.ts365.ui.")) {
					throw new ProcessExit();
				}
			}
		}
	}

	/** The services the app has started in this test's application, one running copy each. */
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private static Application runningIn;

	/**
	 * The host's service manager: each start the app asked for since the last call reaches its
	 * service, in order; a service is created on its first start, and its binder answers later
	 * binds and reaches the connections bound before it ran. Robolectric lists a bind as a start
	 * too: the same ask right after a start is that bind.
	 */
	public static void services() {
		Application app = RuntimeEnvironment.getApplication();
		if (runningIn != app) {
			running.clear();
			runningIn = app;
		}
		shadowOf(Looper.getMainLooper()).idle();
		String last = null;
		for (Intent ask; (ask = shadowOf(app).getNextStartedService()) != null;) {
			String uri = ask.toUri(0);
			if (uri.equals(last)) {
				continue;
			}
			last = uri;
			ComponentName name = ask.getComponent();
			ServiceController<? extends Service> service = running.get(name.getClassName());
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), ask)
							.create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				running.put(name.getClassName(), service);
				IBinder binder = service.get().onBind(ask);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ask, name, binder);
				for (ServiceConnection bound : shadowOf(app).getBoundServiceConnections()) {
					bound.onServiceConnected(name, binder);
				}
			}
			service.withIntent(ask).startCommand(0, 1);
		}
	}
}
