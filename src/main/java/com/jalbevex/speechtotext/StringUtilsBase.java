package com.jalbevex.speechtotext;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// TEMPORARY: the static helpers of StringUtils, moved into StringUtils.java when it is done.
class StringUtilsBase
{
	/* the one status string of a file operation that worked; anything else is a message */
	public static final String SUCCESS = "SUCCESS";
	
	public static boolean deviceCheckEnabled = true;
	
	public static boolean isSuccess(String status)
	{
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
			exception.printStackTrace(new PrintWriter(writer));
			return writer.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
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
		return text.startsWith(part, offset);
	}
	
	public static boolean isUpperCase(char ch)
	{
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
			if(i > 0 && (length - i) % 3 == 0) builder.append(',');
			builder.append(digits.charAt(i));
		}
		
		return sign + builder.toString();
	}
	
	public static String[] splitLines(String text)
	{
		if(text == null) return null;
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
			if(builder.length() > 0) builder.append('\n');
			builder.append(names[i]);
		}
		
		return builder.toString();
	}
	
	/* the array without its null slots */
	public static String[] normalizeArray(String[] array)
	{
		if(array == null) return null;
		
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
							if(isUpperCase(char1)) char1 += 32;
							if(isUpperCase(char2)) char2 += 32;
						}
						else
						{
							if('[' <= char1 && char1 <= '`')
							{
								if(isUpperCase(char2)) return '<';
							}
							else if('[' <= char2 && char2 <= '`' && isUpperCase(char1)) return '>';
						}
						
						if(char1 > char2) return '>';
						else if(char1 < char2) return '<';
					}
					
					if(length1 > length2) return '>';
					else if(length1 < length2) return '<';
					return '=';
				}
				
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
		return new String(data, Charset.forName("UTF-8"));
	}
	
	public static String readFileContent(byte[] data, String charsetName)
	{
		try
		{
			if(data == null) return null;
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
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
	
	/* a file name from the current time, without an extension */
	public static String defaultFileName()
	{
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
		if(dot < 0 || dot < slash) return null;
		
		return name.substring(dot + 1);
	}
	
	/* the name without its extension */
	public static String getBaseName(String name)
	{
		if(name == null) return null;
		
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		if(dot < 0 || dot < slash) return name;
		
		return name.substring(0, dot);
	}
	
	public static boolean hasExtension(String path, String extension)
	{
		return isEqualIgnoreCase(getExtension(path), extension);
	}
	
	/* no characters that a file name cannot hold */
	public static boolean isValidFileName(String name)
	{
		if(isEmpty(name)) return false;
		
		for(int i = 0;i < name.length();i++)
		{
			char ch = name.charAt(i);
			if(ch < ' ' || "\\/:*?\"<>|".indexOf(ch) >= 0) return false;
		}
		
		return true;
	}
	
	public static String getMimeType(String name)
	{
		String extension = getExtension(name);
		if(extension == null) return null;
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
		
		maker = Character.toUpperCase(maker.charAt(0)) + maker.substring(1);
		return maker + " " + model;
	}
	
	public static boolean isRuntimePermissionSupported()
	{
		return (Build.VERSION.SDK_INT >= 23);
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
		return (!file.isFile() || file.length() < 1);
	}
	
	/* -1 when the size cannot be read */
	public static long getFileSize(String path)
	{
		try
		{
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
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(path, "r");
			file.seek(offset);
			return file.readInt();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try { if(file != null) file.close(); } catch(Exception ex) { ex.printStackTrace(); }
		}
		
		return -1;
	}
	
	/* 1 byte at offset, -1 when it cannot be read */
	public static byte readByte(String path, long offset)
	{
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(path, "r");
			file.seek(offset);
			return file.readByte();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try { if(file != null) file.close(); } catch(Exception ex) { ex.printStackTrace(); }
		}
		
		return -1;
	}
	
	/* length bytes from offset; length 0 reads to the end. null when they cannot all be read */
	public static byte[] readAllBytes(String path, long offset, int length)
	{
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(path, "r");
			if(length == 0) length = (int)(file.length() - offset);
			
			byte[] data = new byte[length];
			file.seek(offset);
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
			
			file = new RandomAccessFile(dir + name, "rw");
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
			if(!source.isFile()) return "NO SOURCE FILE: " + srcPath;
			if(target.exists() && !replace) return "ALREADY EXIST";
			// Copying a file onto itself would empty it before it is read.
			if(source.getCanonicalPath().equals(target.getCanonicalPath())) return SUCCESS;
			
			File folder = target.getParentFile();
			if(folder != null && !folder.exists()) folder.mkdirs();
			
			input = new FileInputStream(source);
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
				target.delete();
			}
			
			if(source.renameTo(target)) return SUCCESS;
			return "RENAME FAILED: " + srcPath;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return getExceptionTraceString(ex);
		}
	}
}
