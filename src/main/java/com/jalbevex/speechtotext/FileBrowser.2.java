package com.jalbevex.speechtotext;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class FileBrowser {
    /**
     * Returns only the new name relative to dirpath, never a full path. It is null when either
     * argument is empty, when dirpath + fname does not exist, or when the copy fails.
     */
    String makeUniqueName(String dirpath, String fname, boolean bMove) {
        try {
            if(FileUtil.isEmpty(dirpath)) {
                return null;
            } else if(FileUtil.isEmpty(fname)) {
                return null;
            }
            // Paths below are built by plain concatenation, so dirpath must end in a slash first.
            dirpath = withTrailingSlash(dirpath);
            if(FileUtil.exists(dirpath + fname)) {
                String ext = FileUtil.getExtension(fname);
                // The suffix goes on the base name, so "a.wav" first becomes "a - 원본.wav".
                String uname = FileUtil.getBaseName(fname) + " - 원본";
                if(FileUtil.exists(dirpath + uname + "." + ext)) {
                    String varname = null;
                    // Numbering starts at 2, giving "a - 원본(2).wav", then (3) and so on, until a
                    // free name is found.
                    int i = 2;
                    for(; i > 0; i++) {
                        varname = dirpath + uname + "(" + i + ")." + ext;
                        if(FileUtil.exists(varname)) {
                            continue;
                        } else {
                            if(bMove) {
                                FileUtil.copyFile(dirpath + fname, varname, true);
                                // With bMove, copyFile is called with true and then finishCopy
                                // completes the step for the original file.
                                FileUtil.finishCopy(varname, dirpath, fname);
                            } else {
                                FileUtil.copyFile(dirpath + fname, varname, false);
                            }
                            return uname + "(" + i + ")." + ext;
                        }
                    }
                } else {
                    String copyres;
                    if(bMove) {
                        FileUtil.copyFile(dirpath + fname, dirpath + uname + "." + ext, true);
                        copyres = FileUtil.finishCopy(dirpath + uname + "." + ext, dirpath, fname);
                    } else {
                        copyres = FileUtil.copyFile(dirpath + fname, dirpath + uname + "." + ext, false);
                    }
                    if(FileUtil.isSuccess(copyres)) {
                        return uname + "." + ext;
                    } else {
                        AppUtil.getInstance().showFailDialog(copyres);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks path depth first and sorts every entry into one of the three lists of curResult.
     * Regular files are only classified, never deleted, while a directory's delete is attempted
     * only after all its children are visited. An empty path returns curResult unchanged, which
     * may be null.
     */
    private DeleteResult classifyPaths(String path, FileUtil.StringList protectedFiles, DeleteResult curResult) {
        try {
            if(FileUtil.isEmpty(path)) {
                return curResult;
            } else if(curResult == null) {
                curResult = new DeleteResult();
            }
            File root = new File(path);
            if(root.isDirectory()) {
                String[] names = root.list();
                if(names != null) {
                    // Both the child paths and the recorded directory entry carry the trailing
                    // slash.
                    path = withTrailingSlash(path);
                    int i = 0;
                    for(; i < names.length; i++) {
                        curResult = classifyPaths(path + names[i], protectedFiles, curResult);
                    }
                }
                if(root.delete()) {
                    if(curResult.copiedFiles == null) {
                        curResult.copiedFiles = new FileUtil.StringList();
                    }
                    curResult.copiedFiles.add(path);
                } else {
                    if(curResult.failedDeletes == null) {
                        curResult.failedDeletes = new FileUtil.StringList();
                    }
                    curResult.failedDeletes.add(path);
                }
            } else if(root.isFile()) {
                if(protectedFiles != null) {
                    // A protected file goes to failedRenames whether or not it is audio.
                    if(protectedFiles.contains(path)) {
                        if(curResult.failedRenames == null) {
                            curResult.failedRenames = new FileUtil.StringList();
                        }
                        curResult.failedRenames.add(path);
                    } else {
                        if(FileUtil.isAudioFile(path)) {
                            if(curResult.copiedFiles == null) {
                                curResult.copiedFiles = new FileUtil.StringList();
                            }
                            curResult.copiedFiles.add(path);
                        } else {
                            if(curResult.failedDeletes == null) {
                                curResult.failedDeletes = new FileUtil.StringList();
                            }
                            curResult.failedDeletes.add(path);
                        }
                    }
                } else {
                    if(FileUtil.isAudioFile(path)) {
                        if(curResult.copiedFiles == null) {
                            curResult.copiedFiles = new FileUtil.StringList();
                        }
                        curResult.copiedFiles.add(path);
                    } else {
                        if(curResult.failedDeletes == null) {
                            curResult.failedDeletes = new FileUtil.StringList();
                        }
                        curResult.failedDeletes.add(path);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return curResult;
    }

    /**
     * Only rows the ListView currently has as children are examined. The result is null when no
     * row qualifies.
     */
    CheckBox[] getFileCheckBoxes(String cwd, ListView files) {
        if(files == null) {
            return null;
        }
        try {
            if(FileUtil.isEmpty(cwd)) {
                return null;
            }
            int size = 0, i = 0, count = 0;
            cwd = withTrailingSlash(cwd);
            size = files.getChildCount();
            for(; i < size; i++) {
                LinearLayout lay = (LinearLayout)files.getChildAt(i);
                if(lay != null) {
                    lay = (LinearLayout)lay.findViewById(R.id.upline);
                    if(lay != null) {
                        TextView rect = (TextView)lay.findViewById(R.id.filetext);
                        if(rect != null) {
                            String fname = getText(rect);
                            if(FileUtil.isNotEmpty(fname)) {
                                File fobj = new File(cwd + fname);
                                if(fobj.isFile()) {
                                    count++;
                                } else if(fobj.isDirectory()) {
                                    // The ".." parent entry is a directory but gets no checkbox.
                                    if(!FileUtil.equalsName(fname, "..")) {
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The first pass only counts, so the array can be sized exactly. The second pass must
            // apply the same filter, or id would run past the array or leave null slots.
            if(count < 1) {
                return null;
            }
            CheckBox[] chks = new CheckBox[count];
            int id = 0;
            for(i = 0; i < size; i++) {
                LinearLayout lay = (LinearLayout)files.getChildAt(i);
                if(lay != null) {
                    lay = (LinearLayout)lay.findViewById(R.id.upline);
                    if(lay != null) {
                        TextView rect = (TextView)lay.findViewById(R.id.filetext);
                        if(rect != null) {
                            String fname = getText(rect);
                            if(FileUtil.isNotEmpty(fname)) {
                                File fobj = new File(cwd + fname);
                                if(fobj.isFile()) {
                                    chks[id++] = (CheckBox)lay.findViewById(R.id.selector);
                                } else if(fobj.isDirectory()) {
                                    if(!FileUtil.equalsName(fname, "..")) {
                                        chks[id++] = (CheckBox)lay.findViewById(R.id.selector);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return chks;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**Return statistical info about a folder(or file)*/
    ErrorStats measureFolder(String folName, ErrorStats stats) {
        try {
            if(FileUtil.isNotEmpty(folName)) {
                String[] names = (new File(folName)).list();
                if(FileUtil.isEmptyArray(names)) {
                    String folpath = withTrailingSlash(folName);
                    int i = 0;
                    File fobj;
                    for(; i < names.length; i++) {
                        if(names[i] != null) {
                            fobj = new File(folpath + names[i]);
                            if(fobj.isFile()) {
                                // elapsedMs receives file sizes in bytes. deletions counts files,
                                // substitutions counts directories, and hits counts entries that
                                // are neither.
                                stats.elapsedMs += fobj.length();
                                stats.deletions++;
                            } else if(fobj.isDirectory()) {
                                stats.substitutions++;
                                stats = measureFolder(folpath + names[i], stats);
                            } else {
                                stats.hits++;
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
     * Returns the first segment, keeping a leading slash and the slash that ends it. For example,
     * "/storage/emulated/0" gives "/storage/", "sdcard/x" gives "sdcard/", and "abc" gives "abc".
     */
    private String firstPathSegment(String path) {
        try {
            if(FileUtil.isEmpty(path)) {
                return null;
            }
            int loop = 0, i = 0;
            char ch;
            StringBuilder strb = new StringBuilder();
            loop = path.length();
            ch = path.charAt(0);
            // The leading slash is taken before the loop, so the loop does not stop on it at once.
            if(ch == '/') {
                strb.append(ch);
                i = 1;
            }
            for(; i < loop; i++) {
                ch = path.charAt(i);
                if(ch == '/') {
                    strb.append(ch);
                    break;
                } else {
                    strb.append(ch);
                }
            }
            return strb.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty path lists "/storage/". File.list() gives null when the path is not a readable
     * directory.
     */
    private String[] listEntries(String path) {
        try {
            if(FileUtil.isEmpty(path)) {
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
     * Accepts exactly 9 characters: four that pass isUpperLetter or isDigit, then '-', then four
     * more of the same kind, e.g. "AB12-CD34".
     */
    private boolean isValidShortName(String name) {
        try {
            if(FileUtil.isEmpty(name)) {
                return false;
            }
            int loop = name.length(), i = 0;
            char ch;
            if(loop != 9) {
                return false;
            }
            for(; i < 4; i++) {
                ch = name.charAt(i);
                if(!FileUtil.isUpperLetter(ch)) {
                    if(!FileUtil.isDigit(ch)) {
                        return false;
                    }
                }
            }
            // At this point i is 4, so this reads the fifth character and moves i to the last
            // four.
            ch = name.charAt(i++);
            if(ch == '-') {
                for(; i < loop; i++) {
                    ch = name.charAt(i);
                    if(!FileUtil.isUpperLetter(ch)) {
                        if(!FileUtil.isDigit(ch)) {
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
     * Keeps the entries accepted by isValidShortName, in order. The result is null, never an empty
     * array, when names is null or nothing matches.
     */
    private String[] filterValidShortNames(String[] names) {
        FileUtil.StringList larr = null;
        if(names != null) {
            try {
                int i = 0;
                for(; i < names.length; i++) {
                    if(names[i] != null) {
                        if(isValidShortName(names[i])) {
                            if(larr == null) {
                                // Sized to the input length, the most that can match.
                                larr = new FileUtil.StringList(names.length);
                            }
                            larr.add(names[i]);
                        }
                    }
                }
                if(larr != null) {
                    return larr.toArray();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each list stays null until its first entry, so null means no entries of that kind.
     */
    private class DeleteResult {
        FileUtil.StringList failedDeletes;
        FileUtil.StringList failedRenames;
        FileUtil.StringList copiedFiles;
    }
}
