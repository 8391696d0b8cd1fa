/*
 * Checks the file browser's rules for copy, move, delete and rename through the same user steps as
 * FileBrowserTest, using its static helpers for the files under TXT and for pressing and
 * selecting. Each test launches the app, writes a tree, opens the browser with its own open and
 * then asserts on the result dialogs, toasts and file contents.
 */
package com.jalbevex.speechtotext;

import static com.jalbevex.speechtotext.FileBrowserTest.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The browser's rules for copy, move, delete and rename, worked from the app's start. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FileRulesTest extends AppTestBase
{
	/**
	 * A copy of FileBrowserTest.open, which is an instance method and so is not brought in by the
	 * static import.
	 */
	private void open()
	{
		tap(view.saveButton);
		press("텍스트 파일 저장소 열기");
		list();
	}

	@Test
	public void aMoveKeepsEverySourceThatWasNotPasted() throws Exception
	{
		launch();
		put("d/one.txt", "1");
		put("d/sub/two.txt", "2");
		// A plain file named d in t blocks the folder d, so both of d's files fail to copy, and
		// the move keeps them in the source.
		put("t/d", "a file where the folder d would go");
		put("f.txt", "f");
		open();
		select("이 동(Move)", "d");
		pasteIn("t");
		assertTrue(dialogText().contains("복사 실패: 2개"));
		assertEquals("1", read("d/one.txt"));
		assertEquals("2", read("d/sub/two.txt"));
		press("닫기(close)");

		// a file moved into its own folder stays there
		tapName("..");
		select("이 동(Move)", "f.txt");
		// Null pastes into the listing shown, which is the folder f.txt already lies in.
		pasteIn(null);
		assertEquals("f", read("f.txt"));
	}

	@Test
	public void aMoveAfterSelectAllTakesOnlyTheSelectedEntries() throws Exception
	{
		launch();
		put("archive/docs/d.txt", "d");
		put("archive/song.wav", "s");
		put("b.txt", "b");
		txt("box").mkdirs();
		open();
		tapName("archive");
		press("파일 선택\n(Select File)");
		// Select all inside archive, then Move. Going back and pasting into box must take docs and
		// song.wav, but not b.txt from the root.
		menu("모두 선택\n(Select all)");
		menu("이 동(Move)");
		tapName("..");
		pasteIn("box");
		assertEquals("b", read("b.txt"));
		assertEquals("d", read("box/docs/d.txt"));
		assertEquals("s", read("box/song.wav"));
		assertEquals(0, txt("archive").list().length);
	}

	@Test
	public void aFolderMovedIntoItsOwnSubfolderIsRefusedAndBackIntoItsFolderKeepsItsFiles() throws Exception
	{
		launch();
		put("d/one.txt", "1");
		put("d/sub/two.txt", "2");
		open();
		select("이 동(Move)", "d");
		tapName("d");
		// The listing is now inside d, so pasting into sub would put d beneath itself.
		pasteIn("sub");
		assertTrue(dialogText().contains("원본의 하위 폴더로 이동할 수 없습니다"));
		assertEquals("1", read("d/one.txt"));
		press("( 확 인 )");
		// back at the root, reached through ".." (its path now without the trailing slash)
		tapName("..");
		tapName("..");
		// Two ".." steps from sub reach the root; pasting there names the moved folder "d - Copy"
		// because d already exists.
		pasteIn(null);
		assertEquals("1", read("d - Copy/one.txt"));
		assertEquals("2", read("d - Copy/sub/two.txt"));
	}

	@Test
	public void aCopyIntoItsOwnFolderMakesNumberedNames() throws Exception
	{
		launch();
		put("d/one.txt", "1");
		put("f.txt", "f");
		open();
		for(int i = 0; i < 2; i++)
		{
			select("복 사(Copy)", "d", "f.txt");
			pasteIn(null);
			press("닫기(close)");
		}
		// Each round copies d and f.txt into their own folder: folders take " - Copy" and then " -
		// Copy(2)", files " - 원본" and then " - 원본(2)" before the extension.
		assertEquals("[d, d - Copy, d - Copy(2), f - 원본(2).txt, f - 원본.txt, f.txt]", names().toString());
		assertEquals("f", read("f - 원본(2).txt"));
		assertEquals("1", read("d - Copy(2)/one.txt"));
	}

	@Test
	public void nothingIsDeletedWithoutItsConfirmationTicked() throws Exception
	{
		launch();
		put("d/one.txt", "1");
		put("f.txt", "f");
		put("t/f.txt", "old");
		open();
		select("선택 항목 삭제\n(Delete selection)", "d", "f.txt");
		press("삭제(delete)");
		// Two delete presses without ticking the confirmation cancel the deletion.
		press("삭제(delete)");
		assertTrue(dialogText().contains("삭제 결정을 하지 않아 삭제가 취소되었습니다"));
		press("( 닫 기 )");
		press("취소");
		tapName("f.txt");
		press("파일 삭제\n(Delete file)");
		// The same holds for a single file: deleting without the tick leaves f.txt in place.
		press("파일삭제(delete file)");
		press("( 확 인 )");
		press("닫기(close)");
		select("복 사(Copy)", "f.txt");
		pasteIn("t");
		press("기존 파일 삭제\n(Delete existing file)");
		// The same again for the existing file renamed by a paste, so "t/f - 원본.txt" stays.
		press("삭제(delete)");
		assertEquals("f", read("f.txt"));
		assertEquals("1", read("d/one.txt"));
		assertEquals("old", read("t/f - 원본.txt"));
	}

	@Test
	public void oneCheckedFolderShowsItsSizesAndIsRenamedUnderTheNameRules() throws Exception
	{
		launch();
		put("d/one.txt", "12345");
		put("d/sub/two.txt", "123");
		put("e/x", "");
		open();
		select("폴더 정보 보기\n(View folder information)", "d");
		// d holds one subfolder and two files, 5 + 3 = 8 bytes over 3 entries.
		assertTrue(dialogText(), dialogText().contains("총 폴더 수: 1개\n총 파일 수: 2개\n\n* 전체 항목 수: 3개\n\n* 전체 사이즈: 8 bytes"));
		press("닫기(close)");
		String[][] refused = {{"", "새로운 이름을 입력해 주십시오"}, {"d", "이름이 동일합니다"}, {"a:b", "특수 문자는 입력할 수 없습니다"},
				{"e", "동일한 이름의 폴더가 이미 존재합니다"}, {new String(new char[129]).replace('\0', 'n'), "129자\n이름이 너무 깁니다"}};
		menu("폴더 이름 변경");
		for(String[] r : refused)
		{
			type(r[0]);
			press("변경하기");
			assertTrue(r[1], dialogText().contains(r[1]));
			// Dismissing the message leaves the rename dialog open for the next name.
			press("( 확 인 )");
		}
		type("renamed");
		press("변경하기");
		assertEquals("12345", read("renamed/one.txt"));
		assertFalse(txt("d").exists());
	}

	@Test
	public void aFileRenameAddsNoMissingExtensionAndARenameOrTextCopyRefusesWhatItCannotDo() throws Exception
	{
		launch();
		put("a.txt", "abc");
		put("b.txt", "b");
		put("README", "r");
		put("box/readme2", "old");
		put("d/N", "n");
		put("box/d/N", "old n");
		open();
		tapName("README");
		type("readme2");
		press("파일 이름 변경\n(Rename File)");
		// A name without an extension is taken as typed, with nothing added.
		assertEquals("r", read("readme2"));
		// a pasted name without an extension that clashes gets none either
		for(int i = 0; i < 2; i++)
		{
			select("복 사(Copy)", "readme2", "d");
			pasteIn("box");
			press("닫기(close)");
			tapName("..");
		}
		assertEquals("old", read("box/readme2 - 원본"));
		assertEquals("r", read("box/readme2 - 원본(2)"));
		// Inside the copied folder, the clashing file N in box/d gets "(2)" added rather than " -
		// 원본".
		assertEquals("n", read("box/d/N(2)"));
		tapName("a.txt");
		for(String name : new String[]{"A", "b"})
		{
			type(name);
			press("파일 이름 변경\n(Rename File)");
		}
		// Neither rename takes effect, since a.txt and b.txt are unchanged at the end, and the
		// clash with b.txt shows its message.
		assertTrue(dialogText().contains("이미 같은 이름의 파일이 존재합니다"));
		press("( 확 인 )");
		press("파일 내용 보기\n(View file contents)");
		for(String count : new String[]{"0", "4"})
		{
			type(count);
			press("복 사");
			// A count of 0 and a count above the text's 3 characters are both refused with a
			// toast.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(count.equals("0") ? "복사할 글자 수를 입력해 주세요" : "실패: 텍스트의 전체 글자 수(3)"));
		}
		assertEquals("abc", read("a.txt"));
		assertEquals("b", read("b.txt"));
	}
}
