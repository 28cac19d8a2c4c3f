/*
 * Drives the app through its normal start, from Splash to KChartMain, against a local replacement
 * server. The server is started once per class and reset before each test. Tests run on a paused
 * main looper, so nothing the app queues runs until waitFor or waitIdle advance the looper clock
 * in steps, polling a condition between steps. The main field holds the KChartMain built by
 * followToMain, and waitIdle, closeNetworkError and top all read it, so one of the launch helpers
 * must run first. get and post send requests through the app's own client and block on the same
 * polling loop. The remaining helpers read shown dialogs, screen texts and the server's store.
 */
package com.quavivel.kchartapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.server.KChartServer;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.KChartAPIClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the app as the launcher does, against the replacement server, and waits for what it
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealViewAnimator.class, AppTestBase.KeptResponseHandler.class},
		instrumentedPackages = "com.loopj.android.http")
public abstract class AppTestBase {
	/**
	 * Robolectric's ViewAnimator shadow flips children without animations, so ViewChanger's onChange
	 * (fired when an animation ends, and the screens reload on it) would never run; this keeps the
	 * real ViewAnimator.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	/**
	 * async-http 1.4.4 holds a response handler only weakly while its answer waits in the main
	 * looper's queue, so a garbage collection in that window drops the answer unseen. The paused
	 * looper of the tests widens that window; this keeps each handler that has an answer on its way.
	 */
	@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
	public static class KeptResponseHandler {
		/**
		 * Static, so it holds every handler of the current test and is emptied only in
		 * resetServer. The synchronized list lets adds come from the client's request threads
		 * while the test thread clears it.
		 */
		private static final List<Object> kept = Collections.synchronizedList(new ArrayList<Object>());
		/**
		 * Robolectric injects here the handler instance this shadow stands in for.
		 */
		@RealObject
		private AsyncHttpResponseHandler real;

		/**
		 * Every message a handler posts passes through here. The strong reference is taken before
		 * the real method queues the message, so the handler can no longer be collected between
		 * queuing and delivery.
		 */
		@Implementation
		protected void sendMessage(Message message) {
			kept.add(real);
			// directlyOn runs the real implementation without this shadow, so delivery is
			// unchanged. Calling real.sendMessage instead would re-enter this method.
			Shadow.directlyOn(real, AsyncHttpResponseHandler.class, "sendMessage", ClassParameter.from(Message.class, message));
		}
	}

	protected KChartMain main;

	@BeforeClass
	public static void startServer() {
		// Runs once per test class, so every test of the class talks to the same running server.
		KChartServer.start();
	}

	@Before
	public void resetServer() {
		// Dropping the last test's handlers here keeps the list from growing across tests.
		KeptResponseHandler.kept.clear();
		KChartServer.reset();
	}

	/** The rules were accepted at an earlier start. */
	protected static void acceptRules() {
		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so the flag is stored before any
		// activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("prof", 0).edit().putBoolean("RuleOK", true).commit();
	}

	/** Splash from the launcher, followed to KChartMain's home screen. */
	protected KChartMain launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	protected KChartMain launch(Intent intent) {
		return followToMain(startSplash(intent));
	}

	protected Splash startSplash(Intent intent) {
		// setup() takes Splash through create, start and resume, so its own start-up code runs
		// before it is followed.
		return Robolectric.buildActivity(Splash.class, intent).setup().get();
	}

