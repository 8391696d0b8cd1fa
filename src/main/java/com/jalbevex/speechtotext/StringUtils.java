/*
 * Gathers the helpers the rest of the app relies on: null-tolerant string tests and formatting,
 * byte-level file reads and writes, and small UI pieces built around Callback. File writes report
 * their result as a status string, either SUCCESS or a message or stack trace. A Callback's items
 * list carries values from a view event to an ActionListener. ItemList is the shared container:
 * removing an item empties its slot instead of shifting the rest, and Cursor walks skip empty
 * slots. Most methods catch their own exceptions, print them, and fall back to null, 0, -1, false
 * or a message, so callers check the result instead of catching.
 */
package com.jalbevex.speechtotext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared helpers: text, file and status-string functions, and the small list, dialog
 * and view types the screens build on.
 */
public class StringUtils
{
	/* the one status string of a file operation that worked; anything else is a message */
	public static final String SUCCESS = "SUCCESS";
	
	public static boolean deviceCheckEnabled = true;
	
	public static boolean isSuccess(String status)
	{
		// Calling equals on the constant makes a null status false instead of throwing.
		return SUCCESS.equals(status);
	}
	
	/* null is an error too */
	public static boolean isError(String status)
	{
		return !isSuccess(status);
	}
	
	public static String getExceptionTraceString(Exception exception)
	{
		try
		{
			StringWriter writer = new StringWriter();
			// The trace is written into a StringWriter so it can be returned as the status text of
			// a failed file operation.
			exception.printStackTrace(new PrintWriter(writer));
			return writer.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// A fixed fallback message is returned when the trace itself cannot be written.
		return "정의되지 않은 오류";
	}
	
	/* prints the exception and shows its message in a fail dialog */
	public static void logException(Exception exception)
	{
		try
		{
			exception.printStackTrace();
			AppUtil app = AppUtil.getInstance();
			app.showFailDialog(app.getErrorMessage(exception));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//////////////////////////////////////// text
	
	public static boolean isEmpty(String text)
	{
		return (text == null || text.length() < 1);
	}
	
	public static boolean isEmpty(String[] array)
	{
		return (array == null || array.length < 1);
	}
	
	public static boolean isNotEmpty(String text)
	{
		return !isEmpty(text);
	}
	
	public static boolean isNotEmpty(String[] array)
	{
		return !isEmpty(array);
	}
	
	/* has at least one character that is not white space */
	public static boolean isValid(String text)
	{
		if(text == null) return false;
		// Example: "  " trims to "" and gives false, while " a " gives true.
		return (text.trim().length() > 0);
	}
	
	/* two nulls are equal */
	public static boolean isEqual(String text1, String text2)
	{
		if(text1 == null) return (text2 == null);
		return text1.equals(text2);
	}
	
	public static boolean isEqualIgnoreCase(String text1, String text2)
	{
		if(text1 == null) return (text2 == null);
		return text1.equalsIgnoreCase(text2);
	}
	
	public static boolean contains(String text, String part)
	{
		if(text == null || part == null) return false;
		return text.contains(part);
	}
	
	/* does part start at offset of text ? */
	public static boolean regionMatches(String text, int offset, String part)
	{
		if(text == null || part == null) return false;
		// Example: regionMatches("abcde", 2, "cd") is true. A negative offset or one past the end
		// gives false through startsWith.
		return text.startsWith(part, offset);
	}
	
	public static boolean isUpperCase(char ch)
	{
		// Only ASCII A to Z count here, so accented letters and other scripts are neither upper
		// case nor letters, whereas toLowerCase below goes through Character and does handle them.
		return ('A' <= ch && ch <= 'Z');
	}
	
	public static boolean isLetter(char ch)
	{
		return (('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z'));
	}
	
	public static boolean isDigit(char ch)
	{
		return ('0' <= ch && ch <= '9');
	}
	
	public static char toLowerCase(char ch)
	{
		return Character.toLowerCase(ch);
	}
	
	public static String trim(String text)
	{
		if(text == null) return null;
		return text.trim();
	}
	
	/* 0 when text is not a number */
	public static int parseInt(String text)
	{
		try
		{
			// Example: " 42 " gives 42. A null text throws inside the try and gives 0, as do "4.2"
			// and any value beyond the int range.
			return Integer.parseInt(text.trim());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return 0;
	}
	
	/* "1234567" gives "1,234,567" */
	public static String formatNumber(String digits)
	{
		if(digits == null) return null;
		
		String sign = "";
		if(digits.startsWith("-"))
		{
			sign = "-";
			digits = digits.substring(1);
		}
		
		StringBuilder builder = new StringBuilder();
		int length = digits.length();
		for(int i = 0;i < length;i++)
		{
			// Example: "1234" has length 4, so at i 1 three digits remain and a comma goes before
			// the 2, giving "1,234". A leading minus was split off above, so "-1234" gives
			// "-1,234". Characters are not checked to be digits.
			if(i > 0 && (length - i) % 3 == 0) builder.append(',');
			builder.append(digits.charAt(i));
		}
		
		return sign + builder.toString();
	}
	
	public static String[] splitLines(String text)
	{
		if(text == null) return null;
		// String.split drops trailing empty strings, so a trailing newline adds no empty last
		// element. A "\r" stays at the end of its line.
		return text.split("\n");
	}
	
	/* one name a line, nulls left out */
	public static String joinNames(String[] names)
	{
		if(names == null) return null;
		
		StringBuilder builder = new StringBuilder();
		for(int i = 0;i < names.length;i++)
		{
			if(names[i] == null) continue;
			// The separator goes only between names actually written, so skipped nulls leave no
			// blank lines.
			if(builder.length() > 0) builder.append('\n');
			builder.append(names[i]);
		}
		
		return builder.toString();
	}
	
	/* the array without its null slots */
	public static String[] normalizeArray(String[] array)
	{
		if(array == null) return null;
		
		// Two passes, first counting and then copying, make the result exactly sized and keep the
		// original order.
		int count = 0;
		for(int i = 0;i < array.length;i++)
			if(array[i] != null) count++;
		
		String[] result = new String[count];
		count = 0;
		for(int i = 0;i < array.length;i++)
			if(array[i] != null) result[count++] = array[i];
		
		return result;
	}
	
	/**
	 * Returns '<', '>' or '=' for text1 against text2, and 'X' when either is null. Letters that
	 * differ only in case count as equal, and a bracket character ('[' to '`') sorts before an
	 * upper-case letter.
	 */
	public static char compare(String text1, String text2)
	{
		if(text1 != null && text2 != null)
		{
			try
			{
				int length1 = text1.length();
				int length2 = text2.length();
				if(length1 > 0 && length2 > 0)
				{
					int bound = (length1 < length2) ? length1 : length2;
					for(int i = 0;i < bound;i++)
					{
						char char1 = text1.charAt(i);
						char char2 = text2.charAt(i);
						if(char1 == char2) continue;
						
						if(isLetter(char1) && isLetter(char2))
						{
							// Adding 32 turns an ASCII capital into its small letter. So "abc"
							// against "ABD" matches on a and b, and ends as '<' at c against d.
							if(isUpperCase(char1)) char1 += 32;
							if(isUpperCase(char2)) char2 += 32;
						}
						else
						{
							// In ASCII, '[' to '`' lie between the capitals and the small letters.
							// Here they sort before capitals, so "[a" against "Ab" gives '<'.
							// Against a small letter, plain code order applies.
							if('[' <= char1 && char1 <= '`')
							{
								if(isUpperCase(char2)) return '<';
							}
							else if('[' <= char2 && char2 <= '`' && isUpperCase(char1)) return '>';
						}
						
						if(char1 > char2) return '>';
						else if(char1 < char2) return '<';
					}
					
					// When all shared characters are equal, the shorter text is the smaller: "ab"
					// against "abc" gives '<'.
					if(length1 > length2) return '>';
					else if(length1 < length2) return '<';
					return '=';
				}
				
				// Reached only when one text is empty. compareTo then puts "" before any other
				// text, and two empty texts give '='.
				int comparison = text1.compareTo(text2);
				if(comparison == 0) return '=';
				else if(comparison > 0) return '>';
				return '<';
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return 'X';
	}
	
	public static String decode(byte[] data)
	{
		if(data == null) return null;
		// The String constructor turns invalid UTF-8 sequences into replacement characters instead
		// of throwing.
		return new String(data, Charset.forName("UTF-8"));
	}
	
	public static String readFileContent(byte[] data, String charsetName)
	{
		try
		{
			if(data == null) return null;
			// An unknown charset name throws UnsupportedEncodingException, which is printed and
			// answered with null.
			return new String(data, charsetName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public static byte[] toBytes(String text)
	{
		if(text == null) return null;
		return text.getBytes(Charset.forName("UTF-8"));
	}
	
	public static String formatNow(String pattern)
	{
		// Locale.US keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
	
	/* a file name from the current time, without an extension */
	public static String defaultFileName()
	{
		// The resolution is one second, so two names made within the same second are equal.
		return formatNow("yyyyMMdd_HHmmss");
	}
	
	/* added to a name that is taken */
	public static String copySuffix()
	{
		return " - Copy";
	}
	
	//////////////////////////////////////// numbers
	
	/* percent (a float) of value: scaleFloat(1000, 1.5f) = 15 */
	public static float scaleFloat(int value, float percent)
	{
		// A value of 0 gives 0. The result stays a float, and each caller casts or rounds it.
		return (value * percent) / 100f;
	}
	
	public static float distance(float a, float b)
	{
		return Math.abs(a - b);
	}
	
	//////////////////////////////////////// names
	
	/* the text after the last dot of the last path segment, null when there is none */
	public static String getExtension(String name)
	{
		if(name == null) return null;
		
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		// Example: "a.b/file" has its last dot before the last slash, so it has no extension.
		// "notes.txt" gives "txt", and "notes." gives "".
		if(dot < 0 || dot < slash) return null;
		
		return name.substring(dot + 1);
	}
	
	/* the name without its extension */
	public static String getBaseName(String name)
	{
		if(name == null) return null;
		
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		// Same dot and slash rule as getExtension: "a.b/file" stays whole, and "notes.txt" gives
		// "notes".
		if(dot < 0 || dot < slash) return name;
		
		return name.substring(0, dot);
	}
	
	public static boolean hasExtension(String path, String extension)
	{
		// Case is ignored, so "A.TXT" matches "txt". A name without an extension matches only a
		// null extension.
		return isEqualIgnoreCase(getExtension(path), extension);
	}
	
	/* no characters that a file name cannot hold */
	public static boolean isValidFileName(String name)
	{
		if(isEmpty(name)) return false;
		
		for(int i = 0;i < name.length();i++)
		{
			char ch = name.charAt(i);
			// Control characters below space and the nine listed characters are refused. A name
			// made only of dots or spaces still passes.
			if(ch < ' ' || "\\/:*?\"<>|".indexOf(ch) >= 0) return false;
		}
		
		return true;
	}
	
	public static String getMimeType(String name)
	{
		String extension = getExtension(name);
		if(extension == null) return null;
		// Lower-casing with Locale.US makes "PDF" and "pdf" look up the same key. An extension the
		// map does not know gives null.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
	}
	
	//////////////////////////////////////// device, views
	
	/* e.g. "Samsung SM-G935S" */
	public static String getDeviceModel()
	{
		String maker = Build.MANUFACTURER;
		String model = Build.MODEL;
		if(model == null) return null;
		if(isEmpty(maker)) return model;
		
		// Only the first letter of the maker is raised, so "samsung" becomes "Samsung".
		maker = Character.toUpperCase(maker.charAt(0)) + maker.substring(1);
		return maker + " " + model;
	}
	
	public static boolean isRuntimePermissionSupported()
	{
		// Runtime permissions start at API level 23 (M); older versions grant permissions at
		// install.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}
	
	public static String textOf(TextView view)
	{
		if(view == null) return null;
		CharSequence text = view.getText();
		if(text == null) return null;
		return text.toString();
	}
	
	public static void setText(TextView view, String text)
	{
		if(view != null) view.setText(text);
	}
	
	public static void selectAll(EditText edit)
	{
		if(edit != null) edit.selectAll();
	}
	
	/* fits bitmap into maxWidth x maxHeight, keeping its shape */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight)
	{
		try
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Example: 400 x 200 fitted into 100 x 100 gives a ratio of min(0.25, 0.5) = 0.25, so
			// the result is 100 x 50. A bitmap smaller than the box is scaled up.
			float ratio = Math.min((float)maxWidth / width, (float)maxHeight / height);
			int newWidth = Math.round(width * ratio);
			int newHeight = Math.round(height * ratio);
			return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	//////////////////////////////////////// files
	
	public static boolean fileExists(String path)
	{
		if(path == null) return false;
		return new File(path).exists();
	}
	
	/* no file, or an empty one */
	public static boolean isEmptyData(String path)
	{
		if(path == null) return true;
		File file = new File(path);
		// A directory also counts as no data, because isFile is false for it.
		return (!file.isFile() || file.length() < 1);
	}
	
	/* 0 for a missing file, -1 when the size cannot be read */
	public static long getFileSize(String path)
	{
		try
		{
			// File.length gives 0 for a missing file. -1 comes only from an exception, such as a
			// null path.
			return new File(path).length();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return -1;
	}
	
	public static boolean deletePath(String path)
	{
		try
		{
			// delete returns false for a non-empty folder. A null path throws and also gives
			// false.
			return new File(path).delete();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/* 4 bytes at offset, -1 when they cannot be read */
	public static int readInt(String path, long offset)
	{
		byte[] data = readAllBytes(path, offset, 4);
		if(data == null) return -1;
		
		// Big-endian: the bytes 00 00 01 02 give 258.
		return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
	}
	
	/* 1 byte at offset, -1 when it cannot be read */
	public static byte readByte(String path, long offset)
	{
		byte[] data = readAllBytes(path, offset, 1);
		return (data != null) ? data[0] : -1;
	}
	
	/* length bytes from offset; length 0 reads to the end. null when they cannot all be read */
	public static byte[] readAllBytes(String path, long offset, int length)
	{
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(path, "r");
			// Example: a 100-byte file with offset 40 reads the last 60 bytes. An offset past the
			// end gives a negative size, which throws and gives null.
			if(length == 0) length = (int)(file.length() - offset);
			
			byte[] data = new byte[length];
			file.seek(offset);
			// readFully throws when the file ends early, so a short file gives null instead of a
			// partly filled array.
			file.readFully(data);
			return data;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try { if(file != null) file.close(); } catch(Exception ex) { ex.printStackTrace(); }
		}
		
		return null;
	}
	
	/**
	 * Writes data into dir + name at offset, making a missing folder. replace empties the file
	 * first; otherwise the bytes around the written ones are kept.
	 */
	public static String writeFile(boolean replace, byte[] data, String dir, String name, long offset)
	{
		RandomAccessFile file = null;
		try
		{
			if(data == null) return "fail: no data";
			
			File folder = new File(dir);
			if(!folder.exists()) folder.mkdirs();
			
			// dir and name are joined as they are, so dir must end with a separator. mkdirs above
			// used dir alone.
			file = new RandomAccessFile(dir + name, "rw");
			// Without replace, the file keeps its length, or grows when the write reaches past its
			// end.
			if(replace) file.setLength(0);
			file.seek(offset);
			file.write(data);
			return SUCCESS;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return getExceptionTraceString(ex);
		}
		finally
		{
			try { if(file != null) file.close(); } catch(Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/* 4 bytes at offset of dir + name, the rest of the file kept */
	public static String writeInt(int value, String dir, String name, long offset)
	{
		// Big-endian, matching readInt: 258 becomes 00 00 01 02.
		byte[] data = new byte[] { (byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value };
		return writeFile(false, data, dir, name, offset);
	}
	
	/* 1 byte at offset of dir + name, the rest of the file kept */
	public static String writeByte(byte value, String dir, String name, long offset)
	{
		return writeFile(false, new byte[] { value }, dir, name, offset);
	}
	
	/* cuts length bytes at offset out of the file; the bytes after them move up */
	public static String removeBytes(String path, int offset, int length)
	{
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(path, "rw");
			long fileLength = file.length();
			
			// Example: a 10-byte file, offset 2 and length 3. The 5 bytes from index 5 are read
			// and written back at index 2, and the file is cut to 7 bytes. A range past the end
			// gives a negative size, which throws and is answered with the trace.
			byte[] rest = new byte[(int)(fileLength - offset - length)];
			file.seek(offset + (long)length);
			file.readFully(rest);
			file.seek(offset);
			file.write(rest);
			file.setLength(fileLength - length);
			return SUCCESS;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return getExceptionTraceString(ex);
		}
		finally
		{
			try { if(file != null) file.close(); } catch(Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/* copies srcPath to dstPath; an existing dstPath is overwritten only with replace */
	public static String copyFile(String srcPath, String dstPath, boolean replace)
	{
		FileInputStream input = null;
		FileOutputStream output = null;
		try
		{
			File source = new File(srcPath);
			File target = new File(dstPath);
			// The checks run in this order: a missing source first, then an existing target
			// without replace. That second check answers "ALREADY EXIST" even when both paths name
			// the same file.
			if(!source.isFile()) return "NO SOURCE FILE: " + srcPath;
			if(target.exists() && !replace) return "ALREADY EXIST";
			// Copying a file onto itself would empty it before it is read.
			if(source.getCanonicalPath().equals(target.getCanonicalPath())) return SUCCESS;
			
			File folder = target.getParentFile();
			// Parent folders are made only when missing. getParentFile is null for a bare name,
			// which skips this step.
			if(folder != null && !folder.exists()) folder.mkdirs();
			
			input = new FileInputStream(source);
			// FileOutputStream empties an existing target before the copy writes into it.
			output = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			while((count = input.read(buffer)) > 0) output.write(buffer, 0, count);
			return SUCCESS;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return getExceptionTraceString(ex);
		}
		finally
		{
			try { if(input != null) input.close(); } catch(Exception ex) { ex.printStackTrace(); }
			try { if(output != null) output.close(); } catch(Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/**
	 * Ends a copy of dir + name made at copyPath: the copy must hold as many bytes as the original,
	 * and it takes the original's modified time. The original is left where it is.
	 */
	public static String finishCopy(String copyPath, String dir, String name)
	{
		try
		{
			File copy = new File(copyPath);
			File original = new File(dir + name);
			if(!copy.isFile()) return "COPY FAILED: " + copyPath;
			// A missing original has length 0, so then only an empty copy passes.
			if(copy.length() != original.length()) return "COPY INCOMPLETE: " + copyPath;
			
			copy.setLastModified(original.lastModified());
			return SUCCESS;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return getExceptionTraceString(ex);
		}
	}
	
	/**
	 * Copies srcPath to dir + name, making missing folders and replacing a file there. The source
	 * stays; a move deletes it afterwards. Pasting a file onto itself leaves it as it is.
	 */
	public static String moveEntry(String srcPath, String dir, String name)
	{
		// dir and name are joined as they are, so dir needs a trailing separator.
		return copyFile(srcPath, dir + name, true);
	}
	
	/* renames srcPath to dstPath; answers "ALREADY EXIST" when dstPath exists and keepExisting is set */
	public static String renameEntry(String srcPath, String dstPath, boolean keepExisting)
	{
		try
		{
			File source = new File(srcPath);
			File target = new File(dstPath);
			if(!source.exists()) return "NO SOURCE FILE: " + srcPath;
			if(target.exists())
			{
				if(keepExisting) return "ALREADY EXIST";
				// Without keepExisting, an existing target is deleted before the rename.
				target.delete();
			}
			
			// renameTo returns false instead of throwing when the rename cannot be done, for
			// example across file systems.
			if(source.renameTo(target)) return SUCCESS;
			return "RENAME FAILED: " + srcPath;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return getExceptionTraceString(ex);
		}
	}

	/* position of a walk over an ItemList */
	public static class Cursor
	{
		public int index;
	}
	
	/**
	 * A list of slots. An empty slot (null) is skipped by next() and filled again by add(), so
	 * remove() only empties its slot and a walk in progress does not skip an item.
	 */
	public static class ItemList<T>
	{
		/**
		 * Empty slots hold null, and size counts them.
		 */
		ArrayList<T> slots;
		
		public ItemList()
		{
			slots = new ArrayList<T>();
		}
		
		public ItemList(int capacity)
		{
			slots = new ArrayList<T>(capacity);
		}
		
		/* fills the first empty slot, or appends */
		public void add(T item)
		{
			// indexOf(null) finds the first empty slot, so an add after a remove reuses that
			// position. Example: with a, b, c, removing b and adding d puts d in slot 1. Adding
			// null appends an empty slot, or changes nothing when one already exists.
			int index = slots.indexOf(null);
			if(index < 0) slots.add(item);
			else slots.set(index, item);
		}
		
		/* grows the list with empty slots up to index */
		public void set(int index, T item)
		{
			while(slots.size() <= index) slots.add(null);
			// Example: set(3, x) on an empty list makes four slots, three of them empty.
			slots.set(index, item);
		}
		
		/* null past the end */
		public T get(int index)
		{
			// A negative index still throws.
			if(index >= slots.size()) return null;
			return slots.get(index);
		}
		
		public int size()
		{
			return slots.size();
		}
		
		/* the next item from cursor.index on, skipping empty slots; null at the end */
		public T next(Cursor cursor)
		{
			while(cursor.index < slots.size())
			{
				T item = slots.get(cursor.index);
				// The index moves past each slot it reads, so the next call resumes after the
				// returned item. A slot emptied behind the cursor is not seen again, while one
				// filled ahead of it is.
				cursor.index++;
				if(item != null) return item;
			}
			
			return null;
		}
		
		/* empties the slot of item */
		public void remove(T item)
		{
			int index = slots.indexOf(item);
			// Uses equals and only the first match, so of two equal items only the first slot is
			// emptied.
			if(index >= 0) slots.set(index, null);
		}
		
		public void removeAll()
		{
			// Unlike remove, this drops the slots themselves, empty ones too, so size goes to 0
			// and a Cursor in progress finds nothing more.
			slots.clear();
		}
		
		public void clear()
		{
			slots.clear();
		}
		
		/* a copy of all slots; this list is left as it was */
		public ItemList<T> takeAll()
		{
			ItemList<T> copy = new ItemList<T>(slots.size());
			// The copy keeps the empty slots and shares the items themselves.
			copy.slots.addAll(slots);
			return copy;
		}
	}
	
	/* a list of strings (lines) */
	public static class StringList extends ItemList<String>
	{
		public StringList()
		{
			super();
		}
		
		/* starts the list with line */
		public StringList(String line)
		{
			super();
			// A null line still makes one empty slot.
			add(line);
		}
		
		/* only sizes the list */
		public StringList(int capacity)
		{
			super(capacity);
		}
		
		public void addAll(String[] lines)
		{
			for(int i = 0; i < lines.length; i++)
			{
				// lines must not be null. Null entries become empty slots, or fill nothing when
				// one already exists.
				add(lines[i]);
			}
		}
		
		/* sets line index, growing the list */
		public void setLine(int index, String line)
		{
			set(index, line);
		}
		
		public boolean contains(String text)
		{
			for(int i = 0; i < size(); i++)
			{
				String line = get(i);
				// Empty slots are skipped, so contains(null) is always false.
				if(line != null && line.equals(text)) return true;
			}
			
			return false;
		}
		
		/* the lines added, or null when there is none */
		public String[] toArray()
		{
			int count = size();
			if(count < 1) return null;
			
			String[] lines = new String[count];
			for(int i = 0; i < count; i++)
			{
				// Empty slots come back as null entries, so a list of only empty slots still gives
				// an array of its size.
				lines[i] = get(i);
			}
			
			return lines;
		}
		
		/* the lines joined with newlines */
		public String toText()
		{
			return getText(true, false);
		}
		
		/**
		 * All lines joined, by newlines when lineBreaks is true and by spaces otherwise; numbered
		 * puts "1. ", "2. " ... before each line. An empty slot counts as an empty line.
		 */
		public String getText(boolean lineBreaks, boolean numbered)
		{
			StringBuilder builder = new StringBuilder();
			int count = size();
			
			for(int i = 0; i < count; i++)
			{
				if(i > 0)
				{
					if(lineBreaks) builder.append("\n");
					else builder.append(" ");
				}
				
				// Example: "a", an empty slot and "b", joined with spaces and numbered, give "1. a
				// 2.  3. b". The numbers count slots, so an empty slot still takes one.
				if(numbered) builder.append((i + 1) + ". ");
				
				String line = get(i);
				if(line != null) builder.append(line);
			}
			
			return builder.toString();
		}
	}
	
	public interface ActionListener
	{
		public void onTouchEvent(ItemList<Object> args);
	}
	
	public interface ResultCallback
	{
		public void onResult(ItemList<Object> args);
	}
	
	/* a listener with the list of values handed to it */
	public static class Callback
	{
		/**
		 * Filled by the source before notifyListener. It stays null when nothing was set.
		 */
		public ItemList<Object> items;
		public ActionListener listener;
		
		public void notifyListener()
		{
			// The listener receives the list as it is, which may be null.
			if(listener != null) listener.onTouchEvent(items);
		}
		
		public void release()
		{
			// After release, a later notifyListener does nothing.
			items = null;
			listener = null;
		}
	}
	
	/* a file picked by the user; path is its name */
	public static class PickedFile
	{
		public InputStream stream;
		public Uri uri;
		public String path;
		public String mimeType;
	}
	
	/* a button that notifies action when pressed; setup() builds the view */
	public static class ActionButton
	{
		public Callback action;
		public Button view;
		
		Context context;
		String label;
		
		public ActionButton(Context context, String label)
		{
			this.context = context;
			this.label = label;
		}
		
		public void setup()
		{
			try
			{
				view = new ViewFactory(context).createButton(label);
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// action is read at click time, so it may be set after setup
							if(action != null) action.notifyListener();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void setEnabled(boolean enabled)
		{
			// Before setup, view is null and this does nothing.
			if(view != null) view.setEnabled(enabled);
		}
		
		public void release()
		{
			if(action != null)
			{
				action.release();
				action = null;
			}
			
			// The Button is only dropped, not removed from any layout it was added to.
			view = null;
			context = null;
		}
	}
	
	/* an ActionButton whose action keeps dialog in slot 0, built when made */
	public static class DialogActionButton extends ActionButton
	{
		public DialogActionButton(FormDialog dialog, String label, Context context)
		{
			super(context, label);
			
			try
			{
				// setup runs before action exists. That works because the click handler reads
				// action only when the button is pressed.
				setup();
				action = new Callback();
				action.items = new ItemList<Object>();
				// set grows the new list, so the FormDialog sits in slot 0 for the listener.
				action.items.set(0, dialog);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * A list of text rows. showItems shows it in the parent layout; createListView only builds the
	 * ListView, detached, for the caller to place. A tapped row index goes to slot 0 of
	 * itemClickListener. rowRenderer, when set, is notified for every row drawn with 0 the index, 1
	 * the row view and 2 the parent.
	 */
	public static class ListContainer
	{
		public Callback itemClickListener;
		public Callback rowRenderer;
		public ResultCallback closeCallback;
		public ListView listView;
		public ViewGroup container;
		public boolean hidden;
		
		ViewGroup parent;
		Sprites.Marker anchor;
		Context context;
		LinearLayout layout;
		int width, height;
		int rowLayout;
		ArrayList<String> rows;
		BaseAdapter adapter;
		
		public ListContainer(ViewGroup parent, Sprites.Marker anchor, int width, int height)
		{
			this.parent = parent;
			this.anchor = anchor;
			this.width = width;
			this.height = height;
			rows = new ArrayList<String>();
			
			// Without a parent the views are built with the app's context.
			if(parent != null) context = parent.getContext();
			else context = AppUtil.getInstance().context;
		}
		
		/**
		 * rowLayout 0 gives plain text rows; any other layout is inflated as it is and filled by
		 * rowRenderer.
		 */
		public ListView createListView(float x, float y, String[] items, int rowLayout, boolean scrollToEnd)
		{
			try
			{
				this.rowLayout = rowLayout;
				// Rows are replaced on every call, not added to. A null items gives an empty list.
				rows.clear();
				if(items != null)
				{
					for(int i = 0; i < items.length; i++)
					{
						rows.add(items[i]);
					}
				}
				
				listView = new ListView(context);
				listView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				listView.setX(x);
				listView.setY(y);
				
				adapter = new BaseAdapter()
				{
					@Override
					public int getCount()
					{
						return rows.size();
					}
					
					@Override
					public Object getItem(int position)
					{
						return rows.get(position);
					}
					
					@Override
					public long getItemId(int position)
					{
						return position;
					}
					
					@Override
					public View getView(int position, View convertView, ViewGroup parentView)
					{
						View view = convertView;
						
						try
						{
							// A row is inflated only when the ListView offers no recycled view. A
							// recycled row keeps whatever rowRenderer last did to it, so a change
							// made only for some rows stays on the rows recycled from them.
							if(view == null)
							{
								// A custom layout whose root is itself a TextView also gets the
								// row text. Any other root gets its content only through
								// rowRenderer.
								int layoutId = (ListContainer.this.rowLayout != 0) ? ListContainer.this.rowLayout : android.R.layout.simple_list_item_1;
								view = LayoutInflater.from(context).inflate(layoutId, parentView, false);
							}
							
							if(view instanceof TextView) ((TextView)view).setText(rows.get(position));
							
							if(rowRenderer != null)
							{
								if(rowRenderer.items == null) rowRenderer.items = new ItemList<Object>();
								// The same items list is used for every row, and each call
								// overwrites slots 0 to 2.
								rowRenderer.items.set(0, position);
								rowRenderer.items.set(1, view);
								rowRenderer.items.set(2, parentView);
								rowRenderer.notifyListener();
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						return view;
					}
				};
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
					{
						try
						{
							if(itemClickListener != null)
							{
								if(itemClickListener.items == null) itemClickListener.items = new ItemList<Object>();
								// Only slot 0 is overwritten on each tap. Anything the caller put
								// in other slots stays.
								itemClickListener.items.set(0, position);
								itemClickListener.notifyListener();
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
				
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return listView;
		}
		
		/**
		 * Shows the list at x, y in the parent layout, under a close button that calls
		 * closeCallback when closable.
		 */
		public void showItems(float x, float y, String[] items, boolean closable, int rowLayout, boolean scrollToEnd)
		{
			try
			{
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setBackgroundColor(Color.WHITE);
				
				if(closable)
				{
					Button closeButton = new ViewFactory(context).createButton("[ 닫 기 ]");
					closeButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								// closeCallback receives null. Nothing is removed or hidden here.
								if(closeCallback != null) closeCallback.onResult(null);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					});
					layout.addView(closeButton);
				}
				
				// The list fills what the close button leaves of the height.
				layout.addView(createListView(0f, 0f, items, rowLayout, scrollToEnd), new LinearLayout.LayoutParams(width, 0, 1f));
				layout.setX(x);
				layout.setY(y);
				// parent must be set. With a null parent the exception is printed and nothing is
				// shown.
				parent.addView(layout, new ViewGroup.LayoutParams(width, height));
				hidden = false;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public String getItem(int index)
		{
			// Not guarded: a bad index throws IndexOutOfBoundsException to the caller.
			return rows.get(index);
		}
		
		public void addItem(String text, boolean scrollToEnd)
		{
			try
			{
				rows.add(text);
				// adapter and listView come from createListView, which must run first. Without it,
				// the row is still added to rows before the exception is printed.
				adapter.notifyDataSetChanged();
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		/* showItem scrolls to the row set */
		public void setItem(int index, String text, boolean showItem, boolean scrollToEnd)
		{
			try
			{
				rows.set(index, text);
				adapter.notifyDataSetChanged();
				if(showItem) listView.setSelection(index);
				// With both flags set, scrollToEnd wins, because it runs second.
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void removeItem(int index, boolean scrollToEnd)
		{
			try
			{
				rows.remove(index);
				adapter.notifyDataSetChanged();
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		/* the texts of all rows, in order */
		public StringList getItems()
		{
			StringList lines = new StringList(rows.size());
			for(int i = 0; i < rows.size(); i++)
			{
				lines.add(rows.get(i));
			}
			
			return lines;
		}
		
		public void setSelection(int index)
		{
			if(listView != null) listView.setSelection(index);
		}
		
		public void hide()
		{
			// A list built by showItems hides its whole layout, close button included. A list from
			// createListView alone hides only the ListView.
			if(layout != null) layout.setVisibility(View.GONE);
			else if(listView != null) listView.setVisibility(View.GONE);
			hidden = true;
		}
		
		public void show()
		{
			if(layout != null) layout.setVisibility(View.VISIBLE);
			else if(listView != null) listView.setVisibility(View.VISIBLE);
			hidden = false;
		}
		
		/* removes the shown list from its parent and drops the listeners */
		public void release()
		{
			try
			{
				// Only a list shown through showItems is taken out of the parent. A ListView from
				// createListView stays wherever the caller placed it.
				if(parent != null && layout != null) parent.removeView(layout);
				
				if(itemClickListener != null)
				{
					itemClickListener.release();
					itemClickListener = null;
				}
				
				if(rowRenderer != null)
				{
					rowRenderer.release();
					rowRenderer = null;
				}
				
				closeCallback = null;
				layout = null;
				parent = null;
				anchor = null;
				listView = null;
				container = null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/* hands args to callback on the main thread, after a delay */
	public static class DelayedTask
	{
		public ItemList<Object> args;
		public ResultCallback callback;
		
		public void run(long delayMs)
		{
			try
			{
				// Each run posts a new task, so calling it twice calls back twice.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// callback and args are read when the task runs, so changes made after
							// run and before the delay ends still take effect.
							if(callback != null) callback.onResult(args);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}, delayMs);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Notifies its action on the main thread every periodMs, the first time periodMs after
	 * schedule, until stop(). The action itself may call stop() and release().
	 */
	public static class StopTimer
	{
		Handler handler;
		Runnable task;
		Callback action;
		boolean stopped;
		
		public void schedule(final long periodMs, Callback action)
		{
			try
			{
				this.action = action;
				stopped = false;
				handler = new Handler(Looper.getMainLooper());
				task = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// action is read through the field on every tick, so release during a
							// run stops later notifications.
							if(StopTimer.this.action != null) StopTimer.this.action.notifyListener();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						// Re-posting only after the action lets an action that calls stop end the
						// timer at once, since stopped is already true here. The handler check
						// covers release having cleared the field.
						if(!stopped && handler != null) handler.postDelayed(this, periodMs);
					}
				};
				// Example: a periodMs of 1000 gives the first notification one second after
				// schedule, then one every second.
				handler.postDelayed(task, periodMs);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void stop()
		{
			stopped = true;
			// removeCallbacks drops a pending run. A run already in progress finishes, but does
			// not post again.
			if(handler != null && task != null) handler.removeCallbacks(task);
		}
		
		public void release()
		{
			stop();
			
			if(action != null)
			{
				action.release();
				action = null;
			}
			
			task = null;
			handler = null;
		}
	}
	
	/**
	 * A seek bar whose position (0..max) goes to slot 0 of callback on every change. Given a layout
	 * it adds itself to it when made; otherwise build() gives its view to be placed.
	 */
	public static class TextSizeSlider
	{
		public Callback callback;
		
		SeekBar view;
		ViewGroup layout;
		
		public TextSizeSlider(Context context, ViewGroup layout, int width, int height, int max)
		{
			try
			{
				this.layout = layout;
				view = new SeekBar(context);
				// Progress runs from 0 to max, and that value goes to slot 0 of callback.
				view.setMax(max);
				view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						try
						{
							if(callback != null)
							{
								if(callback.items == null) callback.items = new ItemList<Object>();
								// onProgressChanged also fires when setProgress changes the value,
								// and fromUser is not checked, so setProgress notifies the
								// callback too.
								callback.items.set(0, progress);
								callback.notifyListener();
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});
				
				// Without a layout, the caller places the view returned by build, and release
				// leaves that view where it is.
				if(layout != null) layout.addView(view);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public View build()
		{
			return view;
		}
		
		public void setPosition(float x, float y)
		{
			if(view != null)
			{
				view.setX(x);
				view.setY(y);
			}
		}
		
		public float getX()
		{
			if(view != null) return view.getX();
			return 0;
		}
		
		public void setProgress(int progress)
		{
			if(view != null) view.setProgress(progress);
		}
		
		public void show()
		{
			if(view != null) view.setVisibility(View.VISIBLE);
		}
		
		public void hide()
		{
			if(view != null) view.setVisibility(View.GONE);
		}
		
		public void release()
		{
			try
			{
				if(layout != null && view != null) layout.removeView(view);
				
				if(callback != null)
				{
					callback.release();
					callback = null;
				}
				
				layout = null;
				view = null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/* run() notifies action on the calling thread */
	public static class TextLoader implements Runnable
	{
		public Callback action;
		
		@Override
		public void run()
		{
			try
			{
				// Runs on whatever thread calls run, for example a Thread the loader is handed to.
				if(action != null) action.notifyListener();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/* a RadioGroup (view) of labelled buttons; changeListener is notified when the choice changes */
	public static class RadioGroupHelper
	{
		public RadioGroup view;
		public Callback changeListener;
		
		Context context;
		
		public RadioGroupHelper(Context context)
		{
			try
			{
				this.context = context;
				view = new RadioGroup(context);
				view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						try
						{
							// The listener receives items unchanged, without the checked id.
							// getSelectedLabel reads the choice.
							if(changeListener != null) changeListener.notifyListener();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public RadioButton createRadioButton(String label)
		{
			RadioButton button = new ViewFactory(context).createRadioButton(label);
			// Each new button joins this group, so checking one button unchecks the others.
			view.addView(button);
			return button;
		}
		
		/* the label of the checked button, or null when none is checked */
		public String getSelectedLabel()
		{
			int checkedId = view.getCheckedRadioButtonId();
			// NO_ID means no button is checked.
			if(checkedId == View.NO_ID) return null;
			
			RadioButton button = (RadioButton) view.findViewById(checkedId);
			if(button == null) return null;
			
			return button.getText().toString();
		}
	}
	
	/* icons from drawable resources, scaled to a size */
	public static class IconFactory
	{
		public Bitmap createIcon(int resId, int width, int height)
		{
			Bitmap icon = null;
			
			try
			{
				// decodeResource gives null for a resource it cannot decode, and the icon then
				// stays null.
				Bitmap bitmap = BitmapFactory.decodeResource(AppUtil.getInstance().context.getResources(), resId);
				if(bitmap != null) icon = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return icon;
		}
	}
}
