/*
 * Launches SpeechActivity under Robolectric with native graphics, as Android does when nothing has
 * been granted yet. It draws the activity's window into a bitmap and, if a dialog is showing,
 * draws that dialog centred over it. It prints every visible non-empty text of the window and then
 * of the dialog, and saves the picture as a PNG under target/.
 */
package com.jalbevex.speechtotext;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start on its host here, Robolectric: launches SpeechActivity as Android does for a
 * first-time user, prints the texts on screen and writes the window to target/start-screen.png.
 * It tests nothing. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		SpeechActivity activity = Robolectric.buildActivity(SpeechActivity.class).setup().get();
		// Runs what setup left queued on the main thread, so dialogs posted during start are on
		// screen before anything is drawn.
		ShadowLooper.idleMainLooper();
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		window.draw(canvas);
		printTexts(window);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if(dialog != null && dialog.isShowing())
		{
			View top = dialog.getWindow().getDecorView();
			canvas.save();
			// The dialog's window is not in the activity's view tree, so it is drawn separately,
			// shifted to sit centred: a 600-wide dialog over a 1080-wide window starts at x =
			// (1080 - 600) / 2 = 240.
			canvas.translate((window.getWidth() - top.getWidth()) / 2f, (window.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
			printTexts(top);
		}
		// Makes the output folder if it is absent, since opening the stream inside it would fail
		// otherwise.
		new java.io.File("target").mkdirs();
		try(FileOutputStream out = new FileOutputStream("target/start-screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start-screen.png");
	}

	private static void printTexts(View view)
	{
		if(view.getVisibility() != View.VISIBLE) return;
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			String text = ((TextView) view).getText().toString();
			// Texts over 300 characters are cut to their first 300 plus an ellipsis, which keeps
			// each printed line short.
			System.out.println("| " + (text.length() > 300 ? text.substring(0, 300) + "…" : text));
		}
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
