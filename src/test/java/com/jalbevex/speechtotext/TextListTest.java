/*
 * Exercises the text list, the whiteboard and the video overlay on the main screen. It covers the
 * item menu for a tapped line, the whiteboard toggle and its pinch zoom, the copy button, the
 * order in which Back closes things, the layout of list, board and slider between the buttons and
 * the video, and both ways of quitting. Most tests begin with hear, which launches, sets Korean,
 * opens the help menu, starts listening and feeds the lines one result at a time. Positions are
 * measured relative to the drawing surface view, where the buttons' coordinates live.
 */
package com.jalbevex.speechtotext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class TextListTest extends AppTestBase
{
	/**
	 * Counts the System.exit calls caught by the SecurityManager in the quit test.
	 */
	private int exits;

	/** Starts the app with a language set and taps the listen button: the help menu shows. */
	private void start()
	{
		launch();
		activity.setLanguage(Locale.KOREA);
		tap(view.listenButton);
		// Waits past the 2 s delay before the menu shows.
		waitMs(2100);
	}

	/** Listening started from the help menu, the recognizer hands in each line. */
	private void hear(String... lines)
	{
		start();
		press("음성 인식 시작");
		say(lines);
	}

	private void say(String... lines)
	{
		for(String line : lines)
		{
			Bundle results = new Bundle();
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(line)));
			shadowOf(activity.speechRecognizer).triggerOnResults(results);
			settle();
		}
	}

	/**
	 * All list lines, joined with newlines.
	 */
	private String lines() { return view.textList.getItems().toText(); }

	private String clipboard()
	{
		return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private TextView board;

	/** The whiteboard's text view, kept while the whiteboard is off the screen. */
	private TextView board()
	{
		// Keeps the last view found, so checks that the board is hidden still have a view after it
		// leaves the hierarchy.
		if(activity.findViewById(R.id.tvinsv) != null) board = activity.findViewById(R.id.tvinsv);
		return board;
	}

	private void back() { activity.onBackPressed(); settle(); }

	/**
	 * Depth first; returns the first view of the given type.
	 */
	private static View find(View v, Class<?> type)
	{
		if(type.isInstance(v)) return v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if(found != null) return found;
			}
		return null;
	}

	@Test
	public void itemMenuCopiesEditsDeletesAndTranslatesALine()
	{
		hear("하나", "둘", "셋");
		tapRow(view.textList.listView, 1);
		// The item menu quotes the tapped line, here the second one.
		assertTrue(dialogText(), dialogText().contains("* 선택한 항목:\n\n둘"));
		press("복사");
		assertEquals("둘", clipboard());

		press("편집");
		((EditText) find(topDialog().getWindow().getDecorView(), EditText.class)).setText("두울");
		press("* 저 장 *");
		assertEquals("하나\n두울\n셋", lines());
		assertEquals("저장 완료", ShadowToast.getTextOfLatestToast());

		tapRow(view.textList.listView, 0);
		press("삭제");
		// Delete first asks for confirmation, quoting the line.
		assertTrue(dialogText().contains("정말로 삭제하시겠습니까?\n\n* 항목 내용:\n\n하나"));
		press("[ 삭 제 ]");
		assertEquals("두울\n셋", lines());
		assertEquals("삭제 성공", ShadowToast.getTextOfLatestToast());

		tapRow(view.textList.listView, 1);
		press("번역");
		// Translate hides the list and puts the line on a selectable whiteboard so text can be
		// picked from it.
		assertTrue(view.textList.hidden);
		assertEquals("셋", view.whiteboard.getText());
		assertTrue(board().isShown() && board().isTextSelectable());
		assertEquals("번역할 문자열 선택 후 번역 메뉴를 선택하세요", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whiteboardButtonShowsEveryLineOnHalfTheScreenAndTogglesBack()
	{
		hear("하나", "둘");
		tap(view.whiteboardButton);
		assertTrue(view.textList.hidden);
		assertEquals("하나\n둘", view.whiteboard.getText());
		assertTrue(board().isShown());
		// The board's scroll view is about half the screen high, within a tenth of the screen.
		assertEquals(view.screenHeight / 2, activity.findViewById(R.id.scrollview).getLayoutParams().height, view.screenHeight / 10);
		Sprites.Marker image = null;
		for(int i = 0; i < view.drawList.size(); i++)
			if(view.drawList.get(i) != null && view.drawList.get(i).type == R.drawable.whiteboard) image = view.drawList.get(i);
		assertFalse(image.hidden);
		View slider = find(activity.mainLayout, android.widget.SeekBar.class);
		// The size slider sits below the board.
		assertTrue(slider.isShown() && slider.getY() > activity.findViewById(R.id.scrollview).getY());

		tap(view.whiteboardButton);
		assertFalse(view.textList.hidden);
		assertTrue(view.textList.listView.isShown());
		assertFalse(board().isShown());
		assertTrue(image.hidden);
	}

	@Test
	public void pinchZoomedSizeIsSavedAndUsedByTheNextWhiteboard()
	{
		hear("하나");
		tap(view.whiteboardButton);
		// The expected size is the default, percentOf(screenHeight, 1), plus 50 after two fingers
		// spread from 100 to 200 px apart.
		int zoomed = view.percentOf(view.screenHeight, 1) + 50;
		board().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		board().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
		board().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
		// The size is stored as an int at offset 0 of wbfsz.dat.
		assertEquals(zoomed, StringUtils.readInt(storage("wbfsz.dat").getPath(), 0));

		hear("둘");
		tap(view.whiteboardButton);
		// The next board uses the stored size in sp, so getTextSize in pixels equals it times
		// scaledDensity.
		assertEquals(zoomed * activity.getResources().getDisplayMetrics().scaledDensity, board().getTextSize(), 0.01f);
	}

	private static MotionEvent touch(int action, float... ys)
	{
		// One pointer per y, all at x 50, with ids in the order given; the action may carry a
		// pointer index in its shifted bits.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
		for(int i = 0; i < ys.length; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 50;
			coords[i].y = ys[i];
		}
		return MotionEvent.obtain(0, 0, action, ys.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void copyButtonCopiesAllLinesOrTheWhiteboardOverTheHiddenList()
	{
		hear("하나", "둘");
		// The copy button is the first marker chained to the language button.
		Sprites.Marker copy = view.languageButton.chain.get(0);
		tap(copy);
		assertEquals("하나\n둘", clipboard());
		assertTrue(dialogText().contains("음성 인식된 모든 문자열을 클립보드로 복사하였습니다\n\n* 클립보드에 복사된 내용:\n\n하나\n둘"));
		press("[ 닫 기 ]");

		tapRow(view.textList.listView, 1);
		press("번역");
		// With the list hidden behind the whiteboard, copy takes the board text, here the
		// translated line.
		tap(copy);
		assertEquals("둘", clipboard());
		assertTrue(dialogText().contains("화이트보드의 모든 문자열을 클립보드로 복사하였습니다"));
	}

	@Test
	public void backClosesTheBoardThenTheListThenTheLanguageListThenAsksToQuit()
	{
		hear("하나", "둘");
		tap(view.whiteboardButton);
		assertTrue(board().isShown());
		// The first Back offers to close the board and go back to the list.
		back();
		press("보드닫기(Close the board)");
		assertFalse(view.textList.hidden);
		assertFalse(board().isShown());

		// The next Back offers to close the list, which drops both the list and its whiteboard
		// button.
		back();
		press("목록닫기(Close list)");
		assertNull(view.textList);
		assertNull(view.whiteboardButton);

		tap(view.languageButton);
		waitMs(100);
		assertNotNull(view.languagePicker);
		// Back closes the language list without asking anything.
		back();
		assertNull(view.languagePicker);

		// With nothing open, Back asks to quit; cancel keeps the app running.
		back();
		assertTrue(dialogText().contains("앱을 종료하시겠습니까?"));
		press("[ 취 소 ]");

		// the next line starts a new list, and its whiteboard button shows the board again
		say("셋");
		assertEquals("셋", lines());
		tap(view.whiteboardButton);
		assertEquals("셋", view.whiteboard.getText());
		assertTrue(board().isShown());
	}

	/** A video file picked for the overlay, as the file picker hands it back. */
	private void playVideo() throws Exception
	{
		// Hands the file to onFileSelected for the view's current requestCode, as the picker
		// would, without starting the system picker.
		File video = storage("clip.mp4");
		Files.write(video.toPath(), new byte[16]);
		StringUtils.PickedFile picked = new StringUtils.PickedFile();
		picked.uri = Uri.fromFile(video);
		view.onFileSelected(view.requestCode, new StringUtils.PickedFile[]{picked});
		settle();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void videoModeKeepsTheListAndTheBoardAboveTheVideoAndBackStopsTheVideoFirst() throws Exception
	{
		launch();
		activity.setLanguage(Locale.KOREA);
		playVideo();
		assertNotNull(view.videoPlayer);
		say("하나");
		// In video mode the list, board and slider must end above the video's top edge.
		int videoTop = top(view.videoPlayer.videoView);
		assertBetween(view.textList.listView, videoTop);
		tap(view.whiteboardButton);
		assertBetween(activity.findViewById(R.id.scrollview), videoTop);
		assertBetween(find(activity.mainLayout, android.widget.SeekBar.class), videoTop);

		// Back first asks to stop the video; only after that does it ask about the whiteboard.
		back();
		assertTrue(dialogText().contains("영상을 중단하시겠습니까?"));
		press("중단(stop)");
		assertNull(view.videoPlayer);
		back();
		assertTrue(dialogText().contains("화이트보드를 닫으시겠습니까?"));
	}

	/** Each button of the main screen answers a finger's tap at its centre, and the view shown ends above the whiteboard button. */
	private void everyButtonAnswers(View shown)
	{
		assertTrue(shown.isShown());
		assertBetweenTheButtons(shown);
		tap(view.languageButton.chain.get(0));
		assertTrue(dialogText(), dialogText().contains("클립보드로 복사하였습니다"));
		press("[ 닫 기 ]");
		tap(view.saveButton);
		assertTrue(dialogText(), dialogText().contains("텍스트 파일 저장소 열기"));
		back();
		tap(view.saveButton.chain.get(0));
		assertTrue(dialogText(), dialogText().contains("support@mail.example"));
		press("[ 닫 기 ]");
		tap(view.languageButton);
		View picker = (View) view.languagePicker.listView.getParent();
		assertBetweenTheButtons(picker);
		findText(picker, "[ 닫 기 ]").performClick();
		assertNull(view.languagePicker);
		// The first tap stops the listening the caller left on; the second opens the menu after
		// its 2 s wait.
		tap(view.listenButton);
		assertFalse(view.listening);
		tap(view.listenButton);
		waitMs(2100);
		press("음성 인식 시작");
		assertTrue(view.listening);
	}

	private void assertBetweenTheButtons(View shown)
	{
		assertBetween(shown, view.whiteboardButton.posY);
	}

	/** The view shown starts below the buttons and ends above bottom, on the surface. */
	private void assertBetween(View shown, int bottom)
	{
		int top = top(shown);
		// The top must be at or below the buttons' bottom, and the bottom edge at or above the
		// limit.
		assertTrue(top + "", top >= view.languageButton.getBottom() && top + shown.getHeight() <= bottom);
	}

	private int top(View shown)
	{
		int[] at = new int[2], surface = new int[2];
		shown.getLocationInWindow(at);
		view.getLocationInWindow(surface);
		// Window positions minus the surface's give y on the surface, the frame that posY and
		// getBottom use.
		return at[1] - surface[1];
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerReachesEveryButtonOverTheListTheWhiteboardAndTheVideo() throws Exception
	{
		hear("하나");
		everyButtonAnswers(view.textList.listView);
		tap(view.whiteboardButton);
		View slider = find(activity.mainLayout, android.widget.SeekBar.class);
		everyButtonAnswers(slider);
		assertBetweenTheButtons(activity.findViewById(R.id.scrollview));

		tap(view.whiteboardButton);
		back();
		press("목록닫기(Close list)");
		playVideo();
		say("둘");
		everyButtonAnswers(view.textList.listView);
		assertNotNull(view.videoPlayer);
	}

	@Test
	@SuppressWarnings("removal")
	public void quitDialogAndOptionsMenuEndTheApp() throws Exception
	{
		// Any System.exit call is counted and throws ExitCalled, so the JVM keeps running; every
		// other permission check passes.
		System.setSecurityManager(new SecurityManager()
		{
			@Override public void checkExit(int status) { exits++; throw new ExitCalled(); }
			@Override public void checkPermission(java.security.Permission perm) {}
		});
		start();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Muting the beep here lets the test check that exiting unmutes the ring stream.
		press("음성 인식 비프음");
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		press("음성 인식 시작");
		say("하나");

		back();
		press("목록닫기(Close list)");
		back();
		press("앱종료");
		assertEquals(1, exits);
		assertTrue(activity.isFinishing());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		// Exit writes today's count, 2 for the two characters of "하나".
		assertEquals(StringUtils.formatNow("yyyyMMdd") + "\n2", new String(Files.readAllBytes(storage("todsize.dat").toPath()), "UTF-8"));

		launch();
		// The options menu is built on a RoboMenu; item id 1 is Quit, which calls exit a second
		// time.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("종료(Quit)", menu.findItem(1).getTitle().toString());
		activity.onOptionsItemSelected(menu.findItem(1));
		assertEquals(2, exits);
	}
}
