/*
 * Drives the launched activity through the language picker, the listen button with its help menu,
 * and the shadow speech recognizer. It then checks the recognizer intent, the text list, the
 * counts on the save button, the small files in storage and the ring stream's mute state. Every
 * helper ends with settle, so each check sees the work the activity posted already done.
 * startListening needs pickLanguage first, because with no language the listen button only asks
 * for one. markIntent and restarted work as a pair: the marker intent goes in first, and restarted
 * turns true only if the activity later starts listening with its own recognizerIntent.
 */
package com.jalbevex.speechtotext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Language choice, listening, today's count and the beep switch, from the app's start. Display names in Korean. */
@Config(qualifiers = "ko-rKR")
public class RecognitionTest extends AppTestBase
{
	/** A launch on a device that has a speech recognition service. */
	private ShadowSpeechRecognizer recognizer() { return shadowOf(activity.speechRecognizer); }

	/**
	 * Row 0 is Korean, since the list puts Korean first, so afterwards the recognizer intent
	 * carries ko_KR.
	 */
	private void pickLanguage(int row)
	{
		tap(view.languageButton);
		tapRow(view.languagePicker.listView, row);
	}

	/** On a fresh install the first tap on the listen button opens the help menu at once. */
	private void startListening()
	{
		pickLanguage(0);
		tap(view.listenButton);
		// The listen tap only opens the menu; this menu item is what begins listening.
		press("음성 인식 시작");
	}

	/**
	 * Puts one string as the only entry of RESULTS_RECOGNITION, the key the activity reads, and
	 * settles so the line is added, counted and listening restarted before the caller checks.
	 */
	private void result(String text)
	{
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		recognizer().triggerOnResults(b);
		settle();
	}

	/** Marks the recognizer's last intent, so a later startListening shows as a changed intent. */
	private void markIntent() { activity.speechRecognizer.startListening(new Intent("mark")); settle(); }

	/**
	 * Compares by identity, so after markIntent it is true only once the activity has passed its
	 * own recognizerIntent object to startListening again.
	 */
	private boolean restarted() { return recognizer().getLastRecognizerIntent() == activity.recognizerIntent; }

	/**
	 * The save button's label carries the day's and the session's counts, for example "Today:
	 * 13\nThis: 13".
	 */
	private String counts() { return view.saveButton.label.toText(); }

