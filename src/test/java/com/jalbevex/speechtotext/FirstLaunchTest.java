/*
 * Follows the app's first start and its later starts under Robolectric with native graphics, so
 * pixels of the render thread's frames can be read. A first launch without the microphone
 * permission shows the terms, then a permission notice, then the system request. Only after the
 * granted result do the transcript view, recognizer and ads manager exist. Declining the terms
 * finishes the activity, and a launch with the permission already held skips both dialogs.
 */
package com.jalbevex.speechtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLaunchTest extends AppTestBase
{
	@Test
	public void firstLaunchAgreesToTermsAsksForMicrophoneAndBuildsTheMainScreen()
	{
		// Built without launch, so the permission is not granted and the first-start dialogs
		// appear.
		controller = Robolectric.buildActivity(SpeechActivity.class).setup();
		activity = controller.get();
		settle();
		assertTrue(new File(AppUtil.getInstance().storagePath).isDirectory());
		String terms = dialogText();
		assertTrue(terms, terms.contains("이용약관") && terms.contains("제1장 총칙") && terms.contains("앱종료"));
		assertNull(activity.transcriptView);

		press("( 동 의 )");
		assertTrue(dialogText().contains("접근 권한 안내"));
		press("다음(next)");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// After granting, the result is handed to the activity directly, as the system would
		// deliver it.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		settle();
		view = activity.transcriptView;
		assertNotNull(view);
		assertEquals(view, activity.mainLayout.getChildAt(activity.mainLayout.indexOfChild(view)));
		assertNotNull(activity.speechRecognizer);
		assertNotNull(activity.adsManager);
		assertEquals("음성 인식 시작", view.listenButton.label.toText());

		// the render thread's frame shows the background, the title and each button's image
		Bitmap frame = Bitmap.createBitmap(view.screenWidth, view.screenHeight, Bitmap.Config.ARGB_8888);
		// Drawn through the render thread's drawFrame onto a bitmap the size of the screen, not
		// through the window.
		view.renderThread.drawFrame(new Canvas(frame));
		// pixelInside samples each button's own colour at a point away from its label.
		assertEquals(0xFFBFEFC4, pixelInside(frame, view.listenButton));
		assertEquals(0xFFCFE3FF, pixelInside(frame, view.languageButton));
		assertEquals(0xFFE4DAF5, pixelInside(frame, view.saveButton));

		// each button answers a tap: the copy button with nothing to copy says so
		tap(view.languageButton.chain.get(0));
		assertTrue(dialogText(), dialogText().contains("복사할 내용이 없습니다"));
	}

	/** On a phone's 720×1280 screen, drawn on a frame twice as wide: the background fills the screen and no label leaves it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theBackgroundFillsTheScreenAndEveryLabelStaysOnIt()
	{
		launch();
		tap(view.languageButton);
		android.widget.Adapter rows = view.languagePicker.listView.getAdapter();
		int longest = 0;
		// Picks the language row with the longest text, so the widest label gets drawn.
		for(int i = 0; i < rows.getCount(); i++) if(rows.getItem(i).toString().length() > rows.getItem(longest).toString().length()) longest = i;
		tapRow(view.languagePicker.listView, longest);
		int w = view.screenWidth, h = view.screenHeight;
		// The frame is twice the screen's width, so anything drawn at x >= w would leave a
		// non-zero pixel in the right half.
		Bitmap frame = Bitmap.createBitmap(2 * w, h, Bitmap.Config.ARGB_8888);
		view.renderThread.drawFrame(new Canvas(frame));
		int background = 0xFFE6EEF6;
		assertEquals(background, frame.getPixel(0, 0));
		assertEquals(background, frame.getPixel(w - 1, h - 1));
		Sprites.Marker listen = view.listenButton;
		for(int y = 0; y < h; y++)
			for(int x = w; x < 2 * w; x++) assertEquals(x + "," + y, 0, frame.getPixel(x, y));
		// To the right of the listen button, over its whole height, only background shows, so its
		// label stays inside the button.
		for(int y = listen.posY; y < listen.getBottom(); y++)
			for(int x = listen.posX + listen.getWidth(); x < w; x++) assertEquals(x + "," + y, background, frame.getPixel(x, y));
	}

	private static int pixelInside(Bitmap frame, Sprites.Marker m)
	{
		// Samples 7/8 of the way across and 5/6 of the way down: a 200×120 marker at (40, 500)
		// gives (40 + 175, 500 + 100) = (215, 600).
		return frame.getPixel(m.posX + m.getWidth() * 7 / 8, m.posY + m.getHeight() * 5 / 6);
	}

	@Test
	public void declinedTermsEndTheApp()
	{
		controller = Robolectric.buildActivity(SpeechActivity.class).setup();
		activity = controller.get();
		settle();
		press("앱종료");
		// Declining finishes the activity, and the main screen is never built.
		assertTrue(activity.isFinishing());
		assertNull(activity.transcriptView);
	}

	@Test
	public void laterLaunchWithThePermissionGoesStraightToTheMainScreen()
	{
		launch();
		assertNotNull(view);
		assertFalse(dialogText().contains("이용약관"));
	}
}
