/*
 * Browses the device's directories in dialogs and runs file operations from them. showDirectory
 * lists a directory on a new thread and orders the names with sortItems: directories by name, then
 * files by name or by size, then other entries. It then builds a listing dialog whose menu row,
 * list rows (drawn by rowRenderer) and row clicks all share that listing's fileNames, checkedItems
 * and fileList. In selection mode the menu acts on the checked names: folder info and rename,
 * select or deselect all, delete behind two confirmations, and move or copy. Move and copy only
 * record names in clipboardItems and clipboardSourceDir; the transfer happens when Paste is chosen
 * from another listing's menu. Results of a paste, a text save or a backup deletion are stored in
 * operationResult and shown by the showCallback of the listing that reloadDirectory builds next,
 * so each of these steps sets operationResult before it reloads.
 */
package com.jalbevex.speechtotext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * 파일 브라우저.
 * Browses a directory tree in a FormDialog dialog. Only one listing dialog is open at a time; each
 * navigation releases it and builds a new one through showDirectory.
 */
public class FileBrowser
{
	/**
	 * When non-null, a click on a file row puts the file's full path into items slot 0 and
	 * notifies this callback instead of opening the file detail dialog; items is created on first
	 * use.
	 */
	public StringUtils.Callback fileSelectListener;// 콜백에 따른 리스너 세팅 저장용
	/**
	 * Notified from the menu's thumbnail checkbox with the new showThumbnails value in items slot
	 * 0, after the field itself has been changed.
	 */
	public StringUtils.Callback thumbnailListener;// 콜백에 따른 리스너 세팅 저장용
	/**
	 * Notified when browsing ends: the listing dialog's positive callback, a directory that cannot
	 * be listed, or an empty listing. release then releases and nulls it.
	 */
	public StringUtils.Callback refreshListener;
	/**
	 * One-shot pending result. It is set after a paste, after a text save, or after backup files
	 * are deleted. The next listing's showCallback notifies it, and each of its listeners releases
	 * and nulls it, so it fires once. A new value releases any older one first.
	 */
	private StringUtils.Callback operationResult;
	/**
	 * When non-null, the menu shown outside selection mode and with an empty clipboard offers a
	 * button that puts the current directory into items slot 0 and notifies this callback.
	 */
	public StringUtils.Callback currentLocationListener;
	/**
	 * Host activity used to build every dialog, view and helper and to post work with
	 * runOnUiThread; release sets it to null.
	 */
	private SpeechActivity context;

	/**
	 * The listing dialog currently shown. showDirectory releases the previous one before creating
	 * the next, and the directory click, rename and delete paths release it before reloading.
	 */
	private FormDialog dialog;
	/**
	 * List container of the current listing. Its container field is assigned by rowRenderer each
	 * time a row is drawn, and resetSelection and the select button walk that container's
	 * children.
	 */
	private StringUtils.ListContainer fileList;

	/**
	 * Set only when showDirectory is called with isRoot. While non-null, the listing of this exact
	 * directory gets no ".." rows, and dialog titles and the menu omit the current path.
	 */
	private String rootDir;
	/**
	 * Names shown in the current listing, including the added ".." rows. An index into it matches
	 * the list position and the index into checkedItems.
	 */
	private String[] fileNames;
	/**
	 * Becomes true when the select button is pressed. It decides whether row checkboxes are
	 * visible and which menu the menu button builds; clearSelection sets it back to false.
	 */
	private boolean selectionMode;
	/**
	 * Set when a ".." row is clicked; the next listing's showCallback scrolls to selectedIndex and
	 * then clears it.
	 */
	private boolean restoreSelection;
	/**
	 * Set when the thumbnail checkbox changes; the menu dialog's positive callback then clears it
	 * and reloads the listing so rows are redrawn with the new setting.
	 */
	private boolean needsReload;
	/**
	 * When true, rows for image files under 1000000 bytes decode the file and show a scaled
	 * bitmap; larger images get a fixed icon.
	 */
	private boolean showThumbnails;
	/**
	 * List position of the directory row last opened. Example: opening the row at index 5 and then
	 * clicking ".." in the child makes the parent listing scroll back to position 5.
	 */
	private int selectedIndex;
	/**
	 * One flag per entry of fileNames, recreated for each listing. A row's checkbox click toggles
	 * its flag, and getCheckedNames turns the true flags back into names.
	 */
	private boolean[] checkedItems;
	/**
	 * Created for each listing; it starts disabled and is enabled when selection mode begins. Move
	 * and copy also pass it to resetSelection.
	 */
	private StringUtils.ActionButton cancelItem;

	/**
	 * True when the clipboard was filled by Move, false after Copy. Paste reads it to decide
	 * whether the sources are removed afterwards and resets it to false.
	 */
	private boolean isMoveMode;
	/**
	 * Directory the clipboard names were taken from. Paste resolves every clipboard name against
	 * it and nulls it when the paste finishes.
	 */
	private String clipboardSourceDir;
	/**
	 * Plain names, not paths, stored by Move or Copy. While non-empty, the menu outside selection
	 * mode shows the paste button in place of the sort options and the location button.
	 */
	private String[] clipboardItems;
	/**
	 * Chosen with the menu's radio group and read by sortItems, so it takes effect on the next
	 * listing. It orders files by size ascending; directories are always ordered by name.
	 */
	private boolean sortBySize;
	public StringUtils.Callback restoreListener;
	private StringUtils.Callback rootDirListener;
	
	/**
	 * Only the host is stored; dialogs, lists and listeners are created later by showDirectory and
	 * by callers.
	 */
	public FileBrowser(SpeechActivity host) {
		this.context = host;
	}
	