	/**
	 * Reads a whole storage file as UTF-8, the form in which the activity writes its .dat files.
	 */
	private static String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(storage(name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * String.valueOf turns a missing toast into the text "null", so a startsWith check fails with
	 * a message instead of a NullPointerException.
	 */
	private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

	/**
	 * With a text list open, Back first offers to close the list; that is accepted and Back is
	 * sent again, so the quit dialog is the one pressed.
	 */
	private void quit()
	{
		activity.onBackPressed();
		settle();
		if(dialogText().contains("목록닫기")) { press("목록닫기(Close list)"); activity.onBackPressed(); settle(); }
		press("앱종료");
	}

	@Test
	public void tappedLanguageIsSetShownSavedAndRestoredOnTheNextLaunch() throws Exception
	{
		launch();
		tap(view.languageButton);
		// This toast shows while the list is still being built, before any row is tapped.
		assertTrue(toast(), toast().startsWith("언어 목록을 만들고 있습니다"));
		tapRow(view.languagePicker.listView, 0);
		assertEquals("ko_KR", activity.recognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals("한국어 (대한민국) KR", view.languageButton.label.toText());
		assertEquals("언어 변경:\n한국어 (대한민국) KR", toast());
		// Picking a row closes the picker and writes the bare locale string to lastloc.dat, which
		// the second launch reads back.
		assertNull(view.languagePicker);
		assertEquals("ko_KR", read("lastloc.dat"));

		launch();
		assertEquals("ko_KR", activity.recognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals("한국어 (대한민국) KR", view.languageButton.label.toText());
	}

	@Test
	public void languageListPutsKoreanJapaneseAndEnglishFirstAndBackClosesIt()
	{
		launch();
		tap(view.languageButton);
		android.widget.Adapter rows = view.languagePicker.listView.getAdapter();
		assertTrue(rows.getItem(0).toString().startsWith("한국어"));
		assertTrue(rows.getItem(1).toString().startsWith("일본어"));
		// English must be the US variant, with its country code last.
		assertTrue(rows.getItem(2).toString().startsWith("영어") && rows.getItem(2).toString().endsWith(" US"));
		String last = null;
		for(int i = 0; i < rows.getCount(); i++)
		{
			String row = rows.getItem(i).toString();
			assertTrue(row, row.matches(".* [A-Z0-9]{2,3}"));   // every entry has a country
			// Rows other than the three preferred languages must ascend in String order, each
			// compared with the previous such row.
			if(!row.contains("한국어") && !row.contains("일본어") && !row.contains("영어"))
			{
				assertTrue(last + " / " + row, last == null || last.compareTo(row) <= 0);
				last = row;
			}
		}
		activity.onBackPressed();
		settle();
		assertNull(view.languagePicker);
		assertNull(topDialog());   // Back closed the list and did not ask to quit
	}

	@Test
	public void listeningAddsEachResultCountsItRestartsAndStopsOnTheSecondTap()
	{
		launch();
		tap(view.listenButton);
		// Without a chosen language the first tap only shows this prompt and does not listen.
		assertTrue(dialogText(), dialogText().contains("인식할 음성의 언어를 먼저 세팅해 주세요"));
		press("( 확 인 )");

		startListening();
		assertEquals(1, view.listenButton.switchView.state);
		// The counts are of characters: "hello world" adds 11 and "안녕" adds 2, which is how both
		// totals reach 13 below.
		assertTrue(counts(), counts().contains("This: 0"));
		assertTrue(restarted());

		// The marker shows that the restart checked next happens after the result, not at the
		// start.
		markIntent();
		result("hello world");
		assertTrue(restarted());
		result("안녕");
		assertEquals("hello world", view.textList.getItem(0));
		assertEquals("안녕", view.textList.getItem(1));
		assertEquals("Today: 13\nThis: 13", counts());

		// A second tap stops listening: the switch state drops to 0 and the listening flag clears.
		tap(view.listenButton);
		assertEquals(0, view.listenButton.switchView.state);
		assertFalse(view.listening);
		assertTrue(toast(), toast().startsWith("음성 인식을 중단합니다"));
		markIntent();
		result("more");
		assertFalse(restarted());   // stopped: a late result does not start listening again
	}

	@Test
	public void exitSavesTodaysCountWhichTheSameDayRestoresAndAnotherDayDeletes() throws Exception
	{
		launch();
		startListening();
		result("hello");
		quit();
		// todsize.dat holds the date as yyyyMMdd, a newline and the day's character count, here 5
		// for "hello".
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(today + "\n5", read("todsize.dat"));

		launch();
		// On the same day the launch shows only the stored total, written with no space and no
		// session line.
		assertEquals("Today:5", counts());

		// A count stored under a past day is dropped at launch: the file is deleted and todayCount
		// starts at zero.
		Files.write(storage("todsize.dat").toPath(), "20000101\n9".getBytes(StandardCharsets.UTF_8));
		launch();
		assertFalse(storage("todsize.dat").exists());
		assertEquals(0, view.todayCount);
	}

	@Test
	public void beepBoxMutesTheRingStreamAndTheMenuRestoresTheStoredState() throws Exception
	{
		launch();
		pickLanguage(0);
		tap(view.listenButton);
		// The box sits in the help menu that the first listen tap opens; checked means beeps are
		// heard, stored as byte 0 in beep.dat.
		CheckBox beep = (CheckBox) findText(topDialog().getWindow().getDecorView(), "음성 인식 비프음");
		assertTrue(beep.isChecked());
		assertEquals(0, Files.readAllBytes(storage("beep.dat").toPath())[0]);

		// Unchecking mutes the ring stream and stores 1.
		press("음성 인식 비프음");
		AudioManager audio = activity.getSystemService(AudioManager.class);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		assertEquals(1, Files.readAllBytes(storage("beep.dat").toPath())[0]);

		// muted elsewhere back on: showing the menu again mutes as stored, box unchecked
		shadowOf(audio).setIsStreamMute(AudioManager.STREAM_RING, false);
		press("[ 닫 기 ]");
		tap(view.listenButton);
		waitMs(2000);
		// After the 2 s wait the menu has been shown, but it is the second-to-last entry in
		// shownDialogs, not the last.
		beep = (CheckBox) findText(shownDialogs().get(shownDialogs().size() - 2).getWindow().getDecorView(), "음성 인식 비프음");
		assertFalse(beep.isChecked());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));

		quit();   // the app muted the stream, so exiting restores it
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));

		launch();   // so does Quit in the options menu
		tap(view.listenButton);
		waitMs(2000);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		// Options menu item 1 is Quit.
		shadowOf(activity).clickMenuItem(1);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
	}

