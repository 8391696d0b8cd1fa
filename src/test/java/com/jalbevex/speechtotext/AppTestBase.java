/*
 * Base for Robolectric tests that start SpeechActivity and drive it as a user would. Before each
 * test it installs a security manager that turns System.exit into an ExitCalled exception, and it
 * registers a recognition service with the package manager. After the test it restores the
 * previous manager. launch grants the microphone permission and builds the activity, filling
 * controller, activity and view, which tap then relies on. The other helpers find and press views
 * in the dialogs on screen, and each action ends with settle so queued work has run before the
 * test checks its result.
 */
package com.jalbevex.speechtotext;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognitionService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does and works its screen as a user would: taps on the markers through
 * the window, presses on dialog buttons, rows of lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/** System.exit, as the app's quit calls it, stops here instead of ending the test run. */
	public static class ExitCalled extends SecurityException
	{
		public ExitCalled() { super("System.exit"); }
	}

	protected ActivityController<SpeechActivity> controller;
	protected SpeechActivity activity;
	protected SpeechRecognitionView view;
	/**
	 * The security manager that was in place before catchExit, put back by releaseExit; it may be
	 * null.
	 */
	private SecurityManager previous;

	@Before
	@SuppressWarnings("removal")
	public void catchExit()
	{
		previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override public void checkExit(int status) { throw new ExitCalled(); }
			// Every other permission check passes, so only exiting is blocked and the rest of the
			// test runs as it would without a manager.
			@Override public void checkPermission(java.security.Permission perm) {}
		});
	}

	/** The device has a speech recognition service, as the app expects. */
	@Before
	public void installRecognizer()
	{
		ComponentName service = new ComponentName("com.example.recognizer", "com.example.recognizer.Service");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		// The intent filter makes the added component answer queries for the RecognitionService
		// interface, rather than merely exist as a service.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	@After
	@SuppressWarnings("removal")
	public void releaseExit()
	{
		System.setSecurityManager(previous);
	}

	/** A launch with the microphone permission granted goes straight to the main screen. */
	protected SpeechActivity launch()
	{
		// The permission is granted before setup, so the activity's start already sees it held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		controller = Robolectric.buildActivity(SpeechActivity.class).setup();
		activity = controller.get();
		settle();
		// Read only after settle, so it reflects work that was queued during start.
		view = activity.transcriptView;
		return activity;
	}

	/** Runs what the main thread and the app's worker threads have queued, 50 ms of clock at a time. */
	protected static void settle()
	{
		// Six rounds, each moving the clock 50 ms and then sleeping 15 ms of real time, for 300 ms
		// of clock in all. Work that background threads post in real time lands on the main looper
		// and runs in a later round. The final idle runs whatever the last round posted, without
		// moving the clock.
		for(int i = 0; i < 6; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(15); } catch(InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitMs(long ms)
	{
		// The clock moves ms forward first, so delayed messages due within that time run; settle
		// then adds its own 300 ms and the real sleeps for threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** A finger down and up in the middle of the marker, through the window, so a view lying over it takes the tap. */
	protected void tap(Sprites.Marker marker)
	{
		// These are the window coordinates of the view's top-left corner, while marker positions
		// are relative to the view. For example, an 80×60 marker at (100, 40) in a view placed at
		// (0, 200) is tapped at (140, 270).
		int[] surface = new int[2];
		view.getLocationInWindow(surface);
		float x = surface[0] + marker.posX + marker.getWidth() / 2f, y = surface[1] + marker.posY + marker.getHeight() / 2f;
		// Dispatched through the activity rather than to view, so whichever view lies topmost at
		// that point receives it; the up event 10 ms after the down makes a short tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	protected static List<Dialog> shownDialogs()
	{
		List<Dialog> shown = new ArrayList<>();
		// The list from getShownDialogs may hold dialogs that have since been dismissed, so only
		// those still showing are kept, in the order they were shown.
		for(Dialog d : ShadowDialog.getShownDialogs()) if(d.isShowing()) shown.add(d);
		return shown;
	}

	/** The topmost dialog on screen, or null. */
	protected static Dialog topDialog()
	{
		List<Dialog> shown = shownDialogs();
		// The last one shown that is still on screen is taken as the topmost.
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	/** Every text the topmost dialog shows, one per line. */
	protected static String dialogText()
	{
		Dialog d = topDialog();
		StringBuilder sb = new StringBuilder();
		if(d != null) collectTexts(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collectTexts(View v, StringBuilder sb)
	{
		if(v.getVisibility() != View.VISIBLE) return;
		// Empty texts still add a line, so the lines follow the view tree one for one.
		if(v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Presses the view showing exactly this text in the topmost dialog that has one. */
	protected static void press(String text)
	{
		List<Dialog> shown = shownDialogs();
		// Searches from the topmost dialog down, so when a text appears both in a dialog and in
		// one beneath it, the upper one is pressed.
		for(int i = shown.size() - 1; i >= 0; i--)
		{
			View v = findText(shown.get(i).getWindow().getDecorView(), text);
			if(v != null)
			{
				v.performClick();
				settle();
				return;
			}
		}
		// The failure message carries the top dialog's texts, showing what was on screen instead.
		throw new AssertionError("no \"" + text + "\" on screen; top dialog shows:\n" + dialogText());
	}

	protected static View findText(View v, String text)
	{
		if(v.getVisibility() != View.VISIBLE) return null;
		// The whole text must match, line breaks included, so two-line labels must be given in
		// full.
		if(v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if(found != null) return found;
			}
		return null;
	}

	/** Taps row index of a list as a user would. */
	protected static void tapRow(ListView list, int index)
	{
		// A list here has no size of its own, so it is measured 1000 px wide and up to 4000 px
		// tall, then laid out, before the row view is made. performItemClick then reaches the
		// list's item click listener with that index, as a tap would.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1000, list.getMeasuredHeight());
		View row = list.getAdapter().getView(index, null, list);
		list.performItemClick(row, index, list.getAdapter().getItemId(index));
		settle();
	}

	protected static File storage(String name)
	{
		// Paths resolve under the storagePath of the app's AppUtil instance.
		return new File(AppUtil.getInstance().storagePath, name);
	}
}