	/** Waits for Splash to start KChartMain and starts it with that intent. */
	protected KChartMain followToMain(final Splash splash) {
		// getNextStartedActivity returns null until Splash has started something, and waitFor
		// treats null as not yet. It also consumes the intent it returns.
		Intent next = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(splash).getNextStartedActivity();
			}
		});
		// Robolectric starts no activity by itself, so the captured intent builds KChartMain here,
		// and main is set for the other helpers.
		main = Robolectric.buildActivity(KChartMain.class, next).setup().get();
		waitIdle();
		return main;
	}

	/** Runs the main looper, 50 ms of clock at a time, until the condition holds (60 s at most). */
	protected <T> T waitFor(Callable<T> condition) {
		// The deadline is wall-clock time, not looper time. The HTTP answers come from real
		// threads, which the 50 ms looper steps do not hurry.
		long end = System.currentTimeMillis() + 60000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				T value = condition.call();
				// Both null and Boolean.FALSE mean not yet, and any other value ends the wait and
				// is returned. A Callable<Boolean> must therefore return TRUE to finish.
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				// A real pause gives the request threads time to post their answers before the
				// next looper step.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupted sleep, fails the test with that
			// exception as the cause.
			throw new AssertionError(e);
		}
		// fail always throws, so the return below never runs.
		fail("condition not met in time");
		return null;
	}

	/** Lets pending answers and animations finish: waits until no progress dialog shows. */
	protected void waitIdle() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both cases count as idle: a progress dialog never created and one already
				// dismissed. main must be set.
				return main.dlg == null || !main.dlg.isShowing();
			}
		});
		// The extra 500 ms of looper time lets work queued after the dialog closes, such as the
		// end of a screen change, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The server's answer to a GET through the app's own client (signed, with the stored session). */
	protected String get(String path) {
		// The one-element array lets the anonymous handler hand the body back. answered polls it
		// until it is non-null.
		String[] answer = new String[1];
		KChartAPIClient.get(path, null, keep(answer));
		return answered(path, answer);
	}

	protected String post(String path, RequestParams params) {
		String[] answer = new String[1];
		KChartAPIClient.post(path, params, keep(answer));
		return answered(path, answer);
	}

	private String answered(String path, final String[] answer) {
		String body = waitFor(new Callable<String>() {
			public String call() {
				return answer[0];
			}
		});
		// The "! " prefix is the failure marker set by keep. The path goes in front so the failure
		// names the request: for example, "/api/v1/x/" plus "! java.net.ConnectException…".
		if (body.startsWith("! ")) {
			throw new AssertionError(path + body);
		}
		return body;
	}

	// The callbacks run when waitFor idles the main looper, so answer[0] is set inside that
	// polling loop.
	private static AsyncHttpResponseHandler keep(final String[] answer) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				answer[0] = body;
			}

			@Override
			public void onFailure(Throwable error, String body) {
				// A failure also leaves a non-null value, so the wait ends at once instead of
				// running out the 60 s.
				answer[0] = "! " + error;
			}
		};
	}

	/** Waits for the general network error, checks that no progress dialog is left, and closes it. */
	protected void closeNetworkError() {
		final String networkError = main.getString(R.string.general_network_error);
		CustomDialog error = waitFor(new Callable<CustomDialog>() {
			public CustomDialog call() {
				// Only a showing CustomDialog whose message is the general network error
				// qualifies, so other dialogs keep the wait going.
				CustomDialog shown = showing(CustomDialog.class);
				return shown != null && networkError.equals(((TextView) shown.findViewById(R.id.tv_message)).getText().toString()) ? shown : null;
			}
		});
		// By the time the error shows, the request's progress dialog must already be closed.
		assertFalse(main.dlg != null && main.dlg.isShowing());
		click(error.findViewById(R.id.btn_ok));
	}

	/** Runs the step with the server down: it ends in the general network error (closed here). */
	protected void failsOffline(Runnable step) {
		// The server is stopped before the step, so the request the step makes finds nothing
		// listening. The finally block restarts it even when the step or the check fails, so later
		// tests still have a server.
		KChartServer.stop();
		try {
			step.run();
			closeNetworkError();
		} finally {
			KChartServer.start();
		}
	}

	/** What the replacement server holds under that name, such as its contact messages (no endpoint lists them). */
	@SuppressWarnings("unchecked")
	protected static <T> T stored(String name) throws Exception {
		// Reads KChartServer's private static field store by reflection, then the named field of
		// that object. The cast is unchecked, so a wrong T fails only where the caller uses the
		// value.
		Field store = KChartServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(null);
		Field held = s.getClass().getDeclaredField(name);
		held.setAccessible(true);
		return (T) held.get(s);
	}

	/** The screen on top of KChartMain's stack. */
	protected View top() {
		// The changer's current view is the screen now shown.
		return main.changer.getCurrentView();
	}

	protected void click(View view) {
		view.performClick();
		// idle runs only what is already due at the current clock. Delayed work, such as network
		// answers or animations, needs waitIdle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The newest dialog of that class that is still showing, or null. */
	protected <T extends Dialog> T showing(Class<T> type) {
		// The loop runs from newest to oldest. getShownDialogs also keeps dismissed dialogs, hence
		// the isShowing check.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return type.cast(dialog);
			}
		}
		return null;
	}

	/** Every text shown in the view's tree, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped with its whole subtree. Buttons are TextViews, so
		// their labels appear too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line, so blank views leave no empty lines in the result.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
