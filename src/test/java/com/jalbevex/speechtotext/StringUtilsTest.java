/*
 * Checks the StringUtils helpers without the activity: ItemList slot rules and cursor walks,
 * StringList joining, file reads and writes at byte offsets with their status strings,
 * case-folding compare and parseInt, and the main-looper timers. Each test calls the helpers
 * directly. The timer test runs the paused main looper forward in fixed steps to see when
 * callbacks land. The file test works inside a JUnit temporary folder that is made fresh for the
 * test.
 */
package com.jalbevex.speechtotext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: the slot list, status strings, file helpers at offsets, compare, timers. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest
{
	/**
	 * The TXT folder inside it does not exist until the first write.
	 */
	@Rule public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void itemListFillsEmptySlotsWalksWithoutSkippingAndCopies()
	{
		// callers fill slots 1, 2 and then add the form's value, which the listener reads from slot 0
		StringUtils.ItemList<Object> items = new StringUtils.ItemList<Object>();
		items.set(2, "b");
		items.set(1, "a");
		// add takes the lowest empty slot, here 0, since 1 and 2 are already set.
		items.add("value");
		assertEquals("value", items.get(0));
		assertEquals(3, items.size());
		// Reading past the end returns null instead of throwing.
		assertNull(items.get(7));

		// a walk skips empty slots, ends with null, and removing the current item skips nothing
		items.set(5, "c");
		StringUtils.Cursor cursor = new StringUtils.Cursor();
		List<Object> walked = new ArrayList<Object>();
		for(Object item = items.next(cursor); item != null; item = items.next(cursor))
		{
			walked.add(item);
			// Removing the current item mid-walk must not make the cursor skip "b".
			if("a".equals(item)) items.remove(item);
		}
		assertEquals(List.of("value", "a", "b", "c"), walked);

		// takeAll gives a separate list: writing to the copy leaves items as they were.
		StringUtils.ItemList<Object> copy = items.takeAll();
		copy.set(0, "changed");
		assertEquals("value", items.get(0));
		assertEquals("b", items.get(2));

		StringUtils.StringList header = new StringUtils.StringList("header");
		header.add("line");
		// setLine past the end pads with empty lines: index 3 after two lines leaves index 2
		// empty, so a blank line sits before "fourth".
		header.setLine(3, "fourth");
		assertEquals("header\nline\n\nfourth", header.toText());
		StringUtils.StringList sized = new StringUtils.StringList(4);
		// A list made with a capacity but no lines gives null, not an empty array.
		assertNull(sized.toArray());
		sized.add("x");
		sized.add("y");
		assertArrayEquals(new String[]{"x", "y"}, sized.toArray());
	}

	@Test
	public void fileHelpersWriteAtOffsetsMakeFoldersAndKeepFilesOnPaste() throws Exception
	{
		// A null status counts as an error and never as success.
		assertFalse(StringUtils.isSuccess(null));
		assertTrue(StringUtils.isError(null));

		// the first save goes into a folder that does not exist yet
		String dir = temp.getRoot().getPath() + "/TXT/";
		assertTrue(StringUtils.isSuccess(StringUtils.writeFile(false, StringUtils.toBytes("abcdef"), dir, "a.txt", 0)));
		// Writing "XY" at offset 2 overwrites in place, so "abcdef" becomes "abXYef".
		assertTrue(StringUtils.isSuccess(StringUtils.writeFile(false, StringUtils.toBytes("XY"), dir, "a.txt", 2L)));
		assertEquals("abXYef", StringUtils.decode(StringUtils.readAllBytes(dir + "a.txt", 0, 0)));
		// The arguments are offset and length: offset 3, length 2 gives "Ye"; length 0 reads to
		// the end.
		assertEquals("Ye", StringUtils.decode(StringUtils.readAllBytes(dir + "a.txt", 3, 2)));
		// The int replaces "ef" and runs on past the end, so the size becomes 4 + 4 = 8.
		assertTrue(StringUtils.isSuccess(StringUtils.writeInt(-2, dir, "a.txt", 4L)));
		assertEquals(-2, StringUtils.readInt(dir + "a.txt", 4L));
		assertEquals(8, StringUtils.getFileSize(dir + "a.txt"));
		// With true as the first argument the whole file is replaced, leaving only "new".
		assertTrue(StringUtils.isSuccess(StringUtils.writeFile(true, StringUtils.toBytes("new"), dir, "a.txt", 0)));
		assertEquals("new", StringUtils.decode(StringUtils.readAllBytes(dir + "a.txt", 0, 0)));
		// Asking for 5 bytes from offset 1 of a 3-byte file returns null.
		assertNull(StringUtils.readAllBytes(dir + "a.txt", 1, 5));

		// a paste copies, into missing folders too; a paste into the source folder keeps the file
		assertTrue(StringUtils.isSuccess(StringUtils.moveEntry(dir + "a.txt", dir, "a.txt")));
		assertEquals("new", new String(Files.readAllBytes(new File(dir + "a.txt").toPath()), "UTF-8"));
		assertTrue(StringUtils.isSuccess(StringUtils.moveEntry(dir + "a.txt", dir + "x/y/", "b.txt")));
		assertEquals("new", StringUtils.decode(StringUtils.readAllBytes(dir + "x/y/b.txt", 0, 0)));
		assertTrue(StringUtils.fileExists(dir + "a.txt"));

		// Renaming onto an existing target returns this status and leaves the source in place.
		assertEquals("ALREADY EXIST", StringUtils.renameEntry(dir + "a.txt", dir + "x/y/b.txt", true));
		assertTrue(StringUtils.fileExists(dir + "a.txt"));
		assertTrue(StringUtils.isSuccess(StringUtils.renameEntry(dir + "a.txt", dir + "c.txt", true)));
		assertFalse(StringUtils.fileExists(dir + "a.txt"));
		assertTrue(StringUtils.fileExists(dir + "c.txt"));
	}

	@Test
	public void compareFoldsCaseAndParseIntGivesZeroForNonNumbers()
	{
		// compare returns a char: '=', '<' or '>' with case folded, and 'X' for null.
		assertEquals('=', StringUtils.compare("File", "file"));
		assertEquals('>', StringUtils.compare("b", "A"));
		assertEquals('<', StringUtils.compare("ab", "abc"));
		// Both directions agree that '[' sorts before 'A', as it does once letters are folded to
		// lower case.
		assertEquals('<', StringUtils.compare("[x", "Ax"));
		assertEquals('>', StringUtils.compare("Ax", "[x"));
		assertEquals('<', StringUtils.compare("", "a"));
		assertEquals('X', StringUtils.compare(null, "a"));

		// parseInt trims spaces; a non-digit or null gives 0.
		assertEquals(12, StringUtils.parseInt(" 12 "));
		assertEquals(-3, StringUtils.parseInt("-3"));
		assertEquals(0, StringUtils.parseInt("12a"));
		assertEquals(0, StringUtils.parseInt(null));
	}

	@Test
	public void delayedTaskAndStopTimerCallBackOnTheMainThread() throws Exception
	{
		final List<Object> seen = new ArrayList<Object>();
		final StringUtils.DelayedTask task = new StringUtils.DelayedTask();
		task.args = new StringUtils.ItemList<Object>();
		task.callback = new StringUtils.ResultCallback()
		{
			@Override public void onResult(StringUtils.ItemList<Object> args)
			{
				seen.add(args);
				seen.add(Looper.myLooper() == Looper.getMainLooper());
			}
		};
		// run(200) is called on a worker thread, yet the callback has to land on the main looper.
		Thread worker = new Thread(new Runnable() { @Override public void run() { task.run(200); } });
		worker.start();
		worker.join();
		// After 100 ms nothing has run; at 200 ms the callback gets the same args object and runs
		// on the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(seen.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, seen.size());
		assertSame(task.args, seen.get(0));
		assertEquals(true, seen.get(1));

		// repeats every period until its own callback stops it
		final StringUtils.StopTimer timer = new StringUtils.StopTimer();
		final int[] ticks = {0};
		StringUtils.Callback action = new StringUtils.Callback();
		action.listener = new StringUtils.ActionListener()
		{
			@Override public void onTouchEvent(StringUtils.ItemList<Object> args)
			{
				if(++ticks[0] == 3) timer.stop();
			}
		};
		// A 100 ms period gives two ticks in 250 ms; the third tick stops the timer, so a further
		// second adds none.
		timer.schedule(100, action);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(2, ticks[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(3, ticks[0]);
	}
}
