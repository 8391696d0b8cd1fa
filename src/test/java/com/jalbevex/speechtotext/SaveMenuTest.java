/*
 * Checks the save button's menu: saving the clipboard, the recognized lines or the whiteboard text
 * as .txt files under TXT, opening that folder in the file browser, editing and clearing the
 * whiteboard, the about box, and the video overlay started from the browser or the menu. Text goes
 * in through the clipboard service, the shadow recognizer or a dialog's edit field. It comes back
 * out as files read from storage or as dialog text. The browser lists its folder on a worker
 * thread, so awaitBrowser settles until the browser's close button shows before any check on its
 * entries.
 */
package com.jalbevex.speechtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class SaveMenuTest extends AppTestBase
{
	/**
	 * Matched against the whole menu label, so the newline inside it has to stay.
	 */
	private static final String CLIP_SAVE = "현재 클립보드에 복사되어 있는\n문자열을 텍스트 파일로 저장";

	@Test
	public void saveMenuSavesClipboardAndRecognizedTextAndOpensTheirFolder() throws Exception
	{
		launch();
		clipboard("안녕 clip");
		tap(view.saveButton);
		// The save dialog previews the clipboard text before any name is typed.
		press(CLIP_SAVE);
		assertTrue(dialogText(), dialogText().contains("안녕 clip"));
		type("memo");
		press("* 저 장 *");
		// The typed name gets .txt added and the file lands in TXT under storage.
		assertTrue(dialogText(), dialogText().contains("저장 성공!\n\nmemo.txt"));
		assertEquals("안녕 clip", read(storage("TXT/memo.txt")));

		results("첫째 줄");
		results("둘째 줄");
		tap(view.saveButton);
		// Once lines have been recognized, this menu has no video item.
		assertNull(findText(topDialog().getWindow().getDecorView(), "영상 재생"));
		press("음성 인식된 모든 문자열을\n텍스트 파일로 저장");
		// The preview joins the recognized lines with newlines, in list order.
		assertTrue(dialogText(), dialogText().contains("첫째 줄\n둘째 줄"));
		type("list");
		press("* 저 장 *");
		assertEquals("첫째 줄\n둘째 줄", read(storage("TXT/list.txt")));
		press("저장된 폴더 열기");
		awaitBrowser();
		assertTrue(dialogText(), dialogText().contains("list.txt") && dialogText().contains("memo.txt"));
	}

	@Test
	public void storageFolderOpensOnTXTAndEmptyClipboardOrNameFallBack() throws Exception
	{
		launch();
		tap(view.saveButton);
		press(CLIP_SAVE);
		// An empty clipboard stops at a toast and creates no TXT folder.
		assertEquals("현재 클립보드에 복사되어 있는 문자열이 없습니다", ShadowToast.getTextOfLatestToast());
		assertFalse(storage("TXT").exists());

		clipboard("이름 없음");
		tap(view.saveButton);
		press(CLIP_SAVE);
		// With no name typed, the file is named from a stamp of eight digits, an underscore and
		// six digits.
		press("* 저 장 *");
		String[] names = storage("TXT").list();
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches("\\d{8}_\\d{6}\\.txt"));
		assertEquals("이름 없음", read(storage("TXT/" + names[0])));

		tap(view.saveButton);
		press("텍스트 파일 저장소 열기");
		awaitBrowser();
		assertTrue(dialogText(), dialogText().contains(names[0]));
		// The browser opens on TXT itself and lists no parent entry.
		assertFalse(dialogText(), dialogText().contains(".."));
	}

	@Test
	public void whiteboardTextIsEditedSavedAndCleared() throws Exception
	{
		launch();
		results("줄 하나");
		tap(view.whiteboardButton);
		// The edit and clear items below act on this board's text.
		assertFalse(view.whiteboard.hidden);
		tap(view.saveButton);
		press("화이트보드 텍스트 편집");
		type("고친 글");
		press("* 저 장 *");
		assertEquals("고친 글", view.whiteboard.getText());

		tap(view.saveButton);
		press("화이트보드 문자열을\n텍스트 파일로 저장");
		type("board");
		press("* 저 장 *");
		assertEquals("고친 글", read(storage("TXT/board.txt")));

		press("[ 닫 기 ]");
		tap(view.saveButton);
		press("화이트보드 텍스트 모두 삭제");
		assertEquals("", view.whiteboard.getText());
		assertEquals("화이트보드의 텍스트를 모두 삭제했습니다", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedVideoPlaysInTheOverlayWhileRecognitionRunsUntilItEnds() throws Exception
	{
		launch();
		chooseLanguage();
		storage("TXT").mkdirs();
		Files.write(storage("TXT/a.txt").toPath(), new byte[]{'a'});
		tap(view.saveButton);
		press("텍스트 파일 저장소 열기");
		awaitBrowser();
		press("영상 재생");
		// The picker is requested as ACTION_GET_CONTENT for any type.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("*/*", request.intent.getType());

		Uri uri = serve("clip.mp4");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		settle();
		VideoView video = view.videoPlayer.videoView;
		assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// The overlay spans the screen width, is 28% of the height tall and starts 57% down; on a
		// 2000-px-high screen that is 560 px tall at y 1140.
		assertEquals(view.screenWidth, video.getLayoutParams().width);
		assertEquals(view.screenHeight * 28 / 100, video.getLayoutParams().height);
		assertEquals(view.screenHeight * 57 / 100, (int) video.getY());
		// Playing closes both the browser and the menu.
		assertFalse(onScreen("영상 재생") || onScreen("닫기(close)"));
		// Playback turns on whiteboard mode and starts listening.
		assertTrue(view.whiteboardMode && view.listening);
		assertNotNull(shadowOf(activity.speechRecognizer).getLastRecognizerIntent());

		// Completion drops the player and removes its view from mainLayout.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertNull(view.videoPlayer);
		assertEquals(-1, activity.mainLayout.indexOfChild(video));
	}

	@Test
	public void videoAsksForPermissionThenLanguageThenAFileAndPlaysTheFirstOfSeveral() throws Exception
	{
		launch();
		// With the microphone denied and a rationale due, the video item first explains, and
		// "next" requests the permission with code 15.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		tap(view.saveButton);
		press("영상 재생");
		press("다음(next)");
		assertEquals(15, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Even with the permission granted, a missing language stops the flow at a prompt before
		// any picker opens.
		press("영상 재생");
		assertTrue(dialogText(), dialogText().contains("인식할 음성의 언어를 먼저 셋팅해 주세요"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		chooseLanguage();
		tap(view.saveButton);
		press("영상 재생");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// An OK result with no data shows an error and plays nothing.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		settle();
		assertTrue(dialogText(), dialogText().contains("요청한 파일 정보가 없습니다"));
		assertNull(view.videoPlayer);

		press("( 확 인 )");
		press("영상 재생");
		Uri first = serve("one.mp4"), second = serve("two.mp4");
		Intent picked = new Intent();
		// Two files come back in ClipData; only the first is played.
		picked.setClipData(new ClipData("v", new String[]{"video/mp4"}, new ClipData.Item(first)));
		picked.getClipData().addItem(new ClipData.Item(second));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		settle();
		assertEquals(first.toString(), shadowOf(view.videoPlayer.videoView).getVideoURIString());
	}

	@Test
	public void aboutShowsTheSupportMailAsALinkAndThePhoneWithoutAudio()
	{
		launch();
		// The first marker chained to the save button opens the about box.
		tap(view.saveButton.chain.get(0));
		TextView about = findTextView(topDialog().getWindow().getDecorView(), "support@mail.example");
		// The support address is shown as a mailto link.
		assertEquals("mailto:support@mail.example", about.getUrls()[0].getURL());
		assertFalse(about.getText().toString().contains("tel:"));

		press("[ 닫 기 ]");
		// With audioEnabled false the text also ends with a phone number in tel: form, while the
		// mail link stays the first URL.
		activity.audioEnabled = false;
		tap(view.saveButton.chain.get(0));
		about = findTextView(topDialog().getWindow().getDecorView(), "support@mail.example");
		assertTrue(about.getText().toString(), about.getText().toString().endsWith("tel:5550100100"));
		assertEquals("mailto:support@mail.example", about.getUrls()[0].getURL());
	}

	/**
	 * Waits 200 ms so the list is built, then picks row 0, leaving the non-null recognizerIntent
	 * that video playback checks for.
	 */
	private void chooseLanguage()
	{
		tap(view.languageButton);
		waitMs(200);
		tapRow(view.languagePicker.listView, 0);
		assertNotNull(activity.recognizerIntent);
	}

	/** A video file made here, served as the picker's content uri. */
	private Uri serve(String name) throws Exception
	{
		File file = new File(activity.getCacheDir(), name);
		// The content is a short fixed byte array written to the cache directory.
		Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		Uri uri = Uri.parse("content://com.example.media/video/" + name);
		// The resolver answers a query on the uri with a cursor whose moveToFirst succeeds, and
		// opens the file as the uri's stream.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() { @Override public boolean moveToFirst() { return true; } @Override public void close() {} });
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
		return uri;
	}

	/**
	 * Feeds one recognized string to the activity and settles before returning.
	 */
	private void results(String text)
	{
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		shadowOf(activity.speechRecognizer).triggerOnResults(b);
		settle();
	}

	private void clipboard(String text)
	{
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
	}

	/**
	 * Fills the first edit field found, depth first, in the top dialog.
	 */
	private static void type(String text)
	{
		findEdit(topDialog().getWindow().getDecorView()).setText(text);
	}

	/** The browser lists on a worker thread. */
	private static void awaitBrowser()
	{
		// Up to 30 settles; the assert after the loop fails if the browser never shows.
		for(int i = 0; i < 30 && !onScreen("닫기(close)"); i++) settle();
		assertTrue(onScreen("닫기(close)"));
	}

	private static boolean onScreen(String text)
	{
		// Searches every shown dialog, so text in a dialog lying under another still counts.
		for(android.app.Dialog d : shownDialogs()) if(findText(d.getWindow().getDecorView(), text) != null) return true;
		return false;
	}

	/**
	 * Depth first, checking the parent before its children; returns the first TextView whose text
	 * contains part.
	 */
	private static TextView findTextView(View v, String part)
	{
		if(v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				TextView t = findTextView(((ViewGroup) v).getChildAt(i), part);
				if(t != null) return t;
			}
		return null;
	}

	private static EditText findEdit(View v)
	{
		if(v instanceof EditText) return (EditText) v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if(e != null) return e;
			}
		return null;
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