	/**
	 * Tears down the shared state: clears the selection flags, releases the cancel button, the
	 * list and the listing dialog, and releases three of the listeners. thumbnailListener,
	 * operationResult and the clipboard fields are left as they are. An exception is printed and
	 * the remaining steps are skipped.
	 */
	public void release() {
		try {
			// The host is dropped before the views that were built with it are released.
			this.context = null;
			this.rootDir = null;
			// The flags are cleared in place; the array itself stays until the next listing
			// replaces it.
			if (this.checkedItems != null) {
				for (int i = 0; i < this.checkedItems.length; i += 1) {
					this.checkedItems[i] = false;
				}
			}
			if (this.cancelItem != null) {
				this.cancelItem.release();
				this.cancelItem = null;
			}
			if (this.fileList != null) {
				this.fileList.release();
				this.fileList = null;
			}
			if (this.dialog != null) {
				this.dialog.release();
				this.dialog = null;
			}
			if(refreshListener != null) {
				refreshListener.release();
				refreshListener = null;
			}
			if(fileSelectListener != null) {
				fileSelectListener.release();
				fileSelectListener = null;
			}
			if(currentLocationListener != null) {
				currentLocationListener.release();
				currentLocationListener = null;
			}
			
			this.selectionMode = false;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Adds 32, the ASCII distance between a capital and its small letter, to any char
	 * StringUtils.isUpperCase accepts. Example: 'G' is 71 and becomes 103, which is 'g'. Other
	 * chars are returned unchanged.
	 */
	private char toLower(char c) {
		if (StringUtils.isUpperCase(c) == true) {
			c += 32;
		}
		return c;
	}
	
	/**
	 * compareNames uses this to choose a case-insensitive comparison for a pair of differing
	 * characters.
	 */
	private boolean bothLetters(char char1, char char2) {
		return (StringUtils.isLetter(char1) && StringUtils.isLetter(char2));
	}
	
	/**
	 * Returns a char code rather than an int: '<', '>' or '=', or 'X' for a null name or an
	 * exception. It scans the common prefix, and at the first differing pair it decides with one
	 * of three rules. Two letters that differ only in case do not decide anything, so the scan
	 * goes on. Example: "Ab" against "ab" compares 'a' with 'a' after lowering and then 'b' with
	 * 'b', so the result is '='.
	 */
	private char compareNames(String name1, String name2) {
		if (name1 != null && name2 != null) {
			try {
				boolean noValue = false;
				int name1Length = name1.length();
				int name2Length = name2.length();
				// An empty name skips the scan and falls to String.compareTo below, so "" sorts
				// before any non-empty name and two empty names give '='.
				if (name1Length > 0 && name2Length > 0) {
					// The scan stops at the shorter length so charAt never runs past either name.
					int bound = name1Length;
					if (name1Length >= name2Length) {
						bound = name2Length;
					}
					for (int i = 0; i < bound; i += 1) {
						char char1 = name1.charAt(i);
						char char2 = name2.charAt(i);
						if (char1 != char2) {
							if (this.bothLetters(char1, char2)) {
								char1 = this.toLower(char1);
								char2 = this.toLower(char2);
								if (char1 > char2) {
									return '>';
								}
								else if (char1 < char2) {
									return '<';
								}
							} else {
								// a bracket character sorts before an upper-case letter
								if (this.isBracketChar(char1) == true) {
									// Example: '_' is 95 and 'A' is 65, so a raw compare would put
									// "Ax" first; this rule puts "_x" first. A bracket char
									// against anything that is not upper case falls through to the
									// raw compare.
									if (StringUtils.isUpperCase(char2) == true) {
										return '<';
									}
								}
								else if (this.isBracketChar(char2) == true
										 && StringUtils.isUpperCase(char1) == true) {
									return '>';
								}
								// otherwise compare the raw char values
								if (char1 > char2) {
									// Reached for digits, punctuation, or a letter against a
									// non-letter. Example: '1' is 49 and 'a' is 97, so "1x"
									// against "ax" gives '<' at the next test.
									return '>';
								}
								else if (char1 < char2) {
									return '<';
								}
							}
						}
					}
					// same substring shorter is less-than the longer
					if (name1Length > name2Length) {
						return '>';
					}
					else if (name1Length < name2Length) {
						return '<';
					}
					// probably identical
					return '=';
				} else {
					noValue = true;
				}
				if (noValue == true) {
					// Only reached when at least one name is empty; the sign of compareTo is
					// mapped onto the same char codes.
					int comparison = name1.compareTo(name2);
					if (comparison == 0) {
						return '=';
					}
					else if (comparison > 0) {
						return '>';
					}
					return '<';
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		// 'X' matches neither '<' nor '>', so sortByName leaves such a pair where it is.
		return 'X';
	}
	
	/**
	 * Bubble sort in place with n-1 full passes and no early exit, so n names cost (n-1)²
	 * compareNames calls; 100 names cost 9801. A pair is swapped only on a strict '>' (or '<' when
	 * descending), so names that compare '=' keep their order.
	 */
	private void sortByName(String[] names, boolean descending) {
		if (names == null) {
			return;
		}
		try {
			// Zero or one name is already in order.
			if (names.length < 2) {
				return;
			}
			for (int i = 0; i < (names.length - 1); i += 1) {
				for (int j = 0; j < (names.length - 1); j += 1) {
					boolean ok = false;
					if (descending == true) {
						if (this.compareNames(names[j],names[(j + 1)]) == '<') {
							ok = true;
						}
					} else if (this.compareNames(names[j],names[(j + 1)]) == '>') {
						ok = true;
					}
					if (ok == true) { // swap
						String temp = names[j];
						names[j] = names[(j + 1)];
						names[(j + 1)] = temp;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Same bubble sort as sortByName, keyed on StringUtils.getFileSize(path + name). Names are
	 * appended to path with no separator, so path must already end with "/"; sortItems passes
	 * withTrailingSlash(path). Both sizes are fetched again for every pair, so n names cause about
	 * 2(n-1)² size lookups. Equal sizes keep their order.
	 */
	private void sortByFileSize(String path, String[] names, boolean descending) {
		if (names == null) {
			return;
		}
		try {
			if (names.length < 2) {
				return;
			}
			long fileSize1 = 0;
			long fileSize2 = 0;
			for (int i = 0; i < (names.length - 1); i += 1) {
				for (int j = 0; j < (names.length - 1); j += 1) {
					// Plain concatenation: with path "/a/" and name "b.txt" the size is read from
					// "/a/b.txt".
					fileSize1 = StringUtils.getFileSize(path + names[j]);
					fileSize2 = StringUtils.getFileSize(path + names[(j + 1)]);
					boolean ok = false;
					if (descending == true) {
						if (fileSize1 < fileSize2) {
							ok = true;
						}
					} else if (fileSize1 > fileSize2) {
						ok = true;
					}
					if (ok == true) { // swap
						String temp = names[j];
						names[j] = names[(j + 1)];
						names[(j + 1)] = temp;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	// puts directories first, then files, each group sorted, then any other entries
	private void sortItems(String path, String[] names) {
		// Rewrites names in place without changing its length. Example: ["b.txt", "Docs", "a.txt",
		// "lnk"] with Docs a directory and lnk neither kind gives ["Docs", "a.txt", "b.txt",
		// "lnk"].
		if (names == null) {
			return;
		}
		try {
			// Each entry's File is kept in files so the second pass and the final pass reuse the
			// same objects; every isDirectory and isFile call still queries the file system.
			File[] files = new File[names.length];
			int dirCount = 0;
			int fileCount = 0;
			for (int i = 0; i < names.length; i += 1) {
				File file = new File(path + "/" + names[i]);
				files[i] = file;
				if (file.isDirectory() == true) {
					dirCount += 1;
				}
				else if (file.isFile() == true) {
					fileCount += 1;
				}
			}
			// A group with no members stays null, and the copy steps below skip it.
			String[] dirNames = null;
			if (dirCount > 0) {
				dirNames = new String[dirCount];
			}
			String[] fileNames = null;
			if (fileCount > 0) {
				fileNames = new String[fileCount];
			}
			// The counters are reset and reused as write positions into the group arrays.
			dirCount = 0;
			fileCount = 0;
			File file = null;
			for (int i = 0; i < names.length; i += 1) {
				file = files[i];
				if (file.isDirectory() == true) {
					dirNames[dirCount] = names[i];
					dirCount += 1;
				}
				else if (file.isFile() == true) {
					fileNames[fileCount] = names[i];
					fileCount += 1;
				}
			}
			// Next write position in names. Example: 2 directories, 3 files and 1 other entry fill
			// positions 0-1, 2-4 and 5.
			int listIndex = 0;
			if (dirNames != null) {
				// Directories are ordered by name ascending whatever sortBySize holds.
				sortByName(dirNames, false);
				dirCount = 0;
				for (int i = 0; i < dirNames.length; i += 1) {
					names[listIndex] = dirNames[dirCount];
					listIndex += 1;
					dirCount += 1;
				}
			}
			if (fileNames != null) {
				if (this.sortBySize == true) {
					// sort by file size
					sortByFileSize(this.withTrailingSlash(path), fileNames, false);
				}
				else {
					// sort by name by default
					sortByName(fileNames, false);
				}
				fileCount = 0;
				for (int i = 0; i < fileNames.length; i += 1) {
					names[listIndex] = fileNames[fileCount];
					listIndex += 1;
					fileCount += 1;
				}
			}
			// entries that are neither, such as a broken link, follow the files
			for (int i = 0; i < files.length; i += 1) {
				if (files[i].isDirectory() == false && files[i].isFile() == false) {
					// getName returns the last segment, which for a plain name is the name itself;
					// these entries keep their original relative order.
					names[listIndex] = files[i].getName();
					listIndex += 1;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	
	/**
	 * True for png, jpg, jpeg, webp and gif as judged by StringUtils.hasExtension. Both the row
	 * renderer and the file detail dialog use it, to draw a thumbnail and to decode a preview.
	 */
	public boolean isImageFile(String path) {
		if (StringUtils.hasExtension(path, "png") == true) {
			return true;
		}
		if (StringUtils.hasExtension(path, "jpg") == true) {
			return true;
		}
		if (StringUtils.hasExtension(path, "webp") == true) {
			return true;
		}
		if (StringUtils.hasExtension(path, "gif") == true) {
			return true;
		}
		if (StringUtils.hasExtension(path, "jpeg") == true) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only ogg and wav count; the row renderer shows the music icon for them and the detail dialog
	 * adds the play button.
	 */
	public static boolean isAudioFile(String path) {
		if (StringUtils.hasExtension(path, "ogg") == true) {
			return true;
		}
		if (StringUtils.hasExtension(path, "wav") == true) {
			return true;
		}
		return false;
	}
	
	/**
	 * mp4 or webm; the row renderer uses it only to choose the videotape icon. An exception from
	 * hasExtension gives false.
	 */
	public static boolean isVideoFile(String path) {
		try {
			boolean is = false;
			if (StringUtils.hasExtension(path, "mp4") == true) {
				is = true;
			}
			if (is == false) {
				if (StringUtils.hasExtension(path, "webm") == true) {
					is = true;
				}
			}
			return is;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Formats with decimal units (1000-based) and 3 significant digits, truncating through
	 * RoundingMode.DOWN. Example: 1234567 / 1000000 = 1.234567, truncated to 1.23, gives "1.23MB".
	 * Example: 999999 / 1000 = 999.999 gives "999KB". Sizes below 1000, including zero and
	 * negatives, return null.
	 */
	public static String formatSize(long size) {
		String finalSize = null;
		MathContext mathContext = new MathContext(3,RoundingMode.DOWN);
		// Thresholds are 10^12, 10^9, 10^6 and 10^3 bytes, tested from largest down, so the first
		// match picks the unit.
		if (size >= 1000000000000L) { // TB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000000000000L);
			v = v.divide(v1,mathContext);
			finalSize = v.toString() + "TB";
		}
		else if (size >= 1000000000) { // GB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000000000L);
			v = v.divide(v1,mathContext);
			finalSize = v.toString() + "GB";
		}
		else if (size >= 1000000) { // MB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000000L);
			v = v.divide(v1,mathContext);
			finalSize = v.toString() + "MB";
		}
		else if (size >= 1000) { // KB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000L);
			v = v.divide(v1,mathContext);
			finalSize = v.toString() + "KB";
		}
		return finalSize;
	}
	
	/**
	 * Returns a two-element array and never null. Element 0 is StringUtils.formatNumber applied to
	 * the decimal byte count. Element 1 is the short form from formatSize, or null under 1000
	 * bytes; callers show it in parentheses only when it is present.
	 */
	public static String[] formatSizeParts(long size) {
		return new String[] { StringUtils.formatNumber(String.valueOf(size)), formatSize(size) };
	}
	
	/**
	 * getFileCheckBoxes and the select button use this to read a row's name from its text view.
	 */
	public String getTextOf(TextView view) {
		if (view != null) {
			CharSequence seq = view.getText();
			if (seq != null) {
				return seq.toString();
			}
		}
		return null;
	}
	
	/**
	 * Clears only the state: selection mode and every flag in checkedItems. No view changes here;
	 * resetSelection also updates the visible checkboxes and the cancel button.
	 */
	private void clearSelection() {
		try {
			this.selectionMode = false;
			int i;
			if (this.checkedItems != null) {
				for (i = 0; i < this.checkedItems.length; i += 1) {
					this.checkedItems[i] = false;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Leaves selection mode and unchecks and hides the selector of every row currently attached to
	 * fileList.container, and it disables the given cancel button. Rows drawn later take their
	 * state from rowRenderer, which hides checkboxes while selectionMode is false. If no row has
	 * been drawn yet, the container is null and nothing happens, not even clearSelection.
	 */
	private void resetSelection(StringUtils.ActionButton cancelItem) {
		try {
			if (this.fileList.container != null) {
				this.clearSelection();
				if (cancelItem != null) {
					if (cancelItem.view != null) {
						cancelItem.view.setEnabled(false);
					}
				}
				ViewGroup containerView = this.fileList.container;
				int count = containerView.getChildCount();
				View checkBoxView = null;
				CheckBox checkBox = null;
				for (int i = 0; i < count; i += 1) {
					checkBoxView = containerView.getChildAt(i);
					if (checkBoxView != null) {
						// R.id.selector is the same row checkbox that rowRenderer and the select
						// button handle.
						checkBox = (CheckBox) checkBoxView.findViewById(R.id.selector);
						if (checkBox != null) {
							checkBox.setChecked(false);
							checkBox.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Cuts by length only: the first storagePath.length() characters are dropped whatever they
	 * are. Example: with storagePath "/data" (5 chars), "/data/a/b.txt" becomes "/a/b.txt". A path
	 * no longer than storagePath is returned unchanged. Move failures are stored in this form, and
	 * classifyPaths compares paths in the same form.
	 */
	String stripStoragePath(String folderPath) {
		if (folderPath == null) {
			return folderPath;
		}
		try {
			AppUtil appUtil = AppUtil.getInstance();
			int length = folderPath.length();
			if (length < 1) {
				return folderPath;
			}
			int storageLength = appUtil.storagePath.length();
			if (length > storageLength) {
				folderPath = folderPath.substring(storageLength, length);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return folderPath;
	}
	
	/**
	 * Maps each true flag to the entry of fileNames at the same index, in listing order, so both
	 * arrays must come from the same listing; showDirectory sets them together. Returns null when
	 * nothing is checked.
	 */
	private String[] getCheckedNames() {
		try {
			// Two passes, one to count and one to fill, so the result has exactly one slot per
			// checked entry.
			if (this.checkedItems != null && this.fileNames != null) {
				int count = 0;
				for (int i = 0; i < this.checkedItems.length; i += 1) {
					if (this.checkedItems[i] == true) {
						count += 1;
					}
				}
				if (count > 0) {
					int listCount = 0;
					String[] checkedNames = new String[count];
					for (int i = 0; i < this.checkedItems.length; i += 1) {
						if (this.checkedItems[i] == true) {
							checkedNames[listCount] = this.fileNames[i];
							listCount += 1;
						}
					}
					return checkedNames;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}
	
	// slot 0 holds directories, slot 1 files, slot 2 everything else
	StringUtils.ItemList<String[]> partitionEntries(String path, String[] names) {
		// Returns null for null names, for names that yield no entry in any group, or on an
		// exception. Example: ["a.txt", "docs", ".."] with docs a directory gives slot 0 ["docs"],
		// slot 1 ["a.txt"] and slot 2 null.
		if (names == null) {
			return null;
		}
		StringUtils.ItemList<String[]> result = null;
		try {
			// Each File is built once and reused by the second pass; a ".." entry resolves to a
			// directory but is never counted, so it vanishes from the result.
			File[] fileItems = new File[names.length];
			int dirCount = 0;
			int fileCount = 0;
			int other = 0;
			File file = null;
			for (int i = 0; i < fileItems.length; i += 1) {
				file = new File(path + "/" + names[i]);
				fileItems[i] = file;
				if (file.isFile() == true) {
					fileCount += 1;
					continue;
				}
				if (file.isDirectory() == true) {
					if (StringUtils.isEqual(names[i], "..") == false) {
						dirCount += 1;
					}
					continue;
				}
				other += 1;
			}
			// True when any group has a member; names holding only ".." therefore return null.
			boolean valid = false;
			if (dirCount > 0) {
				valid = true;
			}
			else if (fileCount > 0) {
				valid = true;
			}
			else if (other > 0) {
				valid = true;
			}
			if (valid == true) {
				String[] dirNames = null;
				String[] fileNames = null;
				String[] otherNames = null;
				if (dirCount > 0) {
					dirNames = new String[dirCount];
				}
				if (fileCount > 0) {
					fileNames = new String[fileCount];
				}
				if (other > 0) {
					otherNames = new String[other];
				}
				dirCount = 0;
				fileCount = 0;
				other = 0;
				for (int i = 0; i < fileItems.length; i += 1) {
					file = fileItems[i];
					if (file.isFile() == true) {
						if (fileNames != null) {
							fileNames[fileCount] = names[i];
							fileCount += 1;
						}
						continue;
					}
					if (file.isDirectory() == true) {
						if (dirNames != null) {
							if (StringUtils.isEqual(names[i], "..") == false) {
								dirNames[dirCount] = names[i];
								dirCount += 1;
							}
						}
						continue;
					}
					if (otherNames != null) {
						otherNames[other] = names[i];
						other += 1;
					}
				}
				// Callers cast each slot back to String[]; an empty group is a null slot, never a
				// zero-length array.
				result = new StringUtils.ItemList<String[]>(3);
				result.set(0, dirNames);
				result.set(1, fileNames);
				result.set(2, otherNames);
				return result;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}
	
	// returns the number of files and directories deleted
	private int deleteRecursive(String folderPath) {
		// Depth first: files are deleted, subdirectories recurse, and the folder itself is deleted
		// last; each successful delete adds one. Example: a folder with 2 files and a subfolder
		// holding 1 file returns 1 + 1 + 2 + 1 = 5. Entries that are neither file nor directory
		// are not deleted, so their folder stays.
		int count = 0;
		try {
			if (StringUtils.isNotEmpty(folderPath) == false) {
				return count;
			}
			File f = new File(folderPath);
			if (f.exists() == true) {
				// Children are listed and removed first because File.delete fails on a directory
				// that still has entries.
				String[] names = f.list();
				if (StringUtils.isNotEmpty(names) == true) {
					String childPath = null;
					File child = null;
					for (int i = 0; i < names.length; i += 1) {
						childPath = folderPath + "/" + names[i];
						child = new File(childPath);
						if (child.exists() == true) {
							if (child.isFile() == true) {
								boolean ok = child.delete();
								if (ok == true) {
									count += 1;
								}
							} else if (child.isDirectory() == true) {
								int rm = deleteRecursive(childPath);
								count += rm;
							}
						}
					}
				}
				// Succeeds only if every child was removed above; a failure leaves the folder and
				// adds nothing to the count.
				boolean ok = f.delete();
				if (ok == true) {
					count += 1;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Index of the last char, or -1 when StringUtils.isEmpty holds for str.
	 */
	int lastIndex(String str) {
		if (StringUtils.isEmpty(str) == true) {
			return -1;
		}
		return (str.length() - 1);
	}
	
	/**
	 * Appends "/" unless path already ends with one: "/a" and "/a/" both give "/a/". Paths are
	 * joined with plain concatenation after this, and two directories are compared after passing
	 * both through it. An empty path is returned as is.
	 */
	String withTrailingSlash(String path) {
		if (StringUtils.isEmpty(path) == true) {
			return path;
		}
		int lastIndex = this.lastIndex(path);
		if (lastIndex >= 0) {
			char trailingChar = path.charAt(lastIndex);
			if (trailingChar != '/') {
				path += "/";
			}
		}
		return path;
	}

    /**
     * When dirpath+fname exists, copies that file to a free backup name and returns the backup
     * name. The backup is "<base> - 원본<ext>", or else "<base> - 원본(2)<ext>", "(3)" and so on.
     * Returns null when either argument is empty, when nothing exists under fname, or when the
     * copy fails after a fail dialog. Paste passes sameFolder as bMove; the text editor passes
     * false before writing.
     */
    String makeUniqueName(String dirpath, String fname, boolean bMove) {
        try {
            if(StringUtils.isEmpty(dirpath)) {
                return null;
            } else if(StringUtils.isEmpty(fname)) {
                return null;
            }
            dirpath = withTrailingSlash(dirpath);
            // Only an existing target needs a backup; a free name falls through to return null.
            if(StringUtils.fileExists(dirpath + fname)) {
                // ext carries its dot; a name without an extension keeps none.
                String ext = (StringUtils.getExtension(fname) == null) ? "" : "." + StringUtils.getExtension(fname);
                String uname = StringUtils.getBaseName(fname) + " - 원본";
                // Example: "song.mp3" with "song - 원본.mp3" already present tries "song -
                // 원본(2).mp3", then "(3)".
                if(StringUtils.fileExists(dirpath + uname + ext)) {
                    String varname = null;
                    int i = 2;
                    // The loop ends only through a return: the first candidate that does not exist
                    // is copied to, whatever the result.
                    for(; i > 0; i++) {
                        varname = dirpath + uname + "(" + i + ")" + ext;
                        if(StringUtils.fileExists(varname)) {
                            continue;
                        } else {
                            String copyres;
                            if(bMove) {
                                StringUtils.copyFile(dirpath + fname, varname, true);
                                copyres = StringUtils.finishCopy(varname, dirpath, fname);
                            } else {
                                copyres = StringUtils.copyFile(dirpath + fname, varname, false);
                            }
                            // isSuccess tests the status string returned by the copy helpers; with
                            // bMove the copyFile result is ignored and finishCopy's result
                            // decides.
                            if(StringUtils.isSuccess(copyres)) {
                                return uname + "(" + i + ")" + ext;
                            }
                            AppUtil.getInstance().showFailDialog(copyres);
                            return null;
                        }
                    }
                } else {
                    // The first backup name is free, so no counter is needed.
                    String copyres;
                    if(bMove) {
                        StringUtils.copyFile(dirpath + fname, dirpath + uname + ext, true);
                        copyres = StringUtils.finishCopy(dirpath + uname + ext, dirpath, fname);
                    } else {
                        copyres = StringUtils.copyFile(dirpath + fname, dirpath + uname + ext, false);
                    }
                    if(StringUtils.isSuccess(copyres)) {
                        return uname + ext;
                    } else {
                        AppUtil.getInstance().showFailDialog(copyres);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Callers read null as "no conflict", so a failed copy and a free name look the same to
        // them.
        return null;
    }

    /**
     * Walks path depth first and sorts every entry into one of the three lists of curResult.
     * Regular files are deleted unless protected, while a directory's delete is attempted
     * only after all its children are visited. An empty path returns curResult unchanged, which
     * may be null.
     */
    private DeleteResult classifyPaths(String path, StringUtils.StringList protectedFiles, DeleteResult curResult) {
        try {
            // A null curResult is created here, so the first call can pass null and later calls
            // pass back the returned object.
            if(StringUtils.isEmpty(path)) {
                return curResult;
            } else if(curResult == null) {
                curResult = new DeleteResult();
            }
            File root = new File(path);
            if(root.isDirectory()) {
                String[] names = root.list();
                if(names != null) {
                    // Children are reached through this slashed form, so directories are recorded
                    // with a trailing slash and files without one.
                    path = withTrailingSlash(path);
                    int i = 0;
                    for(; i < names.length; i++) {
                        curResult = classifyPaths(path + names[i], protectedFiles, curResult);
                    }
                }
                // Reached after all children were visited, so it succeeds only when every one was
                // removed. Example: moving "d" holding x and protected y puts x in copiedFiles, y
                // in failedRenames and "d/" in failedMoves.
                if(root.delete()) {
                    if(curResult.copiedFiles == null) {
                        curResult.copiedFiles = new StringUtils.StringList();
                    }
                    curResult.copiedFiles.add(path);
                } else {
                    if(curResult.failedMoves == null) {
                        curResult.failedMoves = new StringUtils.StringList();
                    }
                    curResult.failedMoves.add(path);
                }
            } else if(root.isFile()) {
                // With protectedFiles null every file is deleted. Entries that are neither file
                // nor directory are not recorded in any list.
                if(protectedFiles != null) {
                    // A protected file goes to failedRenames and is kept. protectedFiles holds
                    // paths relative to the storage path, so path is compared the same way.
                    if(protectedFiles.contains(stripStoragePath(path))) {
                        if(curResult.failedRenames == null) {
                            curResult.failedRenames = new StringUtils.StringList();
                        }
                        curResult.failedRenames.add(path);
                    } else {
                        if(StringUtils.deletePath(path)) {
                            if(curResult.copiedFiles == null) {
                                curResult.copiedFiles = new StringUtils.StringList();
                            }
                            curResult.copiedFiles.add(path);
                        } else {
                            if(curResult.failedMoves == null) {
                                curResult.failedMoves = new StringUtils.StringList();
                            }
                            curResult.failedMoves.add(path);
                        }
                    }
                } else {
                    if(StringUtils.deletePath(path)) {
                        if(curResult.copiedFiles == null) {
                            curResult.copiedFiles = new StringUtils.StringList();
                        }
                        curResult.copiedFiles.add(path);
                    } else {
                        if(curResult.failedMoves == null) {
                            curResult.failedMoves = new StringUtils.StringList();
                        }
                        curResult.failedMoves.add(path);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return curResult;
    }

    /**
     * Collects the selector checkbox of each row attached to the ListView whose name is a file or
     * a directory other than "..". Only attached (on-screen) rows are ListView children; entries
     * off screen are covered by checkedItems and rowRenderer. Returns null when no row qualifies
     * or on an exception.
     */
    CheckBox[] getFileCheckBoxes(String cwd, ListView files) {
        if(files == null) {
            return null;
        }
        try {
            if(StringUtils.isEmpty(cwd)) {
                return null;
            }
            int size = 0, i = 0, count = 0;
            cwd = withTrailingSlash(cwd);
            // Each row is expected to be a LinearLayout holding an R.id.upline layout with the
            // filetext and selector views; a different shape ends in the catch and returns null.
            size = files.getChildCount();
            for(; i < size; i++) {
                LinearLayout lay = (LinearLayout)files.getChildAt(i);
                if(lay != null) {
                    lay = (LinearLayout)lay.findViewById(R.id.upline);
                    if(lay != null) {
                        TextView nameView = (TextView)lay.findViewById(R.id.filetext);
                        if(nameView != null) {
                            String fname = getTextOf(nameView);
                            if(StringUtils.isNotEmpty(fname)) {
                                File file = new File(cwd + fname);
                                if(file.isFile()) {
                                    count++;
                                } else if(file.isDirectory()) {
                                    if(!StringUtils.isEqual(fname, "..")) {
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The first pass only counts, so the array can be sized exactly for the second pass.
            if(count < 1) {
                return null;
            }
            CheckBox[] checkBoxes = new CheckBox[count];
            int id = 0;
            for(i = 0; i < size; i++) {
                LinearLayout lay = (LinearLayout)files.getChildAt(i);
                if(lay != null) {
                    lay = (LinearLayout)lay.findViewById(R.id.upline);
                    if(lay != null) {
                        TextView nameView = (TextView)lay.findViewById(R.id.filetext);
                        if(nameView != null) {
                            String fname = getTextOf(nameView);
                            if(StringUtils.isNotEmpty(fname)) {
                                File file = new File(cwd + fname);
                                if(file.isFile()) {
                                    checkBoxes[id++] = (CheckBox)lay.findViewById(R.id.selector);
                                } else if(file.isDirectory()) {
                                    if(!StringUtils.isEqual(fname, "..")) {
                                        checkBoxes[id++] = (CheckBox)lay.findViewById(R.id.selector);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return checkBoxes;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**Return statistical info about a folder(or file)*/
    FolderStats measureFolder(String folName, FolderStats stats) {
        // Adds into the given stats and returns the same object, so several folders can be summed
        // into one instance. Only descendants are counted, not folName itself. Example: a folder
        // holding a.txt (10 bytes) and sub/ with b.txt (5 bytes) adds folderCount 1, fileCount 2
        // and totalSize 15. A name that lists nothing leaves stats unchanged.
        try {
            if(StringUtils.isNotEmpty(folName)) {
                String[] names = (new File(folName)).list();
                if(StringUtils.isNotEmpty(names)) {
                    // Children are joined to the slashed folder path.
                    String folpath = withTrailingSlash(folName);
                    int i = 0;
                    File file;
                    for(; i < names.length; i++) {
                        if(names[i] != null) {
                            file = new File(folpath + names[i]);
                            if(file.isFile()) {
                                // totalSize receives file sizes in bytes. fileCount counts files,
                                // folderCount counts directories, and otherCount counts entries that
                                // are neither.
                                stats.totalSize += file.length();
                                stats.fileCount++;
                            } else if(file.isDirectory()) {
                                stats.folderCount++;
                                // The recursion shares stats, so a subfolder's counts land in the
                                // same totals.
                                stats = measureFolder(folpath + names[i], stats);
                            } else {
                                stats.otherCount++;
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return stats;
    }

    /**
     * Returns the first segment with its slashes. Example: "/a/b" appends '/', then 'a', then '/'
     * and stops, giving "/a/". "a/b" gives "a/" and "abc" gives "abc". Empty input gives null.
     */
    private String firstPathSegment(String path) {
        try {
            if(StringUtils.isEmpty(path)) {
                return null;
            }
            int loop = 0, i = 0;
            char ch;
            StringBuilder sb = new StringBuilder();
            loop = path.length();
            // A leading slash is kept and skipped so the loop stops at the second slash instead of
            // the first.
            ch = path.charAt(0);
            if(ch == '/') {
                sb.append(ch);
                i = 1;
            }
            for(; i < loop; i++) {
                ch = path.charAt(i);
                if(ch == '/') {
                    sb.append(ch);
                    break;
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Names under path, or under "/storage/" when path is empty; null when File.list cannot list
     * the path.
     */
    private String[] listEntries(String path) {
        try {
            if(StringUtils.isEmpty(path)) {
                File file = new File("/storage/");
                return file.list();
            } else {
                File file = new File(path);
                return file.list();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts exactly 9 characters: four that pass isUpperCase or isDigit, then '-', then four
     * more of the same kind, e.g. "AB12-CD34".
     */
    private boolean isValidShortName(String name) {
        // The length check comes first, so charAt below never runs past the end.
        try {
            if(StringUtils.isEmpty(name)) {
                return false;
            }
            int loop = name.length(), i = 0;
            char ch;
            if(loop != 9) {
                return false;
            }
            for(; i < 4; i++) {
                ch = name.charAt(i);
                if(!StringUtils.isUpperCase(ch)) {
                    if(!StringUtils.isDigit(ch)) {
                        return false;
                    }
                }
            }
            // Position 4 must be '-'; the post-increment moves the second loop to position 5.
            // Example: "AB12_CD34" fails at position 4.
            ch = name.charAt(i++);
            if(ch == '-') {
                for(; i < loop; i++) {
                    ch = name.charAt(i);
                    if(!StringUtils.isUpperCase(ch)) {
                        if(!StringUtils.isDigit(ch)) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the names accepted by isValidShortName, in input order; returns null for null input or
     * when nothing matches.
     */
    private String[] filterValidShortNames(String[] names) {
        StringUtils.StringList matches = null;
        if(names != null) {
            try {
                int i = 0;
                for(; i < names.length; i++) {
                    if(names[i] != null) {
                        if(isValidShortName(names[i])) {
                            if(matches == null) {
                                // Created on the first match and sized to the input length, so it
                                // never needs to grow.
                                matches = new StringUtils.StringList(names.length);
                            }
                            matches.add(names[i]);
                        }
                    }
                }
                if(matches != null) {
                    return matches.toArray();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens a viewer for the text file at selectPath. rootPath is the directory reloaded after a
     * successful save, and callerDialog is released only in that case.
     */
    private void showTextEditDialog(final String rootPath, final String selectPath,
                                     final FormDialog callerDialog, final String charsetName) {
        // The viewer holds four views: an edit button, a row with a count field and copy button, a
        // text-size slider, and the selectable text. Edit replaces the viewer with an editor whose
        // save step backs up the original through makeUniqueName, writes the text, reloads
        // rootPath and queues a notice in operationResult.
        try {
            // The whole file is read with readAllBytes(selectPath, 0, 0) and decoded with
            // charsetName; a null result stops here with a fail dialog.
            String content = StringUtils.readFileContent(StringUtils.readAllBytes(selectPath, 0, 0), charsetName);
            if (content == null) {
                AppUtil.getInstance().showFailDialog("파일을 읽지 못했습니다\n(Failed to read the file)\n\n" + selectPath);
                return;
            }

            AppUtil app = AppUtil.getInstance();
            FormDialog mgr = new FormDialog(context);

            ViewFactory factory = new ViewFactory(context);

            View[] vs = new View[4];

            StringUtils.ActionButton itemReplace = new StringUtils.ActionButton(context, "텍스트 편집\n(Edit Text)");
            itemReplace.setup();

            itemReplace.action = new StringUtils.Callback();
            itemReplace.action.items = new StringUtils.ItemList<>();
            // Values travel in items rather than through captured variables; the listener reads
            // slot 0 content, slot 1 the viewer dialog, slot 2 the path and slot 3 the caller
            // dialog.
            itemReplace.action.items.set(0, content);
            itemReplace.action.items.set(1, mgr);
            itemReplace.action.items.set(2, selectPath);
            itemReplace.action.items.set(3, callerDialog);
            itemReplace.action.listener = new StringUtils.ActionListener() {
                @Override
                public void onTouchEvent(StringUtils.ItemList<Object> args) {
                    try {
                        String contentArg = (String) args.get(0);
                        FormDialog mgrArg = (FormDialog) args.get(1);
                        String selectArg = (String) args.get(2);
                        FormDialog callerDialogArg = (FormDialog) args.get(3);

                        // The viewer's FormDialog is released before the editor is given a new
                        // one.
                        if (mgrArg != null) mgrArg.release();
                        mgrArg = new FormDialog(FileBrowser.this.context);
                        ViewFactory factory2 = new ViewFactory(FileBrowser.this.context);
                        View[] views = new View[1];
                        EditText editText = factory2.createEditText(null);
                        editText.setText(contentArg);
                        views[0] = editText;

                        mgrArg.negativeCallback = new StringUtils.Callback();
                        mgrArg.negativeCallback.items = new StringUtils.ItemList<>();
                        // Slot 0 is left free; the listener reads it as the edited text, so it
                        // comes from the dialog when its callback fires.
                        mgrArg.negativeCallback.items.set(1, selectArg);
                        mgrArg.negativeCallback.items.set(2, callerDialogArg);
                        mgrArg.negativeCallback.listener = new StringUtils.ActionListener() {
                            @Override
                            public void onTouchEvent(StringUtils.ItemList<Object> args) {
                                try {
                                    String editedText = (String) args.get(0);
                                    String filePath = (String) args.get(1);
                                    FormDialog callerDialog = (FormDialog) args.get(2);

                                    // splitPath gives the directory with its trailing slash and
                                    // the file name: "/a/b.txt" gives "/a/" and "b.txt".
                                    String[] splited = splitPath(filePath);
                                    // The backup is made before writing, so the previous content
                                    // survives under the returned name.
                                    String backupName = FileBrowser.this.makeUniqueName(splited[0], splited[1], false);
                                    // Writes into the same directory and name that were split
                                    // above.
                                    String msg = StringUtils.writeFile(true, StringUtils.toBytes(editedText), splited[0], splited[1], 0L);
                                    // The message from writeFile is used both as the success
                                    // test and as the text of the failure dialog.
                                    if (StringUtils.isSuccess(msg)) {
                                        // The caller's dialog is released only when the save
                                        // succeeds. On failure it is left untouched.
                                        if (callerDialog != null) callerDialog.release();
                                        // Releasing first means only the latest pending result is
                                        // shown.
                                        if (FileBrowser.this.operationResult != null) FileBrowser.this.operationResult.release();
                                        FileBrowser.this.operationResult = new StringUtils.Callback();
                                        FileBrowser.this.operationResult.items = new StringUtils.ItemList<>();
                                        FileBrowser.this.operationResult.items.set(0, backupName);
                                        // Runs once, from the showCallback of the listing that
                                        // reloadDirectory builds below; it shows the notice with
                                        // the backup name and then releases itself.
                                        FileBrowser.this.operationResult.listener = new StringUtils.ActionListener() {
                                            @Override
                                            public void onTouchEvent(StringUtils.ItemList<Object> args) {
                                                try {
                                                    String backupName = (String) args.get(0);

                                                    FormDialog noticeDialog = new FormDialog(FileBrowser.this.context);
                                                    ViewFactory noticeFactory = new ViewFactory(FileBrowser.this.context);
                                                    View[] noticeViews = new View[1];
                                                    TextView tv = noticeFactory.createTextView(
                                                            "저장하였습니다 !!(saved)\n\n"
                                                                    + "* 기존에 있던 원본 파일은\n" + backupName + "\n파일에 보관하였습니다.");
                                                    noticeViews[0] = tv;
                                                    noticeDialog.showDialog(true, 0, "성공(success)", "닫기(close)", null, null, noticeViews);
                                                } catch (Exception e) { e.printStackTrace(); }
                                                if (FileBrowser.this.operationResult != null) {
                                                    FileBrowser.this.operationResult.release();
                                                    FileBrowser.this.operationResult = null;
                                                }
                                            }
                                        };

                                        // operationResult is assigned before this reload so the
                                        // new listing's showCallback finds it.
                                        FileBrowser.this.reloadDirectory(rootPath);
                                    } else {
                                        AppUtil.getInstance().showFailDialog(2942, msg);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtil.getInstance().showErrorCode(2943, e.getMessage());
                                }
                            }
                        };

                        mgrArg.showDialog(true, 0, null, "닫기(close)", "저장(save)", null, views);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            vs[0] = itemReplace.view;

            LinearLayout layout = new LinearLayout(context);
            // The user types how many leading characters to copy from the file content.
            final EditText editCopyCount = factory.createEditText(" [ 옵션: 복사할 글자 수 ]");
            app.configureInput(editCopyCount);
            layout.addView(editCopyCount);

            final String finalContent = content;

            StringUtils.ActionButton itemCopy = new StringUtils.ActionButton(context, "복 사");
            itemCopy.setup();
            itemCopy.action = new StringUtils.Callback();
            itemCopy.action.items = new StringUtils.ItemList<>();
            itemCopy.action.items.set(0, editCopyCount);
            itemCopy.action.items.set(1, finalContent);
            itemCopy.action.listener = new StringUtils.ActionListener() {
                @Override
                public void onTouchEvent(StringUtils.ItemList<Object> args) {
                    try {
                        EditText editText = (EditText) args.get(0);
                        String txt = (String) args.get(1);

                        // The field text is trimmed before StringUtils.parseInt reads it; any
                        // result of zero or less gives the prompt below.
                        String countStr = StringUtils.textOf(editText);
                        countStr = StringUtils.trim(countStr);
                        int count = StringUtils.parseInt(countStr);

                        // Valid counts run from 1 to the text length. Example: for a text of 10
                        // chars, 4 copies the first 4, 10 copies everything and 11 is refused.
                        if (count <= 0) {
                            AppUtil.getInstance().showMessage("복사할 글자 수를 입력해 주세요\n(Please enter the number of characters to copy)");
                        } else {
                            int txtLen = txt.length();
                            if (count > txtLen) {
                                AppUtil.getInstance().showMessage("실패: 텍스트의 전체 글자 수("
                                        + txtLen + ")보다 낮은 개수를 입력해야 합니다");
                            } else {
                                // substring counts UTF-16 units, the same unit as the length in
                                // the viewer title.
                                String textToCopy = txt.substring(0, count);

                                FormDialog copyDialog = new FormDialog(FileBrowser.this.context);
                                ViewFactory copyFactory = new ViewFactory(FileBrowser.this.context);
                                View[] copyViews = new View[1];
                                TextView tv = copyFactory.createTextView(textToCopy);
                                copyViews[0] = tv;

                                copyDialog.negativeCallback = new StringUtils.Callback();
                                copyDialog.negativeCallback.items = new StringUtils.ItemList<>();
                                // Stored in slot 2; the listener reads only slot 2, so the lower
                                // slots are left for the dialog.
                                copyDialog.negativeCallback.items.set(2, textToCopy);
                                copyDialog.negativeCallback.listener = new StringUtils.ActionListener() {
                                    @Override
                                    public void onTouchEvent(StringUtils.ItemList<Object> args) {
                                        try {
                                            AppUtil app = AppUtil.getInstance();
                                            String v = (String) args.get(2);
                                            if (StringUtils.isNotEmpty(v)) {
                                                // The selected text goes to the system clipboard
                                                // through ClipboardHelper, and a message confirms
                                                // it.
                                                ClipboardHelper cp = new ClipboardHelper(FileBrowser.this.context);
                                                cp.copyToClipboard(v);
                                                app.showMessage("성공: 복사하였습니다\n(Success: Copy Successful)");
                                            } else {
                                                app.showMessage("실패: 복사할 텍스트가 없습니다\n(Fail: No text to copy)");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                copyDialog.showDialog(false, 0, "복사할 텍스트(Text to copy)",
                                        "취소(cancel)", "복사(copy)", null, copyViews);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            layout.addView(itemCopy.view);

            vs[1] = layout;

            // The slider spans 60% of the screen width and 5% of its height with a range of 100.
            StringUtils.TextSizeSlider view = new StringUtils.TextSizeSlider(context, null,
                    app.percentOf(app.screenWidth, 60),
                    app.percentOf(app.screenHeight, 5), 100);

            final TextView tv = factory.createTextView(content);

            // slider position (0..100) sets the text size of the content view
            view.callback = new StringUtils.Callback();
            view.callback.items = new StringUtils.ItemList<>();
            // The text view sits in slot 1; slot 0 is read as the slider position.
            view.callback.items.set(1, tv);
            view.callback.listener = new StringUtils.ActionListener() {
                @Override
                public void onTouchEvent(StringUtils.ItemList<Object> args) {
                    try {
                        int position = (Integer) args.get(0);
                        TextView tv = (TextView) args.get(1);
                        if (tv != null) {
                            AppUtil app = AppUtil.getInstance();
                            float value = position;
                            // Position 0 is raised to 1 so the size passed to scaleFloat is never
                            // zero. After dividing by 10, position 0 gives 0.1, 50 gives 5.0 and
                            // 100 gives 10.0.
                            if (value == 0) value = 1;
                            value /= 10;
                            tv.setTextSize(StringUtils.scaleFloat(app.screenHeight, value));
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
            };

            // Selectable text lets part of the content be copied by hand besides the count-based
            // copy.
            tv.setTextIsSelectable(true);
            vs[2] = view.build();
            vs[3] = tv;

            // The title shows the length in UTF-16 units.
            mgr.showDialog(false, 0, "글자 수: " + content.length(), "닫기(close)", null, null, vs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the soft keyboard for view 300 ms later through StringUtils.DelayedTask. The
     * new-folder dialog calls it from its showCallback, so the keyboard request comes after the
     * dialog has appeared.
     */
    void scheduleTextAction(EditText view) {
        try {
            StringUtils.DelayedTask task = new StringUtils.DelayedTask();
            task.args = new StringUtils.ItemList<>();
            task.args.set(0, view);
            task.callback = new StringUtils.ResultCallback() {
                @Override
                public void onResult(StringUtils.ItemList<Object> args) {
                    try {
                        EditText e = (EditText) args.get(0);
                        FileBrowser.this.context.showKeyboard(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The delay in milliseconds before showKeyboard runs.
            task.run(300L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns baseName if selectPath+baseName is free, else the first free numbered form. With
     * addParen that is "<name>(2)<ext>", "(3)", and so on; without it, "<name>2<ext>". Example:
     * with "a.txt" and "a(2).txt" present and addParen true, the result is "a(3).txt". selectPath
     * must end with a separator. Empty arguments return baseName unchanged.
     */
    String uniqueFileName(String selectPath, String baseName, boolean addParen) {
        String ret = baseName;

        try {
            if (StringUtils.isEmpty(selectPath)) return ret;
            if (StringUtils.isEmpty(baseName)) return ret;

            int num = 2;
            String ext = null;

            // Each candidate is rebuilt from baseName, so numbers never stack as in "a(2)(3).txt".
            while (StringUtils.fileExists(selectPath + ret)) {
                // The extension, with its dot, is computed on the first collision; a name without
                // one gets "".
                if (ext == null) ext = (StringUtils.getExtension(baseName) == null) ? "" : "." + StringUtils.getExtension(baseName);
                String name = StringUtils.getBaseName(baseName);
                if (addParen) {
                    ret = name + "(" + num + ")" + ext;
                } else {
                    ret = name + num + ext;
                }
                num++;
            }

        } catch (Exception e) { e.printStackTrace(); }

        return ret;
    }

    /**
     * Wraps args.get so an exception is printed and reads as null.
     */
    Object getArgOrNull(StringUtils.ItemList<Object> args, int idx) {
        if (args != null) {
            try { return args.get(idx); } catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }

    /**
     * Returns the last segment, ignoring one trailing slash. Examples: "/a/b.txt" gives "b.txt",
     * "/a/dir/" gives "dir", "name" gives "name" and "/" gives "". Null or empty input gives null.
     */
    static String getFileName(String path) throws Exception {
        if (path == null) return null;
        int pathLen = path.length();
        if (pathLen < 1) return null;

        int lastIdx = pathLen - 1;
        int lastSlashIdx = lastIdx;
        if (path.charAt(lastIdx) == '/') lastSlashIdx--;

        int x = -1;
        int foundSlashIdx = lastSlashIdx;

        /** find x of first slash from right */
        while (foundSlashIdx >= 0) {
            if (path.charAt(foundSlashIdx) == '/') {
                x = foundSlashIdx + 1;
                break;
            }
            --foundSlashIdx;
        }
        // No slash found means the segment starts at index 0.
        if (x < 0) x = 0;

        StringBuilder sb = new StringBuilder();
        for (int i = x; i <= lastSlashIdx; i++) {
            char ch = path.charAt(i);
            if (ch == '/') break;
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Same scan as getFileName, but returns both parts: everything up to and including the last
     * separator, and the last segment. Examples: "/a/b.txt" gives ["/a/", "b.txt"], "/a/dir/"
     * gives ["/a/", "dir"] and "file" gives ["", "file"]. Null or empty input gives null.
     */
    private String[] splitPath(String path) throws Exception {
        if (path == null) return null;
        int pathLen = path.length();
        if (pathLen < 1) return null;

        int lastIdx = pathLen - 1;
        int lastSlashIdx = lastIdx;
        if (path.charAt(lastIdx) == '/') lastSlashIdx--;

        int x = -1;
        int foundSlashIdx = lastSlashIdx;

        while (foundSlashIdx >= 0) {
            if (path.charAt(foundSlashIdx) == '/') {
                x = foundSlashIdx + 1;
                break;
            }
            --foundSlashIdx;
        }
        if (x < 0) x = 0;

        StringBuilder sb = new StringBuilder();
        for (int i = x; i <= lastSlashIdx; i++) {
            char ch = path.charAt(i);
            if (ch == '/') break;
            sb.append(ch);
        }

        String[] ret = new String[2];
        // Part 0 keeps the slash at x-1, so a name can be appended to it directly.
        ret[0] = path.substring(0, x);
        ret[1] = sb.toString();

        return ret;
    }

    /**
     * Creates a sibling directory named after selectPath and returns its name, not its path; null
     * when selectPath is empty or not a directory. Example: for "/s/d" it creates "/s/d - Copy",
     * and when that exists "/s/d - Copy(2)", then "(3)".
     */
    private String createCopyDirectory(String selectPath) {
        String ret = null;
        try {
            if (StringUtils.isNotEmpty(selectPath) && new File(selectPath).isDirectory()) {
                String[] pair = splitPath(selectPath);
                String rootPath = pair[0];
                rootPath = withTrailingSlash(rootPath);
                String name = pair[1];
                int k = 0;

                // Trace: k is 0 on the first pass, giving no number, and is set to 1; the ++k
                // below makes it 2, so the second candidate is "(2)" and "(1)" is never tried.
                while (true) {
                    String suffix = name + " - Copy";
                    if (k > 0) {
                        suffix = suffix + "(" + k + ")";
                    } else {
                        k = 1;
                    }

                    String copyDirPath = rootPath + suffix;
                    File dir = new File(copyDirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                        ret = suffix;
                        break;
                    }

                    // Reached only when the candidate already exists.
                    ++k;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Redraws path using the current showThumbnails setting.
     */
    public void reloadDirectory(final String path) {
        // isRoot is false, so rootDir is kept, and no message is passed.
        showDirectory(path, showThumbnails, false, null);
    }

	/**
	 * Collected during a paste. conflictNames holds the target-side backup paths made by
	 * makeUniqueName, which the result dialog offers to delete. failedNames holds storage-relative
	 * source paths whose move failed; in move mode they keep those sources from being removed.
	 */
	private class PasteResult {
		StringUtils.StringList conflictNames;
		StringUtils.StringList failedNames;
		int leftStart;
		int leftEnd;
		int rightStart;
		int rightEnd;
	}

	/**
	 * Filled by classifyPaths after a move. The summary lists failedMoves and failedRenames
	 * together as move failures, and reports the size of copiedFiles as the count moved. Each list
	 * stays null until its first entry, so null means no entries of that kind.
	 */
	private class DeleteResult {
		StringUtils.StringList failedMoves;
		StringUtils.StringList failedRenames;
		StringUtils.StringList copiedFiles;
	}

	/**
	 * Loads path on a new thread and shows it. withThumbnails sets the thumbnail option. isRoot makes
	 * path the root, where no ".." rows are added, so browsing cannot go above it. A non-empty
	 * message is shown after the listing appears. A path that is not a directory only shows a
	 * message; the current dialog and the listeners are left as they are.
	 */
	public void showDirectory(final String path, boolean withThumbnails,
			boolean isRoot, final String message) {
		// Stored before the thread starts, so a later reloadDirectory reuses the same setting.
		showThumbnails = withThumbnails;
		if (isRoot) {
			rootDir = path;
		}
		// Listing, sorting and building the views run on this new thread; some view calls are
		// posted with runOnUiThread below.
		new Thread() {
			@Override
			public void run() {
				try {
					File targetFile = new File(path);
					if (targetFile.isDirectory()) {
						final AppUtil app = AppUtil.getInstance();
						// File.list gives null when the directory cannot be read; browsing then
						// ends as if the dialog were closed.
						String[] names = targetFile.list();
						if (names == null) {
							app.showCloseDialog("탐색을 종료합니다\n\n" + path);
							if (refreshListener != null) {
								refreshListener.notifyListener();
							}
							release();
						} else {
							// Sorted before ".." rows are added, so those rows stay at both ends.
							sortItems(path, names);
							// Outside the root a ".." row goes first and, when the directory has
							// entries, another goes last, so going up is one tap away at either
							// end of a long list. Example: [A, b.txt] becomes ["..", "A", "b.txt",
							// ".."], and an empty directory gives [".."]. Both paths are compared
							// in slashed form so "/x" and "/x/" match.
							if (rootDir == null
									|| !StringUtils.isEqual(withTrailingSlash(path), withTrailingSlash(rootDir))) {
								StringUtils.StringList fileArray = new StringUtils.StringList(
										names.length + 2);
								fileArray.add("..");
								if (StringUtils.isNotEmpty(names)) {
									fileArray.addAll(names);
									fileArray.add("..");
								}
								fileNames = fileArray.toArray();
							} else {
								// At the root the names are used as is; an empty root reaches the
								// else branch below and ends browsing.
								fileNames = names;
							}
							if (StringUtils.isNotEmpty(fileNames)) {
								// The previous listing dialog is released so only one is open at a
								// time.
								if (dialog != null) {
									dialog.release();
								}
								dialog = new FormDialog(context);
								// Slot 0 holds the menu row and slot 1 the list.
								View[] views = new View[2];
								LinearLayout menuLayout = new LinearLayout(
										context);
								StringUtils.ActionButton menuButton = new StringUtils.ActionButton(
										context, "메뉴(menu)");
								menuButton.setup();
								menuButton.action = new StringUtils.Callback();
								// Each press builds a fresh menu dialog; its contents depend on
								// selectionMode and clipboardItems at the time of the press.
								menuButton.action.listener = new StringUtils.ActionListener() {
									@Override
									public void onTouchEvent(StringUtils.ItemList<Object> args) {
										try {
											final AppUtil app = AppUtil.getInstance();
											final FormDialog menuDialog = new FormDialog(
													context);
											final ViewFactory factory = new ViewFactory(
													context);
											// At most 8 views are used in selection mode (location
											// line, two folder buttons, five actions) and at most
											// 6 otherwise.
											View[] viewArray = new View[9];
											int index = 0;
											// The current path appears only when no root is set,
											// matching the titles.
											if (rootDir == null) {
												viewArray[index++] = factory
														.createTextView("* 현재 위치:"
																+ path);
											}
											if (selectionMode) {
												// Captured when the menu opens; the delete button
												// uses this snapshot, while move and copy read the
												// checked names again when pressed.
												final String[] checkedNames = getCheckedNames();
												if (StringUtils
														.isNotEmpty(checkedNames)) {
													// Folder info and rename appear only when exactly
													// one entry is checked and it is a directory.
													if (checkedNames.length == 1) {
														final String parentDir = withTrailingSlash(path);
														File folder = new File(
																parentDir
																		+ checkedNames[0]);
														if (folder.isDirectory()) {
															StringUtils.ActionButton detailButton = new StringUtils.ActionButton(
																	context,
																	"폴더 정보 보기\n(View folder information)");
															detailButton
																	.setup();
															detailButton.action = new StringUtils.Callback();
															detailButton.action.items = new StringUtils.ItemList<>();
															// The folder path for the info dialog is built with
															// "/" from the listing's directory.
															detailButton.action.items
																	.set(0,
																			path
																					+ "/"
																					+ checkedNames[0]);
															detailButton.action.listener = new StringUtils.ActionListener() {
																@Override
																public void onTouchEvent(StringUtils.ItemList<Object> args) {
																	try {
																		String currentPath = (String) args.get(0);
																		// The counts are shown as labelled below:
																		// folderCount as folders, fileCount as files, otherCount
																		// as unclear entries, and totalSize as the size
																		// passed to formatSizeParts.
																		FolderStats stats = new FolderStats();
																		// measureFolder counts descendants only; the folder
																		// itself is not among the counts.
																		stats = measureFolder(
																				currentPath,
																				stats);
																		FormDialog infoDialog = new FormDialog(
																				context);
																		ViewFactory viewFactory = new ViewFactory(
																				context);
																		View[] viewArray = new View[1];
																		StringBuilder builder = new StringBuilder();
																		// The folder line is skipped when there are no
																		// subfolders; the file line is always shown.
																		if (stats.folderCount > 0) {
																			builder.append("총 폴더 수: "
																					+ stats.folderCount
																					+ "개");
																		}
																		builder.append("\n총 파일 수: "
																				+ stats.fileCount
																				+ "개");
																		if (stats.otherCount > 0) {
																			builder.append("\n불분명 항목 수: "
																					+ stats.otherCount
																					+ "개");
																		}
																		builder.append("\n\n* 전체 항목 수: "
																				+ stats.total()
																				+ "개");
																		// Element 1 of formatSizeParts may be null; it is an
																		// optional second form, shown in parentheses.
																		String[] amountArray = formatSizeParts(stats.totalSize);
																		if (amountArray != null) {
																			builder.append("\n\n* 전체 사이즈: "
																					+ amountArray[0]
																					+ " bytes");
																			if (amountArray[1] != null) {
																				builder.append(" ("
																						+ amountArray[1]
																						+ ")");
																			}
																		}
																		viewArray[0] = viewFactory
																				.createTextView(builder
																						.toString());
																		infoDialog
																				.showDialog(
																						false,
																						0,
																						null,
																						"닫기(close)",
																						null,
																						null,
																						viewArray);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															};
															viewArray[index++] = detailButton.view;
															// The listener reads slot 0 as a dialog, slot 1 as
															// the parent directory with its trailing slash and
															// slot 2 as the folder's current name.
															StringUtils.DialogActionButton renameButton = new StringUtils.DialogActionButton(
																	menuDialog,
																	"폴더 이름 변경",
																	context);
															renameButton.action.items
																	.set(1,
																			parentDir);
															renameButton.action.items
																	.set(2,
																			checkedNames[0]);
															renameButton.action.listener = new StringUtils.ActionListener() {
																@Override
																public void onTouchEvent(
																		StringUtils.ItemList<Object> args) {
																	try {
																		final FormDialog targetDialog = (FormDialog) getArgOrNull(
																				args,
																				0);
																		final String targetDir = (String) getArgOrNull(
																				args,
																				1);
																		final String currentName = (String) getArgOrNull(
																				args,
																				2);
																		FormDialog renameFolderDialog = new FormDialog(
																				context);
																		View[] textArray = new View[3];
																		textArray[0] = factory
																				.createTextView(currentName
																						+ " →");
																		// The field is prefilled with the current name and
																		// fully selected, so typing replaces it.
																		final EditText textField = factory
																				.createEditText(" [ 새로운 폴더 이름 입력 ]");
																		StringUtils.setText(
																				textField,
																				currentName);
																		StringUtils.selectAll(textField);
																		textArray[1] = textField;

																		StringUtils.DialogActionButton actionButton = new StringUtils.DialogActionButton(
																				renameFolderDialog,
																				"변경하기",
																				context);
																		actionButton.action.items
																				.set(1,
																						targetDir);
																		actionButton.action.items
																				.set(2,
																						currentName);
																		actionButton.action.items
																				.set(3,
																						textField);
																		actionButton.action.items
																				.set(4,
																						targetDialog);
																		actionButton.action.listener = new StringUtils.ActionListener() {
																			@Override
																			public void onTouchEvent(
																					StringUtils.ItemList<Object> args) {
																				try {

																					FormDialog renameDialog = (FormDialog) getArgOrNull(
																							args,
																							0);
																					String dirPath = (String) getArgOrNull(
																							args,
																							1);
																					String baseName = (String) getArgOrNull(
																							args,
																							2);
																					EditText nameField = (EditText) getArgOrNull(
																							args,
																							3);
																					FormDialog targetDialog = (FormDialog) getArgOrNull(
																							args,
																							4);
																					// Checks run in order: empty, unchanged, more than
																					// 128 characters, then StringUtils.isValidFileName.
																					// Each failure throws with its message, which the
																					// catch shows in a fail dialog.
																					String newName = StringUtils
																							.textOf(nameField);

																					if (StringUtils.isEmpty(newName)) {
																						throw new Exception("새로운 이름을 입력해 주십시오");
																					} else if (StringUtils.isEqual(
																							newName,
																							baseName)) {
																						throw new Exception("이름이 동일합니다.\n다른 이름을 입력해 주십시오.");
																					}

																					int nameLength = newName.length();
																					if (nameLength > 128) {
																						throw new Exception(
																								nameLength
																								+ "자\n이름이 너무 깁니다.\n128자 이하로 입력해 주십시오.");
																					} else if (StringUtils.isValidFileName(newName)==false) {
																						throw new Exception("특수 문자는 입력할 수 없습니다");
																					}
																					// Both paths end with "/"; renameTo runs only when
																					// the target does not exist yet, otherwise an
																					// exception carries the message.
																					String sourcePath = dirPath
																							+ baseName
																							+ "/";
																					String targetPath = dirPath
																							+ newName
																							+ "/";
																					File targetFile = new File(
																							targetPath);
																					if (targetFile.exists() == false) {
																						File sourceFile = new File(
																								sourcePath);
																						if (sourceFile
																								.renameTo(targetFile) == true) {
																							if (renameDialog != null) {
																								renameDialog
																										.release();
																							}
																							if (targetDialog != null) {
																								targetDialog
																										.release();
																							}
																							clearSelection();
																							// dirPath ends with "/", so lastIndexOf finds that
																							// trailing slash and the substring drops only it.
																							// Example: "/a/b/" gives "/a/b", the directory that
																							// holds the renamed folder.
																							int slashIndex = dirPath
																									.lastIndexOf("/");
																							String parentDir = dirPath
																									.substring(
																											0,
																											slashIndex);
																							// The listing is rebuilt with the same thumbnail
																							// setting, and the message appears after it is
																							// shown.
																							showDirectory(
																									parentDir,
																									showThumbnails,
																									false,
																									"성공: 폴더 이름 변경\n\n"
																											+ baseName
																											+ "\n→\n"
																											+ newName);
																						} else {
																							app.showErrorCode(3948);
																						}
																					} else {
																						throw new Exception("동일한 이름의 폴더가 이미 존재합니다.\n다른 이름을 입력해 주십시오.");
																					}
																				} catch (Exception e) {
																					app.showFailDialog(e.getMessage());
																				}
																			}
																		};
																		textArray[2] = actionButton.view;
																		// Once the rename dialog is shown, its showCallback
																		// opens the keyboard on the name field.
																		renameFolderDialog.showCallback = new StringUtils.Callback();
																		renameFolderDialog.showCallback.items = new StringUtils.ItemList<>();
																		renameFolderDialog.showCallback.items
																				.set(0, textField);
																		renameFolderDialog.showCallback.listener = new StringUtils.ActionListener() {
																			@Override
																			public void onTouchEvent(
																					StringUtils.ItemList<Object> args) {
																				try {
																					EditText text = (EditText) getArgOrNull(
																							args,
																							0);
																					if (context != null) {
																						context.showKeyboard(text);
																					}
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}
																		};
																		renameFolderDialog.showDialog(
																				false,
																				0,
																				"폴더 이름 변경",
																				"[ 취 소 ]",
																				null,
																				null,
																				textArray);
																	} catch (Exception e) {
																		StringUtils.logException(e);
																	}
																}
															};
															viewArray[index++] = renameButton.view;

														}
													}
												}
												// Select all and deselect all close the menu first
												// and then change both the flags and the visible
												// checkboxes.
												StringUtils.ActionButton selectButton = new StringUtils.ActionButton(
														context,
														"모두 선택\n(Select all)");
												selectButton.setup();
												selectButton.action = new StringUtils.Callback();
												selectButton.action.items = new StringUtils.ItemList<>();
												selectButton.action.items.set(
														0, menuDialog);
												selectButton.action.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(
															StringUtils.ItemList<Object> args) {
														try {
															FormDialog menuDialog = (FormDialog) args.get(0);
															menuDialog.release();
															if (checkedItems != null) {
																for (int i = 0; i < checkedItems.length; i++) {
																	// Every entry except the ".." rows is flagged,
																	// including rows off screen; those show the flag
																	// when rowRenderer draws them.
																	checkedItems[i] = !StringUtils.isEqual(fileNames[i], "..");
																}
															}
															// The listing's directory serves as cwd, so each
															// row's name is resolved the same way the rows were
															// built.
															CheckBox[] checkBoxes = getFileCheckBoxes(
																	path,
																	fileList.listView);
															if (checkBoxes != null) {
																for (CheckBox item : checkBoxes) {
																	if (item != null) {
																		item.setChecked(true);
																	}
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
												viewArray[index++] = selectButton.view;
												StringUtils.ActionButton deselectButton = new StringUtils.ActionButton(
														context,
														"모두 선택 해제\n(Deselect all)");
												deselectButton.setup();
												deselectButton.action = new StringUtils.Callback();
												deselectButton.action.items = new StringUtils.ItemList<>();
												deselectButton.action.items.set(
														0, menuDialog);
												deselectButton.action.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(
															StringUtils.ItemList<Object> args) {
														try {
															FormDialog menuDialog = (FormDialog) args.get(0);
															menuDialog.release();
															// Every flag is cleared, ".." rows included.
															if (checkedItems != null) {
																for (int i = 0; i < checkedItems.length; i++) {
																	checkedItems[i] = false;
																}
															}
															CheckBox[] checkBoxes = getFileCheckBoxes(
																	path,
																	fileList.listView);
															if (checkBoxes != null) {
																for (int i = 0; i < checkBoxes.length; i++) {
																	CheckBox item = checkBoxes[i];
																	if (item != null) {
																		item.setChecked(false);
																	}
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
												viewArray[index++] = deselectButton.view;
												StringUtils.ActionButton deleteButton = new StringUtils.ActionButton(
														context,
														"선택 항목 삭제\n(Delete selection)");
												deleteButton.setup();
												deleteButton.action = new StringUtils.Callback();
												deleteButton.action.items = new StringUtils.ItemList<>();
												deleteButton.action.items.set(0,menuDialog);
												// The snapshot taken when the menu opened travels to
												// the listener in slot 1.
												deleteButton.action.items.set(1,checkedNames);
												deleteButton.action.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(StringUtils.ItemList<Object> args) {
														try {
															AppUtil app = AppUtil.getInstance();
															FormDialog menuDialog = (FormDialog) args.get(0);
															menuDialog.release();
															String[] selectedNames = (String[]) args.get(1);
															if (StringUtils
																	.isEmpty(selectedNames)) {
																app.showMessage("선택된 파일이나 폴더가 없습니다\n(No file or folder selected)");
															} else {
																// The selection is split by kind under the listing's
																// directory, giving folders, files and other
																// entries.
																StringUtils.ItemList itemList = partitionEntries(
																		path,
																		selectedNames);
																if (itemList != null) {
																	String[] folders = (String[]) itemList
																			.get(0);
																	String[] files = (String[]) itemList
																			.get(1);
																	String[] others = (String[]) itemList
																			.get(2);
																	FormDialog deleteDialog = new FormDialog(
																			context);
																	ViewFactory factory = new ViewFactory(
																			context);
																	View[] viewArray = new View[1];
																	StringBuilder textBuilder = new StringBuilder();
																	String folderText;
																	FolderStats stats = new FolderStats();
																	// A folder warning is shown when any folder is
																	// selected; the file-only warning appears only when
																	// there are no folders.
																	if (StringUtils
																			.isNotEmpty(folders)) {
																		int count;
																		textBuilder
																				.append("* 주의!\n삭제하려는 항목에 폴더가 포함되어 있습니다.\n폴더를 삭제할 경우 해당 폴더 내부에 있는 폴더와 파일들이 모두 삭제됩니다.\n실수로 폴더나 파일을 삭제할 경우 다시 되돌릴 수 없습니다.\n삭제하려는 폴더나 파일이 맞는지 잘 확인하여 주십시오.");
																		if (folders.length == 1) {
																			textBuilder
																					.append("\n\n* 삭제 대상 폴더: 1개");
																		} else {
																			textBuilder
																					.append("\n\n* 삭제 대상 폴더 목록: "
																							+ folders.length
																							+ "개");
																		}
																		// One instance is reset and reused for each folder
																		// so its own file count can be listed before it is
																		// added to the total.
																		FolderStats increaseStats = new FolderStats();
																		for (count = 0; count < folders.length; count++) {
																			if (folders[count] != null) {
																				// Each folder is measured on its own so its file
																				// count can be listed, then added to the total.
																				// folderCount++ counts the folder itself.
																				increaseStats
																						.reset();
																				increaseStats = measureFolder(
																						path
																								+ "/"
																								+ folders[count],
																						increaseStats);
																				increaseStats.folderCount++;
																				textBuilder
																						.append("\n/"
																								+ folders[count]
																								+ "/ 파일 수: "
																								+ increaseStats.fileCount
																								+ "개");
																				// stats gathers all selected folders, each counted
																				// once through the folderCount++ above.
																				stats.add(increaseStats);
																			}
																		}
																	} else if (StringUtils
																			.isNotEmpty(files)) {
																		textBuilder
																				.append("* 주의!\n실수로 파일을 삭제할 경우 다시 되돌릴 수 없습니다.\n삭제하려는 파일이 맞는지 잘 확인하여 주십시오.");
																	}
																	if (StringUtils.isNotEmpty(files)) {
																		folderText = StringUtils.joinNames(files);
																		if (files.length == 1) {
																			textBuilder
																					.append("\n\n* 삭제 대상 파일: 1개\n"
																							+ folderText);
																		} else {
																			textBuilder
																					.append("\n\n* 삭제 대상 파일 목록: "
																							+ files.length
																							+ "개\n"
																							+ folderText);
																		}
																		// Only fileCount is shown as the total. It therefore
																		// sums the files inside folders and the directly
																		// selected files, while other entries only raise
																		// otherCount. Example: folders holding 3 and 4 files plus
																		// 2 files give 9.
																		stats.fileCount += files.length;
																	}
																	if (StringUtils.isNotEmpty(others)) {
																		folderText = StringUtils.joinNames(others);
																		textBuilder
																				.append("\n\n* 삭제 대상 항목: "
																						+ others.length
																						+ "개\n"
																						+ folderText);
																		// Other entries only raise otherCount, which is not
																		// shown.
																		stats.otherCount += others.length;
																	}

																	// This total combines files inside folders with
																	// directly selected files.
																	textBuilder
																			.append("\n\n* 삭제 예정 총 파일 수: "
																					+ stats.fileCount
																					+ "개");
																	viewArray[0] = factory
																			.createTextView(textBuilder
																					.toString());

																	// The first dialog's callback opens a second, final
																	// confirmation; the three groups travel in slots 0
																	// to 2.
																	deleteDialog.negativeCallback = new StringUtils.Callback();
																	deleteDialog.negativeCallback.items = new StringUtils.ItemList<>();
																	deleteDialog.negativeCallback.items.set(0,folders);
																	deleteDialog.negativeCallback.items.set(1,files);
																	deleteDialog.negativeCallback.items.set(2, others);
																	deleteDialog.negativeCallback.listener = new StringUtils.ActionListener() {
																		@Override
																		public void onTouchEvent(StringUtils.ItemList<Object> args) {
																			try {
																				String[] folders = (String[]) args.get(0);
																				String[] files = (String[]) args.get(1);
																				String[] others = (String[]) args.get(2);
																				FormDialog dialog = new FormDialog(context);
																				ViewFactory factory = new ViewFactory(context);
																				// The checkbox is the second view; the final
																				// listener reads it from slot 0, and the groups sit
																				// in slots 1 to 3.
																				View[] views = {
																						factory.createTextView("삭제를 결정하셨으면 아래 체크 박스에 체크 후 삭제를 진행해 주십시오.\n(If you decide to delete it, check the check box below and proceed with the deletion.)"),
																						factory.createCheckBox("삭제 결정\n(Confirm deletion)")
																					};
																				dialog.negativeCallback = new StringUtils.Callback();
																				dialog.negativeCallback.items = new StringUtils.ItemList<>();
																				dialog.negativeCallback.items.set(1,folders);
																				dialog.negativeCallback.items.set(2,files);
																				dialog.negativeCallback.items.set(3, others);
																				dialog.negativeCallback.listener = new StringUtils.ActionListener() {
																					@Override
																					public void onTouchEvent(StringUtils.ItemList<Object> args) {
																						try {
																							AppUtil app = AppUtil.getInstance();
																							int deleteCount = 0;

																							// Nothing is deleted unless the checkbox is checked;
																							// an unchecked box shows the cancel notice instead.
																							CheckBox checkBox = (CheckBox) args.get(0);
																							if (checkBox != null) {
																								if (checkBox.isChecked()) {
																									String[] folders = (String[]) args.get(1);
																									String[] files = (String[]) args.get(2);
																									String[] others = (String[]) args.get(3);
																									int i, count = 0;
																									File file;
																									// Entries are removed in the order others, files,
																									// folders. Paths that no longer exist are skipped
																									// silently. Each deleted file or other entry adds
																									// one, and a folder adds what deleteRecursive
																									// returns.
																									if (others != null) {
																										for (i = 0; i < others.length; i++) {
																											file = new File(path + "/" + others[i]);
																											if ((file.exists()) && (file.delete())) {
																												count++;
																											}
																										}
																									}
																									if (files != null) {
																										for (i = 0; i < files.length; i++) {
																											file = new File(path + "/" + files[i]);
																											if ((file.exists()) && (file.delete())) {
																												count++;
																											}
																										}
																									}
																									if (folders != null) {
																										for (i = 0; i < folders.length; i++) {
																											String currentPath = path + "/" + folders[i];
																											if (new File(currentPath).exists()) {
																												count += deleteRecursive(currentPath);
																											}
																										}
																									}
																									deleteCount = count;
																									// Any positive count is reported as success, even
																									// when only part of the selection was removed; zero
																									// shows the failure code.
																									if (deleteCount > 0) {
																										app.showMessage("성공: "+ deleteCount	+ "개의 항목을 삭제하였습니다");
																										clearSelection();
																										// Selection is cleared before the same directory is
																										// listed again, so no stale flags carry over.
																										reloadDirectory(path);
																									} else {
																										app.showErrorCode(4326,"삭제 실패(Deletion failed)");
																									}
																								} else {
																									app.showCloseDialog("삭제 결정을 하지 않아 삭제가 취소되었습니다.\n삭제하시려면 삭제 결정 체크 박스에 체크 후 삭제를 진행해 주십시오.\n(The deletion was canceled because the deletion was not confirmed.\nIf you want to delete it, check the delete confirmation check box and proceed with the deletion.)");
																								}
																							}
																						} catch (Exception e) {
																							e.printStackTrace();
																						}
																					}
																				};
																				dialog.showDialog(false, 0,"최종 확인(Final confirmation)","취소(cancel)","삭제(delete)",null,views);
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	};
																	deleteDialog.showDialog(false, 0, null, "취소(cancel)", "삭제(delete)", null, viewArray);

																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
												viewArray[index++] = deleteButton.view;

												// Move only records the checked names, the source
												// directory and the mode. The transfer runs when
												// Paste is chosen from a later listing's menu, which
												// appears outside selection mode while the clipboard
												// is non-empty.
												StringUtils.ActionButton moveButton = new StringUtils.ActionButton(
														context, "이 동(Move)");
												moveButton.setup();
												moveButton.action = new StringUtils.Callback();
												moveButton.action.items = new StringUtils.ItemList<>();
												moveButton.action.items.set(0,
														menuDialog);
												moveButton.action.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(
															StringUtils.ItemList<Object> args) {
														try {
															AppUtil app = AppUtil.getInstance();
															FormDialog menuDialog = (FormDialog) args.get(0);
															menuDialog.release();
															String[] checkedNames = getCheckedNames();
															if (StringUtils.isEmpty(checkedNames)) {
																app.showMessage("선택된 파일이나 폴더가 없습니다\n(No file or folder selected)");
															} else {
																clipboardItems = checkedNames;
																clipboardSourceDir = path;
																// cancelItem is the current listing's cancel button,
																// disabled together with the selection reset.
																resetSelection(cancelItem);
																isMoveMode = true;
																app.showMessage("이동할 폴더로 이동 후 붙여넣기 하십시오\n(Paste it after moving to the folder to be moved)");
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
												viewArray[index++] = moveButton.view;
												// Same as Move, but leaves isMoveMode false so the
												// paste keeps the sources.
												StringUtils.ActionButton copyButton = new StringUtils.ActionButton(
														context, "복 사(Copy)");
												copyButton.setup();
												copyButton.action = new StringUtils.Callback();
												copyButton.action.items = new StringUtils.ItemList<>();
												copyButton.action.items.set(0,
														menuDialog);
												copyButton.action.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(
															StringUtils.ItemList<Object> args) {
														try {
															AppUtil app = AppUtil.getInstance();
															FormDialog menuDialog = (FormDialog) args.get(0);
															menuDialog.release();
															String[] checkedNames = getCheckedNames();
															if (StringUtils.isEmpty(checkedNames)) {
																app.showMessage("선택된 파일이나 폴더가 없습니다\n(No file or folder selected)");
															} else {
																clipboardItems = checkedNames;
																clipboardSourceDir = path;
																resetSelection(cancelItem);
																isMoveMode = false;
																app.showMessage("복사할 폴더로 이동 후 붙여넣기 하십시오\n(Move to the folder to be copied and paste)");
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
												viewArray[index++] = copyButton.view;
											} else {
												// Prechecked from showThumbnails; a change takes
												// effect on the next listing.
												CheckBox checkBox = factory.createCheckBox("파일 탐색 시 이미지 썸네일 표시\n(해제 시 탐색 속도 상승)");
												if (showThumbnails) {
													checkBox.setChecked(true);
												}
												// CheckBoxBinder puts the clicked view into slot 0
												// before notifying, and the listener reads it back
												// as the checkbox.
												CheckBoxBinder checkBinder = new CheckBoxBinder(checkBox);
												checkBinder.item = new StringUtils.Callback();
												checkBinder.item.items = new StringUtils.ItemList<>();
												checkBinder.item.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(StringUtils.ItemList<Object> args) {
														try {

															CheckBox checkBox = (CheckBox) args.get(0);
															if (checkBox != null) {
																if (checkBox.isChecked()) {
																	showThumbnails = true;
																} else {
																	showThumbnails = false;
																}
																// The menu dialog's positive callback reloads the
																// listing when this is set.
																needsReload = true;
																if (thumbnailListener != null) {
																	if (thumbnailListener.items == null) {
																		thumbnailListener.items = new StringUtils.ItemList<>();
																	}
																	thumbnailListener.items.set(0, showThumbnails);
																	thumbnailListener.notifyListener();
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
												viewArray[index++] = checkBox;
												StringUtils.ActionButton writeButton = new StringUtils.ActionButton(
														context,
														"새로운 폴더 생성\n(Create a new folder)");
												writeButton.setup();
												writeButton.action = new StringUtils.Callback();
												writeButton.action.items = new StringUtils.ItemList<>();
												writeButton.action.items.set(0, menuDialog);
												// Opens a name dialog; creating the folder closes
												// the menu and reloads the listing.
												writeButton.action.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(StringUtils.ItemList<Object> args) {
														try {
															FormDialog dialog = (FormDialog) args.get(0);

															FormDialog writeDialog = new FormDialog(context);
															ViewFactory factory = new ViewFactory(context);
															View[] viewArray = new View[2];
															viewArray[0] = factory.createTextView("새로 생성할 폴더의 이름을 입력하세요\n(Enter the name of the new folder to create)");
															final EditText textField = factory.createEditText(" [ 생성할 폴더 이름 입력 ]");
															viewArray[1] = textField;
															writeDialog.negativeCallback = new StringUtils.Callback();
															writeDialog.negativeCallback.items = new StringUtils.ItemList<>();
															// Slot 1 holds the menu dialog and slot 2 the field;
															// the listener reads slot 0 as the entered name.
															writeDialog.negativeCallback.items.set(1, dialog);
															writeDialog.negativeCallback.items.set(2, textField);
															writeDialog.negativeCallback.listener = new StringUtils.ActionListener() {
																@Override
																public void onTouchEvent(StringUtils.ItemList<Object> args) {
																	try {
																		AppUtil app = AppUtil.getInstance();
																		boolean modified = false;
																		String name = (String) args.get(0);
																		FormDialog dialog = (FormDialog) args.get(1);
																		EditText field = (EditText) args.get(2);
																		// An empty name falls back to a fixed default, and
																		// only that default is made unique automatically:
																		// first with StringUtils.copySuffix(), then with
																		// System.currentTimeMillis() until free. A typed
																		// name that already exists is refused.
																		if (StringUtils.isEmpty(name)) {
																			modified = true;
																			name = "직박구리";
																		}
																		File folder = new File(path + "/" + name);
																		if (folder.exists()) {
																			if (modified == false) {
																				app.showMessage("실패: 이미 있는 폴더입니다("+ name + ")");
																				return;
																			} else {
																				String currentName = name + StringUtils.copySuffix();
																				folder = new File(path	+ "/" + currentName);
																				if (folder.exists()) {
																					do {
																						currentName = name+ System.currentTimeMillis();
																						folder = new File(path+ "/"+ currentName);
																					} while (folder.exists());
																				}
																				name = currentName;
																			}
																		}
																		// mkdirs also creates missing parents; success is
																		// judged by exists() right after.
																		folder.mkdirs();
																		if (folder.exists()) {
																			if (field != null) {
																				context.hideKeyboard(field);
																			}
																			app.showMessage("성공: \""+ name+ "\" 폴더를 생성하였습니다");
																			// The menu dialog is released, then the listing is
																			// rebuilt to show the new folder.
																			if (dialog != null) {
																				dialog.release();
																			}
																			reloadDirectory(path);
																		} else {
																			app.showErrorCode(3492,"실패(fail)");
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															};
															writeDialog.showCallback = new StringUtils.Callback();
															writeDialog.showCallback.items = new StringUtils.ItemList<>();
															writeDialog.showCallback.items.set(0, textField);
															writeDialog.showCallback.listener = new StringUtils.ActionListener() {
																@Override
																public void onTouchEvent(StringUtils.ItemList<Object> args) {
																	try {
																		EditText text = (EditText) args.get(0);
																		scheduleTextAction(text);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															};
															writeDialog.showDialog(false, 0, null,"취소(cancel)", "만들기(create)", null,viewArray);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
												viewArray[index++] = writeButton.view;
												// Pasting is offered only while the clipboard holds
												// names; the button takes the place of the sort
												// options and the location button.
												if (StringUtils.isNotEmpty(clipboardItems)) {
													StringUtils.ActionButton pasteButton = new StringUtils.ActionButton(
															context, "붙여넣기");
													pasteButton.setup();
													pasteButton.action = new StringUtils.Callback();
													pasteButton.action.items = new StringUtils.ItemList<>();
													pasteButton.action.items.set(0, menuDialog);
													pasteButton.action.listener = new StringUtils.ActionListener() {
														@Override
														public void onTouchEvent(
																StringUtils.ItemList<Object> args) {
															try {
																// The first thread only shows the waiting message,
																// while the work runs on a second thread after the
																// menu is released.
																Thread thread = new Thread() {
																	@Override
																	public void run() {
																		AppUtil app = AppUtil.getInstance();
																		app.showMessage("붙여넣기 중입니다.. 잠시 기다려주십시오...\n(Pasting... Please wait...)");
																	}
																};
																thread.start();
																FormDialog menuDialog = (FormDialog) args.get(0);
																menuDialog.release();
																// Everything below runs on this worker thread,
																// including progress updates, the moves and the
																// reload.
																thread = new Thread() {
																	@Override
																	public void run() {
																		try {
																			AppUtil app = AppUtil.getInstance();
																			// The clipboard fields are checked again at run
																			// time, since an earlier paste clears them.
																			if (StringUtils.isEmpty(clipboardSourceDir)) {
																				app.showMessage("실패: 붙여넣기 할 폴더가 정해지지 않았습니다\n(Failed: No folders have been specified to paste)");
																			} else if (StringUtils.isEmpty(clipboardItems)) {
																				app.showMessage("실패: 복사된 파일이나 폴더가 없습니다\n(Failed: No files or folders copied)");
																			} else {
																				String targetDir = path;
																				// Entry kinds are read from the source directory,
																				// not from the target.
																				StringUtils.ItemList itemList = partitionEntries(clipboardSourceDir, clipboardItems);
																				if (itemList == null) {
																					app.showErrorCode(3063,"복사 실패(Copy failed)");
																				} else {
																					String[] folders = (String[]) itemList.get(0);
																					String[] files = (String[]) itemList.get(1);
																					String[] others = (String[]) itemList.get(2);
																					// Progress maximum is the number of direct files
																					// plus every file inside the folders, matching one
																					// incrementProgress per moved file. Example: 2 files
																					// and a folder holding 5 files give a maximum of 7.
																					FolderStats stats = new FolderStats();
																					int count;
																					if (files != null) {
																						stats.fileCount += files.length;
																					}
																					if (folders != null) {
																						for (count = 0; count < folders.length; count++) {
																							if (folders[count] != null) {
																								stats = measureFolder(
																										clipboardSourceDir
																												+ "/"
																												+ folders[count],stats);
																							}
																						}
																					}
																					// Only file counts feed the progress bar; folders
																					// and other entries do not add steps.
																					ProgressHelper progressHelper = new ProgressHelper(context);
																					progressHelper.showProgressWithMax(null, null, stats.fileCount);
																					StringBuilder fileBuilder = new StringBuilder();
																					PasteResult pasteResult = null;
																					if (files != null) {
																						fileBuilder.append("* 복사할 파일 개수: "+ files.length+ "개");
																						progressHelper.updateTitle(clipboardSourceDir);
																						String sourceFolder = withTrailingSlash(clipboardSourceDir);
																						String targetFolder = withTrailingSlash(targetDir);
																						// sameFolder tells makeUniqueName whether
																						// withTrailingSlash gives the same value for the source
																						// and the target.
																						boolean sameFolder = StringUtils.isEqual(sourceFolder, targetFolder);
																						int copyYesCount = 0;
																						int conflictListed = 0;
																						StringUtils.StringList copyNoList = null;
																						for (count = 0; count < files.length; count++) {
																							progressHelper.updateMessage(files[count]);
																							// A non-null result means an existing target was
																							// copied to a backup name first; that backup path
																							// goes into conflictNames and is listed in the
																							// summary.
																							String currentName = makeUniqueName(targetFolder, files[count], sameFolder);
																							if (StringUtils.isNotEmpty(currentName)) {
																								// conflictListed makes sure the heading line is
																								// written only once.
																								if (conflictListed != 0) {
																									fileBuilder.append("\n" + files[count]	+ " → " + currentName);
																								} else {
																									fileBuilder.append("\n* 같은 이름의 파일 존재 및 이름 변경 목록:\n"	+ files[count]	+ " → " + currentName);
																									conflictListed = 1;
																								}
																								if (pasteResult == null) {
																									pasteResult = new PasteResult();
																								}
																								if (pasteResult.conflictNames == null) {
																									pasteResult.conflictNames = new StringUtils.StringList();
																								}
																								pasteResult.conflictNames.add(targetFolder	+ currentName);
																							}
																							// The same moveEntry call is used for copy and move;
																							// in move mode the sources are removed separately
																							// further below.
																							String status = StringUtils.moveEntry(
																									sourceFolder + files[count],
																									targetFolder,files[count]);
																							if (StringUtils.isSuccess(status)) {
																								copyYesCount++;
																							} else {
																								if (copyNoList == null) {
																									copyNoList = new StringUtils.StringList();
																								}
																								// Failures are stored storage-relative, the form
																								// classifyPaths compares, so in move mode such a
																								// source is kept.
																								copyNoList.add(stripStoragePath(sourceFolder	+ files[count]));
																							}
																							progressHelper.incrementProgress(1);
																						}
																						fileBuilder.append("\n복사 성공: "+ copyYesCount + "개");
																						if (copyNoList != null) {
																							int copyNo = copyNoList.size();
																							fileBuilder.append("\n! 복사 실패: "	+ copyNo	+ "개\n복사 실패 목록:");
																							for (int j = 0; j < copyNo; j++) {
																								String copyName = copyNoList.get(j);
																								if (copyName != null) {
																									fileBuilder.append("\n" + copyName);
																								}
																							}
																							if (pasteResult == null) {
																								pasteResult = new PasteResult();
																							}
																							pasteResult.failedNames = copyNoList;
																						}
																					}
																					if (folders != null) {
																						String basePath = path;
																						String targetFolder = withTrailingSlash(basePath);
																						boolean needsUnique;
																						FileFinder helper = new FileFinder();
																						// When pasting into the source directory itself,
																						// each folder goes into a fresh sibling made by
																						// createCopyDirectory.
																						needsUnique = StringUtils.isEqual( withTrailingSlash(clipboardSourceDir), withTrailingSlash(path));
																						count = 0;
																						int errorCount = 0;
																						for (int j = 0; j < folders.length; j++) {
																							if (StringUtils.isNotEmpty(folders[j])) {
																								progressHelper.updateTitle(folders[j]);
																								String folderPath = clipboardSourceDir	+ "/"	+ folders[j];
																								int copyLength = folderPath.length();
																								String uniqueName = null;
																								if (needsUnique) {
																									uniqueName = createCopyDirectory(folderPath);
																								} else if ((isMoveMode == true) && (StringUtils.regionMatches(targetFolder, 0, withTrailingSlash(clipboardSourceDir) + folders[j] + "/"))) {
																									try {
																										progressHelper.dismissProgress();
																										app.showFailDialog("원본의 하위 폴더로 이동할 수 없습니다");
																									} catch (Exception e) {
																										e.printStackTrace();
																									}
																									return;
																								}
																								// Folders are transferred file by file from the
																								// paths FileFinder.findFiles returns.
																								String[] array = helper
																										.findFiles(folderPath,null,false);
																								if (StringUtils.isNotEmpty(array)) {
																									for (int i = 0; i < array.length; i++) {
																										if (StringUtils
																												.isNotEmpty(array[i])) {
																											String sourceFile = array[i];
																											// Cuts the source folder prefix off to get the part
																											// below it. Example: clipboardSourceDir "/s" and
																											// folder "d" give folderPath "/s/d" and copyLength 4,
																											// so a found file "/s/d/x/y.txt" gives "/x/y.txt".
																											String relativePath = sourceFile.substring(copyLength,sourceFile	.length());
																											progressHelper.updateMessage(relativePath);
																											// Ensures one leading slash so the join below
																											// produces exactly one separator.
																											if (relativePath.charAt(0) != '/') {
																												relativePath = "/"+ relativePath;
																											}
																											// The remainder is placed under the target. With
																											// targetFolder "/t/" and folder "d", "/x/y.txt" becomes
																											// "/t/d/x/y.txt". When pasting into the source
																											// directory itself, the folder name is replaced by
																											// the one from createCopyDirectory.
																											String newPath;
																											if (uniqueName != null) {
																												newPath = targetFolder	+ uniqueName	+ relativePath;
																											} else {
																												newPath = targetFolder	+ folders[j]	+ relativePath;
																											}
																											// A taken target name gets a numbered form such as
																											// "y(2).txt"; unlike direct files, no backup copy of
																											// the existing file is made.
																											String[] pathInfo = splitPath(newPath);
																											if (StringUtils.fileExists(newPath)) {
																												pathInfo[1] = uniqueFileName(pathInfo[0], pathInfo[1],	true);
																											}
																											if (StringUtils.isSuccess(StringUtils.moveEntry( sourceFile,pathInfo[0], pathInfo[1]))) {
																												count++;
																											} else {
																												errorCount++;
																												// Listed with the failed files, so a move keeps this source.
																												if (pasteResult == null) {
																													pasteResult = new PasteResult();
																												}
																												if (pasteResult.failedNames == null) {
																													pasteResult.failedNames = new StringUtils.StringList();
																												}
																												pasteResult.failedNames.add(stripStoragePath(sourceFile));
																											}
																											progressHelper.incrementProgress(1);
																										}
																									}
																								}
																							}
																						}
																						// Folder contents are reported with their own
																						// success and failure counts.
																						fileBuilder.append("\n복사 성공: "+ count	+ "개\n복사 실패: "	+ errorCount + "개");
																					}
																					// Move mode removes the sources after the transfer,
																					// with failedNames protecting the files whose paste
																					// failed.
																					if (isMoveMode) {
																						isMoveMode = false;
																						if (clipboardItems != null) {
																							String sourceFolder = withTrailingSlash(clipboardSourceDir);
																							StringUtils.StringList errorList;
																							if (pasteResult != null) {
																								errorList = pasteResult.failedNames;
																							} else {
																								errorList = null;
																							}
																							DeleteResult deleteResult = new DeleteResult();
																							for (count = 0; count < clipboardItems.length; count++) {
																								// errorList holds the relative names of files whose
																								// paste failed above. It is null when no file paste
																								// failed or no files were pasted. A file pasted into its own folder was its own
																								// target, so it stays.
																								if (StringUtils.isEqual(sourceFolder, withTrailingSlash(targetDir)) && new File(sourceFolder + clipboardItems[count]).isFile()) {
																									continue;
																								}
																								// Each clipboard entry is walked by classifyPaths; a
																								// directory is removed only if all its children
																								// went.
																								deleteResult = classifyPaths(	sourceFolder + clipboardItems[count],errorList, deleteResult);
																							}

																							if (deleteResult != null) {
																								if (deleteResult.failedMoves != null) {
																									fileBuilder.append("\n* 옮기기 실패 항목:\n"	+ deleteResult.failedMoves.toText());
																								}
																								if (deleteResult.failedRenames != null) {
																									if (deleteResult.failedMoves != null) {
																										fileBuilder.append("\n"+ deleteResult.failedRenames.toText());
																									} else {
																										fileBuilder.append("\n* 옮기기 실패 항목:\n"	+ deleteResult.failedRenames.toText());
																									}
																								}
																								if (deleteResult.copiedFiles != null) {
																									fileBuilder.append("\n * 옮기기 성공: "	+ deleteResult.copiedFiles.size()	+ "개");
																								}
																							}
																						}
																					}
																					String summary = fileBuilder.toString();
																					if (clipboardItems != null) {
																						// The clipboard is cleared after both copy and move,
																						// so the next paste needs a new Copy or Move.
																						for (int i = 0; i < clipboardItems.length; i++) {
																							clipboardItems[i] = null;
																						}
																						clipboardItems = null;
																						clipboardSourceDir = null;
																					}
																					if (operationResult != null) {
																						operationResult.release();
																					}
																					// Stored rather than shown; the showCallback of the
																					// listing built by reloadDirectory below fires it.
																					operationResult = new StringUtils.Callback();
																					operationResult.items = new StringUtils.ItemList<>();
																					operationResult.items.set(0,summary);
																					operationResult.items.set(1,pasteResult);
																					operationResult.listener = new StringUtils.ActionListener() {
																						@Override
																						public void onTouchEvent(
																								StringUtils.ItemList<Object> args) {
																							try {
																								String summaryText = (String) args.get(0);
																								// The summary normally goes to views[1]; it moves to
																								// views[2] when a delete button takes views[1].
																								int index = 1;
																								PasteResult pasteResult = (PasteResult) args.get(1);
																								// Released before the dialog is built so the result
																								// fires only once.
																								operationResult.release();
																								operationResult = null;
																								FormDialog helpDialog = new FormDialog(context);
																								ViewFactory factory = new ViewFactory(context);
																								View[] views = new View[3];
																								StringUtils.ActionButton helpButton = new StringUtils.ActionButton(context,"도움말");
																								helpButton.setup();
																								helpButton.action = new StringUtils.Callback();
																								helpButton.action.listener = new StringUtils.ActionListener() {
																									@Override
																									public void onTouchEvent(StringUtils.ItemList<Object> args) {
																										try {
																											FormDialog dialog = new FormDialog(context);
																											ViewFactory factory = new ViewFactory(context);
																											View[] views = {
																												factory.createTextView("* 파일 복사 및 이동\n"
																														+ "-파일 복사 및 이동 시 복사하려는 곳에 똑같은 이름의 파일이 존재할 때:\n"
																														+ "기존에 있던 파일 이름 끝에 \" - 원본\" 이라는 단어가 붙으면서 파일 이름이 변경됩니다.\n"
																														+ "그리고 새로운 파일이 원래 파일 이름으로 복사됩니다.\n\n"
																														+ "예시)\n/image/sample.jpg 파일을 /image2/ 라는 폴더에 복사할 경우\n\n"
																														+ "1. /image2/ 폴더에 sample.jpg 라는 똑같은 이름의 파일이 없는 경우\n"
																														+ "파일 이름 그대로 복사됩니다.\n"
																														+ "/image/sample.jpg → /image2/sample.jpg\n\n"
																														+ "2. /image2/ 폴더에 같은 이름의 sample.jpg 라는 파일이 이미 존재할 경우\n"
																														+ "기존에 있던 /image2/sample.jpg 파일 이름이 → /image2/sample - 원본.jpg 로 변경됩니다.\n"
																														+ "그리고 /image/sample.jpg 파일이 /image2/sample.jpg 파일로 복사됩니다.\n"
																														+ "(기존의 같은 이름의 파일이 있더라도 기존 파일을 지우거나 덮어쓰지 않고 이름만 변경됩니다)\n\n"
																														+ "복사나 이동 작업이 끝나면 기존에 있던 파일(sample - 원본.jpg)을 " + "삭제 할 수 있는 옵션이 제공됩니다.")
																												};
																											dialog.showDialog(false, 0,
																									                null, "닫기(close)", null,
																									                null, views);
																										} catch (Exception e) {
																											e.printStackTrace();
																										}
																									}
																								};
																								views[0] = helpButton.view;
																								// Offered only when the paste made backup copies of
																								// conflicting files.
																								if (pasteResult != null && pasteResult.conflictNames != null) {
																									StringUtils.ActionButton deleteButton = new StringUtils.ActionButton(
																											context,
																											"기존 파일 삭제\n(Delete existing file)");
																									deleteButton
																											.setup();
																									deleteButton.action = new StringUtils.Callback();
																									deleteButton.action.items = new StringUtils.ItemList<>();
																									deleteButton.action.items
																											.set(0,
																													pasteResult.conflictNames);
																									deleteButton.action.items
																											.set(1,helpDialog);
																									deleteButton.action.listener = new StringUtils.ActionListener() {
																										@Override
																										public void onTouchEvent(
																												StringUtils.ItemList<Object> args) {
																											try {
																												StringUtils.StringList sourcePaths = (StringUtils.StringList) getArgOrNull(
																														args,
																														0);
																												FormDialog dialog = (FormDialog) args.get(1);
																												if (sourcePaths != null) {
																													int size = sourcePaths.size();
																													StringBuilder builder = new StringBuilder();
																													for (int i = 0; i < size; i++) {
																														String currentPath = sourcePaths.get(i);
																														if (StringUtils.isNotEmpty(currentPath)) {
																															// Backup paths are shown storage-relative; empty
																															// results are left out.
																															String displayPath = stripStoragePath(currentPath);
																															if (StringUtils.isNotEmpty(displayPath)) {
																																builder.append("\n" + displayPath);
																															}
																														}
																													}
																													String nameText = builder.toString();
																													if (StringUtils.isNotEmpty(nameText)) {
																														String titleText;
																														FormDialog formDialog = new FormDialog(context);
																														ViewFactory viewFactory = new ViewFactory(context);
																														View[] viewArray = new View[3];

																														if (sourcePaths.size() == 1) {
																															titleText = "* 같은 이름의 기존 파일을 삭제하시겠습니까?\n(Are you sure you want to delete an existing file with the same name?)";
																															viewArray[0] = viewFactory.createTextView(titleText);
																														} else {
																															titleText = "* 같은 이름의 기존 파일들을 모두 삭제하시겠습니까?\n(Are you sure you want to delete all existing files with the same name?)";
																															viewArray[0] = viewFactory.createTextView(titleText);
																														}

																														// The confirmation checkbox is read from slot 0 by
																														// the final listener; slots 1 and 2 hold the paths
																														// and the result dialog.
																														viewArray[1] = viewFactory.createCheckBox("삭제 결정\n(Confirm Delete)");
																														viewArray[2] = viewFactory.createTextView("* 삭제 대상 파일 목록:" + nameText);
																														formDialog.negativeCallback = new StringUtils.Callback();
																														formDialog.negativeCallback.items = new StringUtils.ItemList<>();
																														formDialog.negativeCallback.items.set(1,sourcePaths);
																														formDialog.negativeCallback.items.set(2,dialog);
																														formDialog.negativeCallback.listener = new StringUtils.ActionListener() {
																															@Override
																															public void onTouchEvent(StringUtils.ItemList<Object> args) {
																																try {
																																	CheckBox checkBox = (CheckBox) args.get(0);
																																	StringUtils.StringList sourcePaths = (StringUtils.StringList) args.get(1);
																																	FormDialog dialog = (FormDialog) args.get(2);
																																	AppUtil app = AppUtil.getInstance();
																																	if (checkBox != null) {
																																		if (checkBox.isChecked()) {
																																			if (sourcePaths != null) {
																																				int length = sourcePaths.size();
																																				int success = 0;
																																				// Counts successful deletes and derives the
																																				// failures. Example: 3 paths with 2 deleted report 2
																																				// of 3 and one failure.
																																				for (int i = 0; i < length; i++) {
																																					if (StringUtils.deletePath(sourcePaths.get(i))) {
																																						success++;
																																					}
																																				}
																																				int fail = length	- success;
																																				StringBuilder builder = new StringBuilder();
																																				if (success > 0) {
																																					builder.append(length	+ "개 중 "	+ success + "개 삭제 성공!");
																																				}
																																				if (fail > 0) {
																																					builder.append("\n\n* 삭제 실패: "	+ fail);
																																				}
																																				// With at least one deletion, the result dialog
																																				// closes, the summary is queued in operationResult
																																				// and the listing reloads to show it; with none, the
																																				// summary is shown directly.
																																				if (success > 0) {
																																					if (dialog != null) {
																																						dialog.release();
																																					}
																																					if (operationResult != null) {
																																						operationResult.release();
																																					}
																																					operationResult = new StringUtils.Callback();
																																					operationResult.items = new StringUtils.ItemList<>();
																																					operationResult.items.set(0,builder.toString());
																																					operationResult.listener = new StringUtils.ActionListener() {
																																						@Override
																																						public void onTouchEvent(StringUtils.ItemList<Object> args) {
																																							try {
																																								String summary = (String) args.get(0);
																																								if (operationResult != null) {
																																									operationResult.release();
																																									operationResult = null;
																																								}
																																								AppUtil app = AppUtil.getInstance();
																																								app.showCloseDialog(summary);
																																							} catch (Exception e) {
																																								e.printStackTrace();
																																							}
																																						}
																																					};
																																					reloadDirectory(path);
																																				} else {
																																					app.showCloseDialog(builder.toString());
																																				}
																																			}
																																		} else {
																																			app.showMessage("파일 삭제 작업 취소\n(Cancel Delete File Operation)");
																																		}
																																	}
																																} catch (Exception e) {
																																	e.printStackTrace();
																																}
																															}
																														};

																														formDialog.showDialog(false, 0,"최종 확인(Final confirmation)","닫기(close)","삭제(delete)",null,viewArray);
																													}
																												}
																											} catch (Exception e) {
																												e.printStackTrace();
																											}
																										}
																									};
																									views[1] = deleteButton.view;
																									// The delete button occupies views[1], so the
																									// summary goes to views[2].
																									index = 2;
																								}
																								views[index] = factory.createTextView("붙여넣기 작업이 끝났습니다 !\n"	+ summaryText);
																								helpDialog.showDialog(true, 0, null,"닫기(close)", null, null, views);
																							} catch (Exception e) {
																								e.printStackTrace();
																							}
																						}
																					};
																					// The progress is dismissed before reloading, whose
																					// showCallback then shows the summary.
																					progressHelper.dismissProgress();
																					reloadDirectory(path);
																				}
																			}
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																};
																thread.start();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													viewArray[index++] = pasteButton.view;
												} else {
													// Sort options are shown only when the clipboard is
													// empty.
													TextView textView = factory.createTextView("* 파일 목록 순서(File List Order)");
													viewArray[index++] = textView;
													StringUtils.RadioGroupHelper radioGroup = new StringUtils.RadioGroupHelper(context);
													RadioButton nameButton = radioGroup.createRadioButton("파일 이름순(By file name)");
													if (sortBySize) {
														nameButton.setChecked(false);
													} else {
														nameButton.setChecked(true);
													}

													RadioButton sizeButton = radioGroup.createRadioButton("파일 용량순(By file size)");
													if (sortBySize) {
														sizeButton.setChecked(true);
													} else {
														sizeButton.setChecked(false);
													}
													radioGroup.changeListener = new StringUtils.Callback();
													radioGroup.changeListener.items = new StringUtils.ItemList<>();
													radioGroup.changeListener.items.set(1, radioGroup);
													radioGroup.changeListener.listener = new StringUtils.ActionListener() {
														@Override
														public void onTouchEvent(StringUtils.ItemList<Object> args) {
															try {
																StringUtils.RadioGroupHelper radioGroup = (StringUtils.RadioGroupHelper) args.get(1);
																if (radioGroup != null) {
																	String currentTag = radioGroup.getSelectedLabel();
																	// sortBySize follows the selected label: it is true
																	// when the label contains the word used in the size
																	// option's label.
																	if (StringUtils.contains(currentTag,"용량순")) {
																		sortBySize = true;
																	} else {
																		sortBySize = false;
																	}
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													viewArray[index++] = radioGroup.view;
													// Offered only when a caller registered
													// currentLocationListener.
													if (currentLocationListener != null) {
														StringUtils.ActionButton selectButton = new StringUtils.ActionButton(
																context,"현재 위치 선택\n(Select Current Location)");
														selectButton.setup();
														selectButton.action = new StringUtils.Callback();
														selectButton.action.items = new StringUtils.ItemList<>();
														selectButton.action.items.set(0, menuDialog);
														selectButton.action.listener = new StringUtils.ActionListener() {
															@Override
															public void onTouchEvent(StringUtils.ItemList<Object> args) {
																try {
																	FormDialog dialog = (FormDialog) args.get(0);
																	if (dialog != null) {
																		dialog.release();
																	}
																	if (currentLocationListener != null) {
																		if (currentLocationListener.items == null) {
																			currentLocationListener.items = new StringUtils.ItemList<>();
																		}
																		currentLocationListener.items.set(0, path);
																		currentLocationListener.notifyListener();
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														viewArray[index++] = selectButton.view;
													}
												}
												// Reloads only when the thumbnail setting changed
												// while the menu was open; otherwise the callback
												// does nothing.
												menuDialog.positiveCallback = new StringUtils.Callback();
												menuDialog.positiveCallback.items = new StringUtils.ItemList<>();
												menuDialog.positiveCallback.items.set(0, menuDialog);
												menuDialog.positiveCallback.listener = new StringUtils.ActionListener() {
													@Override
													public void onTouchEvent(StringUtils.ItemList<Object> args) {
														try {
															if (needsReload == true) {
																needsReload = false;
																FormDialog dialog = (FormDialog) args.get(0);

																dialog.release();
																reloadDirectory(path);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												};
											}
											menuDialog.showDialog(false, 0, null,
													"닫기(close)", null, null,
													viewArray, StringUtils.scaleFloat(
															app.screenHeight, 1.4F));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								menuLayout.addView(menuButton.view);
								StringUtils.ActionButton selectButton = new StringUtils.ActionButton(
										context, "파일 선택\n(Select File)");
								// Created for each listing before the select button stores it in
								// its items.
								cancelItem = new StringUtils.ActionButton(context, "취소");
								selectButton.setup();
								selectButton.action = new StringUtils.Callback();
								selectButton.action.items = new StringUtils.ItemList<>();
								selectButton.action.items.set(0, cancelItem);
								// Enters selection mode, enables the cancel button and shows the
								// checkbox of every attached row; rows drawn later get their
								// visibility from rowRenderer.
								selectButton.action.listener = new StringUtils.ActionListener() {
									@Override
									public void onTouchEvent(StringUtils.ItemList<Object> args) {
										try {
											if (fileList.container != null) {
												selectionMode = true;
												StringUtils.ActionButton button = (StringUtils.ActionButton) args
														.get(0);
												button.view.setEnabled(true);
												ViewGroup listContainer = fileList.container;
												int countOf = listContainer.getChildCount();
												for (int i = 0; i < countOf; i++) {
													View itemView = listContainer.getChildAt(i);
													if (itemView != null) {
														if (itemView instanceof LinearLayout) {
															LinearLayout layout = (LinearLayout) itemView;
															CheckBox checkBox = (CheckBox) layout.findViewById(R.id.selector);
															if (checkBox != null) {
																checkBox.setVisibility(View.VISIBLE);
															}
															TextView nameView = (TextView) layout.findViewById(R.id.filetext);
															if (nameView != null) {
																String name = getTextOf(nameView);
																// Hides the checkbox of ".." rows; such a name
																// resolves to a directory, so the name test decides.
																if ((StringUtils.isNotEmpty(name)) && ((new File(path + "/" + name).isFile()) == false) && (StringUtils.isEqual("..", name))) {
																	if (checkBox != null) {
																		checkBox.setVisibility(View.INVISIBLE);
																	}
																}
															}
														}

													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								menuLayout.addView(selectButton.view);

								cancelItem.setup();
								cancelItem.action = new StringUtils.Callback();
								cancelItem.action.items = new StringUtils.ItemList<>();
								cancelItem.action.items.set(0, cancelItem);
								// Cancel resets the selection and disables the very button passed
								// in slot 0.
								cancelItem.action.listener = new StringUtils.ActionListener() {
									@Override
									public void onTouchEvent(
											StringUtils.ItemList<Object> args) {
										try {
											StringUtils.ActionButton button = (StringUtils.ActionButton) args
													.get(0);
											resetSelection(button);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								menuLayout.addView(cancelItem.view);
								// This code runs on the worker thread, so the button is disabled
								// through runOnUiThread.
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											cancelItem.setEnabled(false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								views[0] = menuLayout;
								if (fileList != null) {
									fileList.release();
								}
								// The list spans 70% of the screen width and 60% of its height.
								fileList = new StringUtils.ListContainer(
										null,
										null,
										app.percentOf(app.screenWidth, 70), app.percentOf(
												app.screenHeight, 60));
								fileList.itemClickListener = new StringUtils.Callback();
								fileList.itemClickListener.items = new StringUtils.ItemList<>();
								// Slots 1 and 2 hold this listing's names and directory; slot 0 is
								// read as the clicked index.
								fileList.itemClickListener.items.set(1,
										fileNames);
								fileList.itemClickListener.items.set(2, path);
								fileList.itemClickListener.listener = new StringUtils.ActionListener() {
									@Override
									public void onTouchEvent(StringUtils.ItemList<Object> args) {
										try {
											int itemIndex = (Integer) args.get(0);
											String[] itemArray = (String[]) args.get(1);
											String currentDir = (String) args.get(2);
											// ".." opens the parent by cutting at the last "/":
											// "/a/b" gives "/a". restoreSelection makes the parent
											// scroll to selectedIndex.
											if (StringUtils.isEqual(itemArray[itemIndex],"..")) {
												int index = currentDir.lastIndexOf("/");
												String parentPath = currentDir.substring(0, index);
												dialog.release();
												clearSelection();
												restoreSelection = true;
												reloadDirectory(parentPath);
											} else {
												// Names are joined to the slashed directory, so "/a"
												// and "/a/" both give "/a/<name>".
												String selectedPath = withTrailingSlash(currentDir)+ itemArray[itemIndex];
												File currentFolder = new File(selectedPath);
												if (currentFolder.isDirectory()) {
													dialog.release();
													selectedIndex = itemIndex;
													reloadDirectory(selectedPath);
												} else if (fileSelectListener != null) {
													if (fileSelectListener.items == null) {
														fileSelectListener.items = new StringUtils.ItemList<>();
													}
													fileSelectListener.items.set(0, selectedPath);
													fileSelectListener.notifyListener();
												} else {
													// Size is shown as the grouped byte count plus the
													// short form in parentheses, or nothing when under
													// 1000 bytes.
													long fileSize = StringUtils.getFileSize(selectedPath);
													String[] formattedSize = formatSizeParts(fileSize);
													if (formattedSize[1] == null) {
														formattedSize[1] = "";
													} else {
														formattedSize[1] = "(" + formattedSize[1] + ")";
													}
													FormDialog fileDialog = new FormDialog(context);
													ViewFactory factory = new ViewFactory(context);
													boolean imageOK = false;
													boolean audioOK = false;
													Bitmap imageBitmap = null;
													int width = 0;
													int height = 0;
													// Up to 7 views: label, optional preview, name
													// field, rename, delete, external copy, and one of
													// view, read or play.
													View[] viewArray = new View[7];
													int index = 0;
													String fileName = itemArray[itemIndex];
													String extension = StringUtils.getExtension(fileName);
													// The full image is decoded, then scaled when its
													// width reaches app.screenWidth or its height reaches
													// app.screenHeight. The resolution shown is that of
													// the decoded image before scaling.
													if (isImageFile(fileName)) {
														imageBitmap = BitmapFactory.decodeFile(selectedPath);
														if (imageBitmap != null) {
															width = imageBitmap.getWidth();
															height = imageBitmap.getHeight();
															AppUtil app = AppUtil.getInstance();
															if (width >= app.screenWidth) {
																imageBitmap = StringUtils.scaleBitmap(
																		imageBitmap,
																		app.percentOf(app.screenWidth, 90),
																		app.percentOf(app.screenHeight, 25));
															} else {
																if (height >= app.screenHeight) {
																	imageBitmap = StringUtils.scaleBitmap(
																			imageBitmap,
																			app.percentOf(app.screenWidth, 90),
																			app.percentOf(app.screenHeight, 25));
																}
															}
															imageOK = true;
														}
													} else if (isAudioFile(fileName) == true) {
														audioOK = true;
													}
													TextView labelText;
													if (imageOK) {
														labelText = factory.createTextView("선택한 파일:\n" + itemArray[itemIndex]
														+ "\n\n파일 크기:\n"	+ formattedSize[0]+ " bytes"+ formattedSize[1]	+ "\n이미지 해상도: "+ width+ "x"+ height);
													} else {
														labelText = factory.createTextView("선택한 파일:\n"+ itemArray[itemIndex]+ "\n\n파일 크기:\n"	+ formattedSize[0] + " bytes"+ formattedSize[1]);
													}
													viewArray[index++] = labelText;
													if (imageBitmap != null) {
														viewArray[index++] = factory.createImageViewFromBitmap(imageBitmap);
													}
													EditText inputText = factory.createEditText(" [ 옵션: 새로운 파일 이름 입력 ]");
													viewArray[index++] = inputText;

													StringUtils.ActionButton renameButton = new StringUtils.ActionButton(context,"파일 이름 변경\n(Rename File)");
													renameButton.setup();
													renameButton.action = new StringUtils.Callback();
													renameButton.action.items = new StringUtils.ItemList<>();
													renameButton.action.items.set(0, inputText);
													renameButton.action.items.set(1,selectedPath);
													renameButton.action.items.set(2,currentDir);
													renameButton.action.items.set(4,fileDialog);
													renameButton.action.items.set(5,itemArray[itemIndex]);

													renameButton.action.listener = new StringUtils.ActionListener() {
														@Override
														public void onTouchEvent(StringUtils.ItemList<Object> args) {
															try {
																AppUtil app = AppUtil.getInstance();
																EditText text = (EditText) args.get(0);
																String newName = StringUtils.textOf(text);
																if (StringUtils.isEmpty(newName)) {
																	app.showMessage("실패: 새로운 파일 이름을 입력해 주세요\n(Fail: Please enter a new file name)");
																} else {
																	String currentPath = (String) args.get(1);
																	String path = (String) args.get(2);
																	FormDialog targetDialog = (FormDialog) args.get(4);
																	String fileName = (String) args.get(5);
																	String baseName = StringUtils.getBaseName(fileName);
																	// The new name is compared with the old base name
																	// ignoring case; the old extension is kept. Example:
																	// "photo.jpg" with new name "trip" becomes
																	// "<dir>/trip.jpg".
																	if (StringUtils.isEqualIgnoreCase(baseName,newName)) {
																		app.showMessage("실패: 새로운 파일 이름이 원본 파일 이름과 같습니다.\n다른 파일 이름을 입력해 주세요\n(Fail: The new file name is the same as the source file name.\nPlease enter a different file name)");
																	} else {
																		String extension = StringUtils.getExtension(fileName);
																		// Built from the listing directory with "/" and the
																		// old extension, so only the base name changes.
																		String renamePath = path + "/" + newName + (extension == null ? "" : "." + extension);
																		// The status string decides: success, "ALREADY
																		// EXIST", or any other text shown as the failure.
																		String status = StringUtils.renameEntry( currentPath,renamePath, true);

																		if (StringUtils.isSuccess(status)) {
																			app.showMessage("성공: 파일 이름을 변경하였습니다\n(Success: renamed the file)");
																			// Both the detail dialog and the listing dialog are
																			// released before the directory is listed again.
																			targetDialog.release();
																			dialog.release();
																			reloadDirectory(path);
																		} else if (StringUtils.isEqual( status, "ALREADY EXIST")) {
																			app.showFailDialog("이미 같은 이름의 파일이 존재합니다.\n다른 이름으로 변경해 주십시오.\n(A file with the same name already exists.\nPlease change it to a different name.)");
																		} else {
																			app.showFailDialog(status);
																		}
																	}
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};

													viewArray[index++] = renameButton.view;

													StringUtils.ActionButton deleteFileButton = new StringUtils.ActionButton(context,"파일 삭제\n(Delete file)");
													deleteFileButton.setup();
													deleteFileButton.action = new StringUtils.Callback();
													deleteFileButton.action.items = new StringUtils.ItemList<>();
													deleteFileButton.action.items.set(0, selectedPath);
													deleteFileButton.action.items.set(1, fileDialog);
													deleteFileButton.action.items.set(2, currentDir);
													deleteFileButton.action.listener = new StringUtils.ActionListener() {
														@Override
														public void onTouchEvent(StringUtils.ItemList<Object> args) {
															try {
																String filePath = (String) args.get(0);
																FormDialog fileDialog = (FormDialog) args.get(1);
																String parentDir = (String) args.get(2);

																ViewFactory factory = new ViewFactory(context);
																FormDialog confirmDialog = new FormDialog(context);
																View[] viewArray = new View[2];
																StringBuilder fileBuilder = new StringBuilder();
																// Only the file's last path segment is shown in the
																// confirmation text.
																fileBuilder.append("* 삭제 대상 파일:\n" +getFileName(filePath)+ "\n\n* 이 파일을 정말로 삭제하시겠습니까?");
																viewArray[0] = factory.createTextView(fileBuilder.toString());
																CheckBox checkBox = factory.createCheckBox("삭제 결정\n(Confirm deletion)");
																viewArray[1] = checkBox;
																confirmDialog.negativeCallback = new StringUtils.Callback();
																confirmDialog.negativeCallback.items = new StringUtils.ItemList<>();
																confirmDialog.negativeCallback.items.set(0, filePath);
																confirmDialog.negativeCallback.items.set(1, fileDialog);
																confirmDialog.negativeCallback.items.set(2, parentDir);
																confirmDialog.negativeCallback.items.set(3, checkBox);
																confirmDialog.negativeCallback.listener = new StringUtils.ActionListener() {
																	@Override
																	public void onTouchEvent(StringUtils.ItemList<Object> args) {
																		try {
																			AppUtil app = AppUtil.getInstance();
																			String path = (String) args.get(0);
																			FormDialog targetDialog = (FormDialog) args.get(1);
																			String parent = (String) args.get(2);
																			CheckBox checkBox = (CheckBox) args.get(3);
																			boolean check = false;
																			if ((checkBox != null) && (checkBox.isChecked())) {
																				check = true;
																			}
																			if (check) {
																				if (StringUtils.deletePath(path)) {
																					app.showMessage("성공: 삭제하였습니다\n(Success: deleted)");
																					targetDialog.release();
																					// dialog is the listing dialog field at the time of
																					// the click, released before the reload.
																					dialog.release();
																					reloadDirectory(parent);
																				} else {
																					app.showErrorCode(2332	,"삭제 실패(Deletion failed)");
																				}
																			} else {
																				app.showFailDialog("\"삭제 결정\"에 체크를 하지 않아 파일 삭제를 취소하였습니다");
																			}
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																};
																confirmDialog.showDialog(false, 0,"최종 확인(Final confirmation)", "취소(cancel)","파일삭제(delete file)",null,viewArray);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													viewArray[index++] = deleteFileButton.view;
													StringUtils.ActionButton externalCopyButton = new StringUtils.ActionButton(context,"외부 저장소로 복사\n(Copy to external storage)");
													externalCopyButton.setup();
													externalCopyButton.action = new StringUtils.Callback();
													externalCopyButton.action.items = new StringUtils.ItemList<>();
													externalCopyButton.action.items.set(0, selectedPath);
													externalCopyButton.action.listener = new StringUtils.ActionListener() {
														@Override
														public void onTouchEvent(StringUtils.ItemList<Object> args) {
															try {
																String path = (String) args.get(0);

																String[] pathInfo = splitPath(path);
																if (pathInfo != null) {
																	AppUtil app = AppUtil.getInstance();
																	// Directory and name are passed separately to the
																	// helper's copyToExternal.
																	app.helper.copyToExternal(pathInfo[0],pathInfo[1]);
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													viewArray[index++] = externalCopyButton.view;

													if (imageOK) {
														StringUtils.ActionButton viewButton = new StringUtils.ActionButton(context,"이미지 크게 보기\n(View larger image)");
														viewButton.setup();
														viewButton.action = new StringUtils.Callback();
														viewButton.action.items = new StringUtils.ItemList<>();
														viewButton.action.items.set(0, itemArray[itemIndex]);
														viewButton.action.listener = new StringUtils.ActionListener() {
															@Override
															public void onTouchEvent(StringUtils.ItemList<Object> args) {
																try {
																	String selectedPath = (String) args.get(0);
																	// The stored plain name is joined to the listing
																	// directory with "/".
																	context.openImageFile(path + "/"+ selectedPath);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														viewArray[index++] = viewButton.view;
													} else if (StringUtils.isEqualIgnoreCase(extension, "txt")) {
														StringUtils.ActionButton readButton = new StringUtils.ActionButton(context,"파일 내용 보기\n(View file contents)");
														readButton.setup();
														readButton.action = new StringUtils.Callback();
														readButton.action.items = new StringUtils.ItemList<>();
														readButton.action.items.set(0, selectedPath);
														readButton.action.items.set(1, fileDialog);
														readButton.action.listener = new StringUtils.ActionListener() {
															@Override
															public void onTouchEvent(StringUtils.ItemList<Object> args) {
																try {
																	// The message thread runs beside the loading;
																	// StringUtils.TextLoader then calls
																	// showTextEditDialog with UTF-8.
																	Thread thread = new Thread() {
																		@Override
																		public void run() {
																			try {
																				AppUtil app = AppUtil.getInstance();
																				app.showMessage("파일을 읽는 중입니다...\n(Reading file...)");
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	};
																	thread.start();
																	String currentPath = (String) args.get(0);
																	FormDialog mainDialog = (FormDialog) args.get(1);
																	StringUtils.TextLoader textLoader = new StringUtils.TextLoader();
																	textLoader.action = new StringUtils.Callback();
																	textLoader.action.items = new StringUtils.ItemList<>();
																	textLoader.action.items.set(0,currentPath);
																	textLoader.action.items.set(1,mainDialog);
																	textLoader.action.listener = new StringUtils.ActionListener() {
																		@Override
																		public void onTouchEvent(StringUtils.ItemList<Object> args) {
																			try {
																				String currentPath = (String) args.get(0);
																				FormDialog mainDialog = (FormDialog) args.get(1);
																				// The listing directory is passed as rootPath, the
																				// directory reloaded after a successful save.
																				showTextEditDialog(
																						path,
																						currentPath,
																						mainDialog,
																						"UTF-8");
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	};
																	textLoader.run();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														viewArray[index++] = readButton.view;
													} else if (audioOK) {
														StringUtils.ActionButton playButton = new StringUtils.ActionButton(context,"음원 재생하기\n(Playing a sound source)");
														playButton.setup();
														playButton.action = new StringUtils.Callback();
														playButton.action.items = new StringUtils.ItemList<>();
														playButton.action.items.set(0, selectedPath);
														playButton.action.listener = new StringUtils.ActionListener() {
															@Override
															public void onTouchEvent(StringUtils.ItemList<Object> args) {
																try {
																	AppUtil app = AppUtil.getInstance();

																	String currentPath = (String) args.get(0);
																	SoundPlayer player = SoundPlayer.getInstance();
																	// Playback goes through the shared SoundPlayer
																	// instance.
																	player.play(currentPath);
																	app.showMessage("음원을 재생합니다\n(Play the sound source)");
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														};
														viewArray[index++] = playButton.view;
													}
													// The location title appears only when no root is
													// set, as in the listing title.
													if (rootDir == null) {
														fileDialog.showDialog(false, 0, "위치:"+ currentDir+ "/", "닫기(close)",null, null, viewArray);

													} else {
														fileDialog.showDialog(false, 0,null, "닫기(close)",null, null, viewArray);

													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								// Slots 3 and 4 hold this listing's names and directory; slots 0
								// to 2 are read as index, row view and parent container.
								fileList.rowRenderer = new StringUtils.Callback();
								fileList.rowRenderer.items = new StringUtils.ItemList<>();
								fileList.rowRenderer.items.set(3, fileNames);
								fileList.rowRenderer.items.set(4, path);
								fileList.rowRenderer.listener = new StringUtils.ActionListener() {
									@Override
									public void onTouchEvent(StringUtils.ItemList<Object> args) {
										try {
											final int index = (Integer) args.get(0);
											View view = (View) args.get(1);
											// The container is captured on every draw;
											// resetSelection and the select button walk its
											// children.
											fileList.container = (ViewGroup) args.get(2);
											String[] nameArray = (String[]) args.get(3);
											String currentDir = (String) args.get(4);
											final ImageView imageView = (ImageView) view.findViewById(R.id.folderimg);
											TextView textView = (TextView) view.findViewById(R.id.filetext);
											CheckBox checkBox = (CheckBox) view.findViewById(R.id.selector);
											// Every draw sets a new listener bound to this index,
											// replacing any earlier one on a reused row. It
											// toggles the flag rather than reading isChecked.
											checkBox.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View clickedView) {
													try {
														checkedItems[index] = !checkedItems[index];
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
											// In selection mode only ".." rows hide their
											// checkbox; outside it every checkbox is hidden.
											if (selectionMode == true) {
												String selectedPath = currentDir	+ "/" + nameArray[index];
												File selectedFolder = new File(selectedPath);
												if (selectedFolder.isFile()) {
													checkBox.setVisibility(View.VISIBLE);
												} else if (StringUtils.isEqual("..",	nameArray[index])) {
													checkBox.setVisibility(View.INVISIBLE);
												} else {
													checkBox.setVisibility(View.VISIBLE);
												}
												// A visible checkbox is restored from checkedItems,
												// so a reused row never shows another row's state.
												if (checkBox.getVisibility() == View.VISIBLE) {
													checkBox.setChecked(checkedItems[index]);
												}
											} else {
												checkBox.setVisibility(View.INVISIBLE);
											}
											AppUtil app = AppUtil.getInstance();
											textView.setTextSize(StringUtils.scaleFloat(
													app.screenHeight, 1.2F));
											textView.setText(nameArray[index]);
											String currentPath = currentDir+ "/"+ nameArray[index];
											textView = (TextView) view.findViewById(R.id.filetype);
											textView.setTextColor(Color.GRAY);
											TextView sizeView = (TextView) view.findViewById(R.id.filesize);
											// Directories get no type or size text and the folder
											// icon.
											if (new File(currentPath).isDirectory()) {
												textView.setText("");
												sizeView.setText("");
												imageView.setImageResource(R.drawable.folder_small);
											} else {
												String extension = StringUtils.getExtension(nameArray[index]);
												if (extension == null) {
													extension = "";
												}
												textView.setText("파일 타입: "+ extension);
												long fileSize = StringUtils.getFileSize(currentPath);
												// The short form is shown when present, else raw
												// bytes. Example: 512 bytes gives "512 bytes", 2048
												// gives "2.04KB".
												String[] formattedSize = formatSizeParts(fileSize);
												if (formattedSize != null) {
													if (formattedSize[1] != null) {
														sizeView.setText(" 파일 용량: "+ formattedSize[1]);
													} else {
														sizeView.setText(" 파일 용량: "	+ fileSize	+ " bytes");
													}
												} else {
													sizeView.setText(" 파일 용량: "	+ fileSize + " bytes");
												}
												if (isImageFile(currentPath)) {
													if (showThumbnails == true) {
														fileSize = StringUtils.getFileSize(currentPath);
														// Images of 1000000 bytes or more get a fixed icon,
														// so only smaller files are decoded while drawing
														// rows.
														if (fileSize >= 1000000L) {
															imageView.setImageResource(R.drawable.icon_image);
														} else {
															Bitmap imageBitmap = BitmapFactory.decodeFile(currentPath);
															Bitmap scaledBitmap;
															if (imageBitmap != null) {
																// Thumbnails are scaled to 7% of the screen width
																// and 6% of its height; a failed decode leaves the
																// image empty.
																scaledBitmap = StringUtils.scaleBitmap(imageBitmap,	app.percentOf(app.screenWidth, 7),app.percentOf(app.screenHeight,	6));
																if (scaledBitmap != null) {
																	imageView.setImageBitmap(scaledBitmap);
																} else {
																	imageView.setImageBitmap(null);
																}
															} else {
																imageView.setImageBitmap(null);
															}
														}
													} else {
														imageView.setImageBitmap(null);
													}
												} else {
													if (isAudioFile(currentPath) == true) {
														// Audio, video and txt icons are built at 9% of the
														// screen width and 6% of its height; other files get
														// no image.
														StringUtils.IconFactory creator = new StringUtils.IconFactory();
														Bitmap iconBitmap = creator.createIcon(R.drawable.icon_music_cd,app.percentOf(app.screenWidth, 9),app.percentOf(app.screenHeight, 6));
														imageView.setImageBitmap(iconBitmap);
													} else if (isVideoFile(currentPath) == true) {
														StringUtils.IconFactory creator = new StringUtils.IconFactory();
														Bitmap iconBitmap = creator.createIcon(R.drawable.icon_videotape,app.percentOf(app.screenWidth, 9),app.percentOf(app.screenHeight, 6));
														imageView.setImageBitmap(iconBitmap);
													} else if (StringUtils.isEqualIgnoreCase(extension,"txt")) {
														StringUtils.IconFactory creator = new StringUtils.IconFactory();
														Bitmap iconBitmap = creator.createIcon(R.drawable.docu_txt,app.percentOf(app.screenWidth, 9),	app.percentOf(app.screenHeight, 6));
														imageView.setImageBitmap(iconBitmap);
													} else {
														imageView.setImageBitmap(null);
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								// The list shows fileNames in the multi-select row layout.
								ListView listView = fileList
										.createListView(
												0.0F,
												0.0F,
												fileNames,
												R.layout.simplefexpl_layout_multi,
												false);
								listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
								// A fresh array per listing, so no selection carries over between
								// directories.
								checkedItems = new boolean[fileNames.length];
								views[1] = listView;
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Fast scroll is disabled on the UI thread, since this
											// code runs on the worker thread.
											fileList.listView.setFastScrollEnabled(false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								// Runs after the listing is shown: restores the scroll position
								// after "..", fires any pending operationResult, then shows the
								// message.
								dialog.showCallback = new StringUtils.Callback();
								dialog.showCallback.items = new StringUtils.ItemList<>();
								dialog.showCallback.items.set(0, fileList);
								dialog.showCallback.listener = new StringUtils.ActionListener() {
									@Override
									public void onTouchEvent(StringUtils.ItemList<Object> args) {
										try {
											StringUtils.ListContainer list = (StringUtils.ListContainer) args
													.get(0);
											if (restoreSelection == true) {
												if (list != null) {
													list.setSelection(selectedIndex);
												}
												restoreSelection = false;
											}
											if (operationResult != null) {
												operationResult.notifyListener();
											}
											if (StringUtils.isNotEmpty(message)) {
												app.showCloseDialog(true,message);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								// Ends browsing: clears the selection, notifies refreshListener,
								// then releases this browser.
								dialog.positiveCallback = new StringUtils.Callback();
								dialog.positiveCallback.listener = new StringUtils.ActionListener() {
									@Override
									public void onTouchEvent(
											StringUtils.ItemList<Object> args) {
										try {
											clearSelection();
											if (refreshListener != null) {
												refreshListener.notifyListener();
											}
											FileBrowser.this.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								if (rootDir == null) {
									dialog.showDialog(false, 0, "파일탐색기:"
											+ path + "/", "닫기(close)", null,
											null, views);
								} else {
									dialog.showDialog(false, 0, null,
											"닫기(close)", null, null, views);
								}
							} else {
								// Reached only at the root, where an empty directory adds no ".."
								// rows; browsing ends.
								if (refreshListener != null) {
									refreshListener.notifyListener();
								}
								release();
								app.showMessage("저장된 데이터가 없습니다. 탐색을 종료합니다.\n(No data was saved. Exit the navigation.)");
							}
						}
					} else {
						// The path is missing or not a directory; the current dialog stays.
						AppUtil app = AppUtil.getInstance();
						app.showMessage("취소: 파일이 없는 폴더입니다\n(Canceled: Folder without files)");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

    // True for the ASCII characters '[' through '`'.
    private boolean isBracketChar(char ch) {
        // The range is 91 to 96: '[', '\', ']', '^', '_' and '`', all lying between capitals (65
        // to 90) and small letters (97 to 122).
        return ('[' <= ch && ch <= '`');
    }

    private class ListGroup {
        StringUtils.StringList first;
        StringUtils.StringList second;
        StringUtils.StringList third;
    }

    /**
     * Counters filled by measureFolder and combined with add; the folder info dialog, the delete
     * preview and the paste progress read them.
     */
    class FolderStats {
        public void reset() {
            // Zeroes every counter, so one instance can be reused for each folder.
            this.otherCount = this.fileCount = this.folderCount = 0;
            this.totalSize = 0;
        }

        /**
         * totalSize is not part of the total.
         */
        public int total() {
            return this.folderCount + this.fileCount + this.otherCount;
        }

        public int folderCount, fileCount, otherCount;
        public long totalSize;

        /**
         * Sums field by field; a null argument is ignored.
         */
        public void add(FolderStats toAdd) {
            if (toAdd != null) {
                this.folderCount += toAdd.folderCount;
                this.fileCount += toAdd.fileCount;
                this.otherCount += toAdd.otherCount;
                this.totalSize += toAdd.totalSize;
            }
        }
    }

    /**
     * Wraps an ImageView whose click, once bindClick is called, notifies item.
     */
    public class ClickableImage {
        private ImageView imageView;
        public StringUtils.Callback item;

        /**
         * Drops the view and releases item.
         */
        public void release() {
            this.imageView = null;
            if (this.item != null) {
                this.item.release();
                this.item = null;
            }
        }

        public ClickableImage(Context context) {
            try {
                this.imageView = new ImageView(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the wrapped view so it can be added to a layout directly.
         */
        public ImageView setImage(int imageId) {
            try {
                this.imageView.setImageResource(imageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.imageView;
        }

        public ImageView setImage(Bitmap bitmap) {
            try {
                this.imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.imageView;
        }

        /**
         * item is read at click time, so it can be set before or after binding.
         */
        public void bindClick() {
            try {
                this.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (ClickableImage.this.item != null) {
                                ClickableImage.this.item.notifyListener();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards checkbox clicks to item with the clicked view in slot 0; the menu's thumbnail
     * checkbox uses it.
     */
    class CheckBoxBinder {
        public StringUtils.Callback item;
        public CheckBox checkBox;

        /**
         * item can be assigned after construction, since the click listener reads it at click
         * time.
         */
        public CheckBoxBinder(CheckBox _checkBox) {
            try {
                this.checkBox = _checkBox;
                if (_checkBox != null) {
                    _checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (CheckBoxBinder.this.item != null) {
                                    if (CheckBoxBinder.this.item.items == null) {
                                        CheckBoxBinder.this.item.items = new StringUtils.ItemList<>();
                                    }
                                    // The clicked view goes into slot 0 before notifyListener, so
                                    // each click overwrites the previous one's view. items is
                                    // created only on first click and then reused.
                                    CheckBoxBinder.this.item.items.set(0, v);
                                    CheckBoxBinder.this.item.notifyListener();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
