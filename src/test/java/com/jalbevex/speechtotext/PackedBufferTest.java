/*
 * Exercises PackedBuffer against a real file in a temporary folder. Entries are appended, read
 * back by a second instance over the same file, looked up, and removed by text or by index. dir
 * points into a subfolder that does not exist yet, so the file's folder is made by PackedBuffer
 * itself.
 */
package com.jalbevex.speechtotext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** PackedBuffer on a real file: a 4-byte count, then each entry as a 4-byte length and its bytes. */
public class PackedBufferTest
{
	@Rule public TemporaryFolder temp = new TemporaryFolder();

	private String dir() { return temp.getRoot().getPath() + "/sub/"; }

	@Test
	public void addEntryAppendsEntriesToTheFileAndSkipsDuplicatesWhenAsked() throws Exception
	{
		PackedBuffer buffer = new PackedBuffer(dir(), "buf.bin");
		assertFalse(buffer.hasData());
		// An empty entry is refused with a fail message.
		assertEquals("fail: empty input", buffer.addEntry(""));
		assertTrue(StringUtils.isSuccess(buffer.addEntry("ab")));
		assertTrue(StringUtils.isSuccess(buffer.addEntry("가")));
		// With true, an entry that is already present is skipped and null is returned; without it,
		// the same text is appended again.
		assertNull(buffer.addEntry("ab", true));
		assertTrue(StringUtils.isSuccess(buffer.addEntry("ab")));

		// The count 3, then length 2 with "ab", length 3 with the three bytes for "가", and length
		// 2 with "ab", every length and the count in four bytes, high byte first.
		byte[] expected = {0, 0, 0, 3, 0, 0, 0, 2, 'a', 'b', 0, 0, 0, 3, (byte)0xEA, (byte)0xB0, (byte)0x80, 0, 0, 0, 2, 'a', 'b'};
		assertArrayEquals(expected, Files.readAllBytes(new File(dir() + "buf.bin").toPath()));

		PackedBuffer again = new PackedBuffer(dir(), "buf.bin");
		assertTrue(again.hasData());
		// With a null header, the entries are joined by line breaks and no header line is added.
		assertEquals("ab\n가\nab", again.getEntryMessages(null).toText());
	}

	@Test
	public void entriesAreFoundListedAndRemoved()
	{
		PackedBuffer buffer = new PackedBuffer(dir(), "buf.bin");
		// A buffer with no file yet returns null for entries and messages and false for removal.
		assertNull(buffer.getEntries());
		assertNull(buffer.getEntryMessages("header"));
		assertFalse(buffer.removeEntry("x"));
		for(String text : new String[]{"x", "x", "one", "x", "two", "three"}) buffer.addEntry(text);

		assertTrue(buffer.containsEntry("two"));
		// Only whole entries match.
		assertFalse(buffer.containsEntry("tw"));
		// every match goes, the two next to each other too, and the entries after them stay readable
		assertTrue(buffer.removeEntry("x"));
		assertFalse(buffer.containsEntry("x"));
		assertEquals("header\none\ntwo\nthree", buffer.getEntryMessages("header").toText());

		// After the x entries go, the list is one, two, three; removing index 1 takes two, which
		// leaves index 2 out of range.
		assertTrue(buffer.removeEntry(1));
		assertFalse(buffer.removeEntry(2));
		StringUtils.ItemList<byte[]> entries = buffer.getEntries();
		assertEquals(2, entries.size());
		assertEquals("one", StringUtils.decode(entries.get(0)));
		assertEquals("three", StringUtils.decode(entries.get(1)));

		assertTrue(buffer.removeEntry(0));
		assertTrue(buffer.removeEntry(0));
		// Removing the last entry makes getEntries return null, as it does when there is no file.
		assertNull(buffer.getEntries());

		buffer.addEntry("kept");
		buffer.clear();
		assertFalse(buffer.hasData());
	}
}