	@Test
	public void listenTapsAlternateMenuAndAdWaitOnAFirstRunAndAlwaysWaitLater()
	{
		launch();
		pickLanguage(0);
		tap(view.listenButton);
		press("[ 닫 기 ]");
		tap(view.listenButton);   // second tap: waiting dialog, the menu 2 s later
		// The waiting dialog has none of the menu's buttons; the English guide only appears once
		// the wait is over.
		assertTrue(dialogText(), dialogText().contains("잠시 후 광고"));
		assertNull(findText(topDialog().getWindow().getDecorView(), "English Guide"));
		waitMs(2000);
		waitMs(2000);   // the second waiting dialog closes after another 2 s
		assertNotNull(findText(topDialog().getWindow().getDecorView(), "English Guide"));
		press("English Guide");
		// The English guide's own start button begins listening just as the Korean menu item does.
		press("Start Speech Recognition");
		assertTrue(view.listening);
		assertEquals(1, view.listenButton.switchView.state);
		tap(view.listenButton);   // stop
		tap(view.listenButton);   // third tap of the first run: the menu at once
		assertNotNull(findText(topDialog().getWindow().getDecorView(), "음성 인식 시작"));

		launch();   // a later launch waits on every tap
		tap(view.listenButton);
		assertTrue(dialogText(), dialogText().contains("잠시 후 광고"));
	}

	@Test
	public void noMatchAndTheAutoStopTimerRestartListeningAndErrorsShowTheirMessages()
	{
		launch();
		startListening();
		markIntent();
		// No match shows a failure toast but still restarts listening, so a silent spell does not
		// end the session.
		recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		settle();
		assertTrue(restarted());
		assertTrue(toast(), toast().startsWith("인식 실패"));
		result("a");
		markIntent();
		recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		settle();
		assertTrue(restarted());

		recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		settle();
		// Error codes map to bilingual messages, Korean first and English on a second line.
		assertEquals("오류: 기타 네트워크 관련 오류\n(Error: Other network related errors)", toast());
		recognizer().triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
		recognizer().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
		settle();
		assertTrue(toast().contains("network"));   // these two show nothing
		recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
		settle();
		assertEquals("오류: 음성 입력 없음\n(Error: No speech input)", toast());

		// the timer restarts only once 15 s have passed since listening began
		markIntent();
		// Three seconds on, the timer has ticked, but with under 15 s since listenStartTime it has
		// left the recognizer alone.
		waitMs(3000);
		assertFalse(restarted());
		// Moving the start time back 15 s makes the next tick restart listening and reset
		// listenStartTime to about now.
		activity.listenStartTime -= 15000;
		waitMs(3000);
		assertTrue(restarted());
		assertTrue(System.currentTimeMillis() - activity.listenStartTime < 15000);

		// Once listening is off, the next tick clears autoStopTimer.
		tap(view.listenButton);
		waitMs(3000);
		assertNull(view.autoStopTimer);   // stopped: the timer drops itself
	}
}
