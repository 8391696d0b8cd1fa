/*
 * Drives the app's file browser from the save button. Each test launches the app, writes files
 * under the TXT folder of the app's storage, opens the browser and presses its dialogs by their
 * texts. It then checks the listing and the files on disk. The package-private static helpers at
 * the end read the listing on screen through its adapter and are shared with FileRulesTest by
 * static import. open and list wait for the listing's worker thread, and tapName waits again after
 * each row tap, so a listing is showing before the test goes on.
 */
package com.jalbevex.speechtotext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The file browser, opened from the save menu's "텍스트 파일 저장소 열기" on files made in TXT/. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FileBrowserTest extends AppTestBase
{
	@Test
	public void browseListsFoldersFirstEntersGoesBackAndCloses() throws Exception
	{
		launch();
		// TXT exists but is empty here, so opening the browser gives a toast instead of a listing.
		txt("").mkdirs();
		tap(view.saveButton);
		press("텍스트 파일 저장소 열기");
		// Gives the toast 300 ms more of clock, plus settling, to appear.
		waitMs(300);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("저장된 데이터가 없습니다"));
		txt("a").mkdirs();
		put("sub/in.txt", "x");
		put("b.txt", "hello");
		// 2000 bytes, shown as 2KB in row 2, while b.txt's 5 bytes are shown in bytes.
		Files.write(txt("A.wav").toPath(), new byte[2000]);
		Files.write(txt("big.jpg").toPath(), new byte[1000000]);
		png("c.png", 20, 10);
		put("v.mp4", "");
		// Two symbolic links to a target that does not exist, so each is neither a file nor a
		// folder.
		for(String link : new String[]{"link1", "link2"}) Files.createSymbolicLink(txt(link).toPath(), txt("gone").toPath());
		open();
		// entries that are neither file nor folder (broken links) follow the files, each once
		List<String> listed = names();
		// The folders a and sub come first, then the files by name, and the two broken links fill
		// rows 7 and 8 in either order.
		assertEquals("[a, sub, A.wav, b.txt, big.jpg, c.png, v.mp4]", listed.subList(0, 7).toString());
		assertEquals(new HashSet<>(Arrays.asList("link1", "link2")), new HashSet<>(listed.subList(7, 9)));
		assertEquals("파일 타입: txt| 파일 용량: 5 bytes", cell(3, R.id.filetype) + "|" + cell(3, R.id.filesize));
		assertEquals(" 파일 용량: 2KB", cell(2, R.id.filesize));
		// Folders get the folder icon. big.jpg in row 4 gets the plain image icon, while the rows
		// for A.wav, b.txt, c.png and v.mp4 (2, 3, 5, 6) carry bitmaps.
		assertEquals(R.drawable.folder_small, shadowOf(icon(0).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_image, shadowOf(icon(4).getDrawable()).getCreatedFromResId());
		for(int i : new int[]{2, 3, 5, 6}) assertNotNull(bitmap(i));

		tapName("sub");
		// A subfolder's listing has ".." both at the top and at the end.
		assertEquals("[.., in.txt, ..]", names().toString());
		tapName("..");
		assertEquals(listed, names());
		// Coming back selects the row of the folder just left, sub at position 1.
		assertEquals(1, list().getSelectedItemPosition());
		press("닫기(close)");
		assertFalse(dialogText().contains("메뉴(menu)"));

	}

	@Test
	public void menuTogglesThumbnailsMakesFoldersAndSortsBySize() throws Exception
	{
		launch();
		put("a.txt", "123456789");
		put("d/x.txt", "1");
		png("p.png", 20, 10);
		put("z.txt", "1");
		open();
		// Row 2 is p.png, after the folder d and a.txt, and it has a thumbnail while the option is
		// on.
		assertNotNull(bitmap(2));
		menu("파일 탐색 시 이미지 썸네일 표시\n(해제 시 탐색 속도 상승)");
		press("닫기(close)");
		// With thumbnails toggled off, the same row has no bitmap once the menu is closed.
		assertNull(bitmap(2));

		newFolder("new");
		assertTrue(txt("new").isDirectory());
		// The new folder sorts among the folders, ahead of the files.
		assertEquals("[d, new, a.txt, p.png, z.txt]", names().toString());
		newFolder("new");
		assertEquals("실패: 이미 있는 폴더입니다(new)", ShadowToast.getTextOfLatestToast());
		// An empty name falls back to a default folder name; a second empty name gets " - Copy"
		// added because the first already exists.
		newFolder("");
		newFolder("");
		assertTrue(txt("직박구리").isDirectory() && txt("직박구리 - Copy").isDirectory());

		menu("파일 용량순(By file size)");
		press("닫기(close)");
		tapName("d");
		tapName("..");
		// The size order holds for listings made later: after entering d and coming back, z.txt (1
		// byte) comes before a.txt (9 bytes).
		assertTrue(names().indexOf("z.txt") < names().indexOf("a.txt"));
	}

	@Test
	public void selectedEntriesAreCopiedMovedPastedAndDeleted() throws Exception
	{
		launch();
		put("d/one.txt", "1");
		put("d/sub/two.txt", "22");
		put("dst/f.txt", "old");
		put("f.txt", "new");
		put("g.txt", "g");
		open();
		// Copying f.txt into dst, where an f.txt already exists, gives the copy that name and
		// renames the old file with " - 원본" before its extension. The folder d is copied with its
		// subfolders and stays where it was.
		select("복 사(Copy)", "d", "f.txt");
		pasteIn("dst");
		assertEquals("new", read("dst/f.txt"));
		assertEquals("old", read("dst/f - 원본.txt"));
		assertEquals("22", read("dst/d/sub/two.txt"));
		assertEquals("22", read("d/sub/two.txt"));
		// The result dialog lists the rename and offers to delete the renamed file, which goes
		// only once the confirmation is ticked and delete is pressed.
		assertTrue(dialogText(), dialogText().contains("f.txt → f - 원본.txt"));
		press("기존 파일 삭제\n(Delete existing file)");
		press("삭제 결정\n(Confirm Delete)");
		press("삭제(delete)");
		assertFalse(txt("dst/f - 원본.txt").exists());
		press("( 닫 기 )");

		// pasteIn left the listing inside dst, so ".." returns to TXT.
		tapName("..");
		select("이 동(Move)", "g.txt");
		pasteIn("dst");
		assertEquals("g", read("dst/g.txt"));
		assertFalse(txt("g.txt").exists());
		press("닫기(close)");

		tapName("..");
		// Select all checks every row of d, dst and f.txt, so the delete dialog counts two
		// folders.
		select("모두 선택\n(Select all)");
		menu("선택 항목 삭제\n(Delete selection)");
		assertTrue(dialogText().contains("* 삭제 대상 폴더 목록: 2개"));
		press("취소(cancel)");
		menu("모두 선택 해제\n(Deselect all)");
		select("선택 항목 삭제\n(Delete selection)", "d");
		// With d alone checked: one folder holding two files, one.txt and sub/two.txt.
		assertTrue(dialogText(), dialogText().contains("* 삭제 대상 폴더: 1개\n/d/ 파일 수: 2개\n\n* 삭제 예정 총 파일 수: 2개"));
		press("삭제(delete)");
		press("삭제 결정\n(Confirm deletion)");
		press("삭제(delete)");
		assertFalse(txt("d").exists());
		assertEquals("[dst, f.txt]", names().toString());
	}

	@Test
	public void fileDialogShowsEditsCopiesRenamesDeletesAndPlays() throws Exception
	{
		launch();
		put("note.txt", "hello world");
		png("pic.png", 20, 10);
		Files.write(txt("s.wav").toPath(), new byte[100]);
		put("x.txt", "x");
		open();
		tapName("note.txt");
		// note.txt holds "hello world", 11 bytes.
		assertTrue(dialogText().startsWith("선택한 파일:\nnote.txt\n\n파일 크기:\n11 bytes"));
		press("파일 내용 보기\n(View file contents)");
		assertTrue(dialogText().startsWith("글자 수: 11"));
		TextView content = (TextView) findText(top(), "hello world");
		float size = content.getTextSize();
		// The seek bar resizes the content text, so its size must move from where it started.
		find(top(), SeekBar.class).setProgress(90);
		assertNotEquals(size, content.getTextSize(), 0.01f);
		// A count of 5 copies the first five characters, "hello", to the clipboard.
		type("5");
		press("복 사");
		press("복사(copy)");
		assertEquals("hello", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		press("텍스트 편집\n(Edit Text)");
		type("changed");
		press("저장(save)");
		// Saving the edited text keeps the old text in "note - 원본.txt" next to the file.
		assertTrue(dialogText().contains("note - 원본.txt\n파일에 보관"));
		assertEquals("changed", read("note.txt"));
		assertEquals("hello world", read("note - 원본.txt"));
		press("닫기(close)");

		tapName("x.txt");
		// The name is typed without an extension and the file becomes memo.txt, keeping its .txt.
		type("memo");
		press("파일 이름 변경\n(Rename File)");
		assertEquals("x", read("memo.txt"));
		tapName("memo.txt");
		press("파일 삭제\n(Delete file)");
		// Ticking the confirmation before pressing delete is what lets the file go.
		press("삭제 결정\n(Confirm deletion)");
		press("파일삭제(delete file)");
		assertFalse(txt("memo.txt").exists());

		tapName("pic.png");
		assertTrue(dialogText().contains("이미지 해상도: 20x10") && find(top(), ImageView.class) != null);
		press("이미지 크게 보기\n(View larger image)");
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals("image/*", shown.getType());
		assertArrayEquals(Files.readAllBytes(txt("pic.png").toPath()), activity.getContentResolver().openInputStream(shown.getData()).readAllBytes());
		press("외부 저장소로 복사\n(Copy to external storage)");
		Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		File out = new File(activity.getCacheDir(), "out.png");
		// The create-document request is answered with a file URI in the cache folder, and the app
		// writes the image there.
		shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		assertArrayEquals(Files.readAllBytes(txt("pic.png").toPath()), Files.readAllBytes(out.toPath()));
		press("닫기(close)");

		MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the player the app makes, and the media info registers
		// s.wav as 1000 ms long, so the player can be prepared and started.
		ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(txt("s.wav").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tapName("s.wav");
		press("음원 재생하기\n(Playing a sound source)");
		assertTrue(player[0].isPlaying());
	}

	// ----- helpers, also used by FileRulesTest

	void open()
	{
		tap(view.saveButton);
		press("텍스트 파일 저장소 열기");
		list();
	}

	static void menu(String button) { press("메뉴(menu)"); press(button); }

	static void newFolder(String name)
	{
		menu("새로운 폴더 생성\n(Create a new folder)");
		type(name);
		press("만들기(create)");
	}

	/** Checks the names in the listing shown, then presses the menu's button. */
	static void select(String button, String... names)
	{
		press("파일 선택\n(Select File)");
		// Each row is found by its name's index in the listing, and its selector view is clicked
		// directly.
		for(String n : names) row(names().indexOf(n)).findViewById(R.id.selector).performClick();
		menu(button);
	}

	/** Pastes into the folder of the listing (null: the one shown) and waits for the result. */
	static void pasteIn(String folder)
	{
		if(folder != null) tapName(folder);
		menu("붙여넣기");
		// Waits 300 ms of clock, plus settling, for the paste's result dialog.
		waitMs(300);
	}

	static File txt(String name) { return storage("TXT/" + name); }

	static void put(String name, String text) throws Exception
	{
		txt(name).getParentFile().mkdirs();
		Files.write(txt(name).toPath(), text.getBytes("UTF-8"));
	}

	static String read(String name) throws Exception { return new String(Files.readAllBytes(txt(name).toPath()), "UTF-8"); }

	static void png(String name, int w, int h) throws Exception
	{
		try(FileOutputStream out = new FileOutputStream(txt(name))) { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
	}

	/** The listing on screen, waiting for its worker thread to show it. */
	static ListView list()
	{
		// Up to 40 rounds with a settle after each miss, about 12 s of clock, before it gives up
		// and returns null.
		for(int i = 0; i < 40; i++, settle())
			for(Dialog d : shownDialogs())
			{
				ListView l = find(d.getWindow().getDecorView(), ListView.class);
				if(l != null) return l;
			}
		return null;
	}

	static View top() { return topDialog().getWindow().getDecorView(); }

	static <T> T find(View v, Class<T> c)
	{
		if(c.isInstance(v)) return c.cast(v);
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if(t != null) return t;
		}
		return null;
	}

	static List<String> names()
	{
		List<String> n = new ArrayList<>();
		// Each name is the adapter's item cast to String; list() is fetched again on every pass.
		for(int i = 0; i < list().getAdapter().getCount(); i++) n.add((String) list().getAdapter().getItem(i));
		return n;
	}

	/**
	 * A fresh row view made by the adapter rather than the one on screen, so its cells reflect the
	 * adapter's data.
	 */
	static View row(int i) { return list().getAdapter().getView(i, null, list()); }
	static String cell(int i, int id) { return ((TextView) row(i).findViewById(id)).getText().toString(); }
	static ImageView icon(int i) { return (ImageView) row(i).findViewById(R.id.folderimg); }
	static Bitmap bitmap(int i) { return ((BitmapDrawable) icon(i).getDrawable()).getBitmap(); }
	/**
	 * Sets the first EditText found in the topmost dialog.
	 */
	static void type(String text) { find(top(), EditText.class).setText(text); }

	static void tapName(String name)
	{
		tapRow(list(), names().indexOf(name));
		// Waits for a listing again, so the folder just entered or the dialog just opened is on
		// screen before the next step.
		list();
	}
}
