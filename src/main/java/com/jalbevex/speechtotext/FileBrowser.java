package com.jalbevex.speechtotext;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class FileBrowser
{
	private StringUtils.ActionButton cancelItem;
	private boolean[] checkedItems;
	public StringUtils.Callback refreshListener;
	private String[] fileNames;
	private boolean namesChanged;
	private BrowserDialog dialog;
	private boolean moveMode;
	private boolean keepOriginal;
	private int selectedIndex;
	private StringUtils.FileList fileList;
	private boolean selectionMode;
	private boolean restoreSelection;
	public StringUtils.Callback restoreListener;
	private String rootDir;
	private StringUtils.Callback rootDirListener;
	private String clipboardDir;
	private String[] clipboardItems;
	private boolean sortBySize;
	public StringUtils.Callback fileSelectListener;
	public StringUtils.Callback currentLocationListener;
	private ActivityHost context;
	
	public FileBrowser(ActivityHost host) {
		this.context = host;
	}
	
	/**
	 * Each released member is set to null, so a second call does not release it again. Any
	 * exception is printed and swallowed.
	 */
	public void release() {
		try {
			this.context = null;
			this.rootDir = null;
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
	
	private char toLower(char c) {
		// Adding 32 maps an ASCII capital to its lower-case form, e.g. 'A' (65) becomes 'a' (97).
		if (StringUtils.isUpperCase(c) == true) {
			c += 32;
		}
		return c;
	}
	
	private boolean bothLetters(char char1, char char2) {
		return (StringUtils.isLetter(char1) && StringUtils.isLetter(char2));
	}
	
	/**
	 * Returns '<', '>' or '=' for name1 against name2, and 'X' when either is null or the
	 * comparison throws. Letters that differ only in case count as equal, so "File" and "file"
	 * give '='.
	 */
	private char compareNames(String name1, String name2) {
		if (name1 != null && name2 != null) {
			try {
				boolean noValue = false;
				int name1Length = name1.length();
				int name2Length = name2.length();
				if (name1Length > 0 && name2Length > 0) {
					int bound = name1Length;
					if (name1Length >= name2Length) {
						bound = name2Length;
					}
					for (int z = 0; z < bound; z += 1) {
						char char1 = name1.charAt(z);
						char char2 = name2.charAt(z);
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
				// Reached only when one or both names are empty; compareTo then sorts "" before
				// any non-empty name.
				if (noValue == true) {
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
		return 'X';
	}
	
	/**
	 * Bubble sort of n - 1 passes. It swaps only on a strict '<' or '>', so equal names and 'X'
	 * results keep their order.
	 */
	private void sortByName(String[] names, boolean descending) {
		if (names == null) {
			return;
		}
		try {
			if (names.length < 2) {
				return;
			}
			for (int df = 0; df < (names.length - 1); df += 1) {
				for (int ef = 0; ef < (names.length - 1); ef += 1) {
					boolean ok = false;
					if (descending == true) {
						if (this.compareNames(names[ef],names[(ef + 1)]) == '<') {
							ok = true;
						}
					} else if (this.compareNames(names[ef],names[(ef + 1)]) == '>') {
						ok = true;
					}
					if (ok == true) { // swap
						String temp = names[ef];
						names[ef] = names[(ef + 1)];
						names[(ef + 1)] = temp;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * The path must already end in '/', because names are appended to it directly.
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
			for (int df = 0; df < (names.length - 1); df += 1) {
				for (int ef = 0; ef < (names.length - 1); ef += 1) {
					// Both sizes are read from disk again on every comparison.
					fileSize1 = StringUtils.getFileSize(path + names[ef]);
					fileSize2 = StringUtils.getFileSize(path + names[(ef + 1)]);
					boolean ok = false;
					if (descending == true) {
						if (fileSize1 < fileSize2) {
							ok = true;
						}
					} else if (fileSize1 > fileSize2) {
						ok = true;
					}
					if (ok == true) { // swap
						String temp = names[ef];
						names[ef] = names[(ef + 1)];
						names[(ef + 1)] = temp;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	// puts directories first, then files, each group sorted
	private void sortItems(String path, String[] names) {
		if (names == null) {
			return;
		}
		try {
			File[] fileItem = new File[names.length];
			int dirCount = 0;
			int fileCount = 0;
			for (int ax = 0; ax < names.length; ax += 1) {
				File fileItem1 = new File(path + "/" + names[ax]);
				fileItem[ax] = fileItem1;
				if (fileItem1.isDirectory() == true) {
					dirCount += 1;
				}
				else if (fileItem1.isFile() == true) {
					fileCount += 1;
				}
			}
			String[] dirNames = null;
			if (dirCount > 0) {
				dirNames = new String[dirCount];
			}
			String[] fileNames = null;
			if (fileCount > 0) {
				fileNames = new String[fileCount];
			}
			dirCount = 0;
			fileCount = 0;
			File fileItem1 = null;
			for (int ax = 0; ax < names.length; ax += 1) {
				fileItem1 = fileItem[ax];
				if (fileItem1.isDirectory() == true) {
					dirNames[dirCount] = names[ax];
					dirCount += 1;
				}
				else if (fileItem1.isFile() == true) {
					fileNames[fileCount] = names[ax];
					fileCount += 1;
				}
			}
			int listIndex = 0;
			if (dirNames != null) {
				sortByName(dirNames, false);
				dirCount = 0;
				for (int ax = 0; ax < dirNames.length; ax += 1) {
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
				for (int ax = 0; ax < fileNames.length; ax += 1) {
					names[listIndex] = fileNames[fileCount];
					listIndex += 1;
					fileCount += 1;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	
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
	
	public static boolean isAudioFile(String path) {
		if (StringUtils.hasExtension(path, "ogg") == true) {
			return true;
		}
		if (StringUtils.hasExtension(path, "wav") == true) {
			return true;
		}
		return false;
	}
	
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
	 * Uses decimal units (1000, not 1024) and cuts to 3 significant digits, rounding down. For
	 * example, 1,999,999 gives "1.99MB" and 1500 gives "1.5KB". Sizes below 1000 return null.
	 */
	public static String formatSize(long size) {
		String finalSize = null;
		MathContext zz = new MathContext(3,RoundingMode.DOWN);
		if (size >= 1000000000000L) { // TB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000000000000L);
			v = v.divide(v1,zz);
			finalSize = v.toString() + "TB";
		}
		else if (size >= 1000000000) { // GB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000000000L);
			v = v.divide(v1,zz);
			finalSize = v.toString() + "GB";
		}
		else if (size >= 1000000) { // MB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000000L);
			v = v.divide(v1,zz);
			finalSize = v.toString() + "MB";
		}
		else if (size >= 1000) { // KB
			BigDecimal v = new BigDecimal(size);
			BigDecimal v1 = new BigDecimal(1000L);
			v = v.divide(v1,zz);
			finalSize = v.toString() + "KB";
		}
		return finalSize;
	}
	
	public static String[] formatSizeParts(long size) {
		return new String[] { StringUtils.formatNumber(String.valueOf(size)), formatSize(size) };
	}
	
	public String getTextOf(TextView view) {
		if (view != null) {
			CharSequence seq = view.getText();
			if (seq != null) {
				String text = seq.toString();
				return text;
			}
		}
		return null;
	}
	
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
	 * Clears the checked flags before the views. The check boxes are made INVISIBLE, so they keep
	 * their layout space.
	 */
	private void resetSelection(StringUtils.ActionButton cancelItem) {
		try {
			if (this.fileList.container != null) {
				this.clearSelection();
				if (cancelItem != null) {
					if (cancelItem.button != null) {
						cancelItem.button.setEnabled(false);
					}
				}
				ViewGroup containerView = this.fileList.container;
				int count = containerView.getChildCount();
				View checkBoxView = null;
				CheckBox checkBox = null;
				for (int i = 0; i < count; i += 1) {
					checkBoxView = containerView.getChildAt(i);
					if (checkBoxView != null) {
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
	 * Drops the first storagePath.length() characters without comparing them to storagePath. A
	 * path no longer than that is returned unchanged.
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
	 * Index i of checkedItems refers to fileNames[i]. Returns null when nothing is checked.
	 */
	private String[] getCheckedNames() {
		try {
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
		if (names == null) {
			return null;
		}
		StringUtils.ItemList<String[]> cslc = null;
		try {
			File[] fileItems = new File[names.length];
			int dirCount = 0;
			int fileCount = 0;
			int other = 0;
			File finx = null;
			for (int ax = 0; ax < fileItems.length; ax += 1) {
				finx = new File(path + "/" + names[ax]);
				fileItems[ax] = finx;
				if (finx.isFile() == true) {
					fileCount += 1;
					continue;
				}
				if (finx.isDirectory() == true) {
					// ".." is neither counted nor listed as a directory.
					if (StringUtils.isEqual(names[ax], "..") == false) {
						dirCount += 1;
					}
					continue;
				}
				other += 1;
			}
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
				String[] other1 = null;
				if (dirCount > 0) {
					dirNames = new String[dirCount];
				}
				if (fileCount > 0) {
					fileNames = new String[fileCount];
				}
				if (other > 0) {
					other1 = new String[other];
				}
				dirCount = 0;
				fileCount = 0;
				other = 0;
				for (int ax = 0; ax < fileItems.length; ax += 1) {
					finx = fileItems[ax];
					if (finx.isFile() == true) {
						if (fileNames != null) {
							fileNames[fileCount] = names[ax];
							fileCount += 1;
						}
						continue;
					}
					if (finx.isDirectory() == true) {
						if (dirNames != null) {
							if (StringUtils.isEqual(names[ax], "..") == false) {
								dirNames[dirCount] = names[ax];
								dirCount += 1;
							}
						}
						continue;
					}
					if (other1 != null) {
						other1[other] = names[ax];
						other += 1;
					}
				}
				cslc = new StringUtils.ItemList<String[]>(3);
				cslc.set(0, dirNames);
				cslc.set(1, fileNames);
				cslc.set(2, other1);
				return cslc;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}
	
	// returns the number of files and directories deleted
	private int deleteRecursive(String folderPath) {
		int count = 0;
		try {
			if (StringUtils.hasText(folderPath) == false) {
				return count;
			}
			File f = new File(folderPath);
			if (f.exists() == true) {
				String[] names = f.list();
				if (StringUtils.hasItems(names) == true) {
					String finx = null;
					File fy = null;
					for (int ax = 0; ax < names.length; ax += 1) {
						finx = folderPath + "/" + names[ax];
						fy = new File(finx);
						if (fy.exists() == true) {
							if (fy.isFile() == true) {
								boolean ok = fy.delete();
								if (ok == true) {
									count += 1;
								}
							} else if (fy.isDirectory() == true) {
								// Children are removed first, because File.delete fails on a
								// directory that is not empty.
								int rm = deleteRecursive(finx);
								count += rm;
							}
						}
					}
				}
				// Also removes folderPath when it is a plain file, since list() then gives no
				// names.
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
	
	int lastIndex(String str) {
		if (StringUtils.isNullOrEmpty(str) == true) {
			return -1;
		}
		return (str.length() - 1);
	}
	
	/**
	 * Adds a '/' only when it is missing, e.g. "a/b" becomes "a/b/". A null or empty path is
	 * returned as is.
	 */
	String withTrailingSlash(String path) {
		if (StringUtils.isNullOrEmpty(path) == true) {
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
}
