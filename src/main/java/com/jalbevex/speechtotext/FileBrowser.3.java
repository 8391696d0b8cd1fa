package com.jalbevex.speechtotext;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 파일 브라우저.
 */
public class FileBrowser {
    private boolean keepOriginal;
    private FileUtil.PanelState operationResult;
    private MainActivity context;

    /**
     * Opens a viewer for the text file at selectPath. rootPath is the directory reloaded after a
     * successful save, and taskRunner is released only in that case.
     */
    private void showTextEditDialog(final String rootPath, final String selectPath,
                                     final TaskRunner taskRunner, final String originName) {
        try {
            String content = FileUtil.readFileContent(FileUtil.trimPath(selectPath, 0, 0), originName);

            StoragePaths sp = StoragePaths.getInstance();
            TaskRunner mgr = new TaskRunner(context);

            ViewFactory factory = new ViewFactory(context);

            // The dialog body is laid out in this order: edit item, copy row, size slider, then
            // the selectable content view.
            View[] vs = new View[4];

            FileUtil.ItemHolder itemReplace = new FileUtil.ItemHolder(context, "텍스트 편집\n(Edit Text)");
            itemReplace.setup();

            itemReplace.item = new FileUtil.PanelState();
            itemReplace.item.args = new FileUtil.TripleResult<>();
            itemReplace.item.args.put(0, content);
            itemReplace.item.args.put(1, mgr);
            itemReplace.item.args.put(2, selectPath);
            itemReplace.item.args.put(3, taskRunner);
            itemReplace.item.listener = new FileUtil.ActionListener() {
                @Override
                public void onTouchEvent(FileUtil.TripleResult<Object> args) {
                    try {
                        String contentArg = (String) args.get(0);
                        TaskRunner mgrArg = (TaskRunner) args.get(1);
                        String selectArg = (String) args.get(2);
                        TaskRunner taskRunnerArg = (TaskRunner) args.get(3);

                        // The viewer dialog's runner is released before the editor is given a new
                        // one.
                        if (mgrArg != null) mgrArg.release();
                        mgrArg = new TaskRunner(FileBrowser.this.context);
                        ViewFactory factory2 = new ViewFactory(FileBrowser.this.context);
                        View[] views = new View[1];
                        EditText editText = factory2.createEditText(null);
                        editText.setText(contentArg);
                        views[0] = editText;

                        mgrArg.negativeCallback = new FileUtil.PanelState();
                        mgrArg.negativeCallback.args = new FileUtil.TripleResult<>();
                        mgrArg.negativeCallback.args.put(1, selectArg);
                        mgrArg.negativeCallback.args.put(2, taskRunnerArg);
                        mgrArg.negativeCallback.listener = new FileUtil.ActionListener() {
                            @Override
                            public void onTouchEvent(FileUtil.TripleResult<Object> args) {
                                try {
                                    String origin2 = (String) args.get(0);
                                    String name2 = (String) args.get(1);
                                    TaskRunner t2 = (TaskRunner) args.get(2);

                                    String[] splited = FileUtil.splitName(name2);
                                    String backupName = FileBrowser.this.makeBackupName(splited[0], splited[1], false);
                                    String msg = FileUtil.makeCopyPath(true, FileUtil.toFileData(origin2), splited[0], splited[1], 0L);
                                    // The message from makeCopyPath is used both as the success
                                    // test and as the text of the failure dialog.
                                    if (FileUtil.isSuccess(msg)) {
                                        // The caller's runner is released only when the save
                                        // succeeds. On failure it is left untouched.
                                        if (t2 != null) t2.release();
                                        // Only one pending success notice is kept. Any previous
                                        // one is released before it is replaced.
                                        if (FileBrowser.this.operationResult != null) FileBrowser.this.operationResult.release();
                                        FileBrowser.this.operationResult = new FileUtil.PanelState();
                                        FileBrowser.this.operationResult.args = new FileUtil.TripleResult<>();
                                        FileBrowser.this.operationResult.args.put(0, backupName);
                                        FileBrowser.this.operationResult.listener = new FileUtil.ActionListener() {
                                            @Override
                                            public void onTouchEvent(FileUtil.TripleResult<Object> args) {
                                                try {
                                                    String arg0 = (String) args.get(0);

                                                    TaskRunner t4 = new TaskRunner(FileBrowser.this.context);
                                                    ViewFactory f4 = new ViewFactory(FileBrowser.this.context);
                                                    View[] vs4 = new View[1];
                                                    TextView tv = f4.createTextView(
                                                            "저장하였습니다 !!(saved)\n\n"
                                                                    + "* 기존에 있던 원본 파일은\n" + arg0 + "\n파일에 보관하였습니다.");
                                                    vs4[0] = tv;
                                                    t4.showDialog(true, 0, "성공(success)", "닫기(close)", null, null, vs4);
                                                } catch (Exception e) { e.printStackTrace(); }
                                                // The notice is shown once. After it appears, the
                                                // holder is released and cleared, so a later save
                                                // starts fresh.
                                                if (FileBrowser.this.operationResult != null) {
                                                    FileBrowser.this.operationResult.release();
                                                    FileBrowser.this.operationResult = null;
                                                }
                                            }
                                        };

                                        // The listing at rootPath is reloaded only after a
                                        // successful save.
                                        FileBrowser.this.reloadDirectory(rootPath);
                                    } else {
                                        StoragePaths.getInstance().showFailDialog(2942, msg);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    StoragePaths.getInstance().showErrorCode(2943, e.getMessage());
                                }
                            }
                        };

                        mgrArg.showDialog(true, 0, null, "닫기(close)", "저장(save)", null, views);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            vs[0] = itemReplace.root;

            LinearLayout layout = new LinearLayout(context);
            final EditText editCopyCount = factory.createEditText(" [ 옵션: 복사할 글자 수 ]");
            sp.configureInput(editCopyCount);
            layout.addView(editCopyCount);

            final String finalContent = content;

            FileUtil.ItemHolder itemCopy = new FileUtil.ItemHolder(context, "복 사");
            itemCopy.setup();
            itemCopy.item = new FileUtil.PanelState();
            itemCopy.item.args = new FileUtil.TripleResult<>();
            itemCopy.item.args.put(0, editCopyCount);
            itemCopy.item.args.put(1, finalContent);
            itemCopy.item.listener = new FileUtil.ActionListener() {
                @Override
                public void onTouchEvent(FileUtil.TripleResult<Object> args) {
                    try {
                        EditText editText = (EditText) args.get(0);
                        String txt = (String) args.get(1);

                        String countStr = FileUtil.textOf(editText);
                        countStr = FileUtil.trim(countStr);
                        int count = FileUtil.toInt(countStr);

                        if (count <= 0) {
                            StoragePaths.getInstance().showMessage("복사할 글자 수를 입력해 주세요\n(Please enter the number of characters to copy)");
                        } else {
                            int txtLen = txt.length();
                            // A count equal to the text length is accepted and copies the whole
                            // text. Only larger counts fail. For "hello", 3 copies "hel", 5 copies
                            // everything and 6 is rejected.
                            if (count > txtLen) {
                                StoragePaths.getInstance().showMessage("실패: 텍스트의 전체 글자 수("
                                        + txtLen + ")보다 낮은 개수를 입력해야 합니다");
                            } else {
                                // substring counts UTF-16 code units, so a count can split a
                                // surrogate pair.
                                String textToCopy = txt.substring(0, count);

                                TaskRunner t2 = new TaskRunner(FileBrowser.this.context);
                                ViewFactory f2 = new ViewFactory(FileBrowser.this.context);
                                View[] vs2 = new View[1];
                                TextView tv = f2.createTextView(textToCopy);
                                vs2[0] = tv;

                                t2.negativeCallback = new FileUtil.PanelState();
                                t2.negativeCallback.args = new FileUtil.TripleResult<>();
                                t2.negativeCallback.args.put(2, textToCopy);
                                t2.negativeCallback.listener = new FileUtil.ActionListener() {
                                    @Override
                                    public void onTouchEvent(FileUtil.TripleResult<Object> args) {
                                        try {
                                            StoragePaths paths = StoragePaths.getInstance();
                                            String v = (String) args.get(2);
                                            if (FileUtil.isNotEmpty(v)) {
                                                ClipboardHelper cp = new ClipboardHelper(FileBrowser.this.context);
                                                cp.copyToClipboard(v);
                                                paths.showMessage("성공: 복사하였습니다\n(Success: Copy Successful)");
                                            } else {
                                                paths.showMessage("실패: 복사할 텍스트가 없습니다\n(Fail: No text to copy)");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                t2.showDialog(false, 0, "복사할 텍스트(Text to copy)",
                                        "취소(cancel)", "복사(copy)", null, vs2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            layout.addView(itemCopy.root);

            vs[1] = layout;

            FileUtil.TextSizeSlider view = new FileUtil.TextSizeSlider(context, null,
                    sp.percentOf(sp.errorCode, 60),
                    sp.percentOf(sp.retryCount, 5), 100);

            final TextView tv = factory.createTextView(content);

            // slider position (0..100) sets the text size of the content view
            view.callback = new FileUtil.PanelState();
            view.callback.args = new FileUtil.TripleResult<>();
            view.callback.args.put(1, tv);
            view.callback.listener = new FileUtil.ActionListener() {
                @Override
                public void onTouchEvent(FileUtil.TripleResult<Object> args) {
                    try {
                        int arg0 = (Integer) args.get(0);
                        TextView tv = (TextView) args.get(1);
                        if (tv != null) {
                            StoragePaths paths = StoragePaths.getInstance();
                            float value = (float) arg0;
                            // Position 0 is raised to 1 so the size passed to scaledSize is never
                            // zero. After dividing by 10, position 0 gives 0.1, 50 gives 5.0 and
                            // 100 gives 10.0.
                            if (value == 0) value = 1;
                            value /= 10;
                            tv.setTextSize(FileUtil.scaledSize(paths.retryCount, value));
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
            };

            tv.setTextIsSelectable(true);
            vs[2] = view.build();
            vs[3] = tv;

            // The title shows the length in UTF-16 units. If content is null, this line throws and
            // the outer catch skips the whole dialog.
            mgr.showDialog(false, 0, "글자 수: " + content.length(), "닫기(close)", null, null, vs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void scheduleTextAction(EditText view) {
        try {
            FileUtil.DelayedTask task = new FileUtil.DelayedTask();
            task.args = new FileUtil.TripleResult<>();
            task.args.put(0, view);
            task.callback = new FileUtil.ResultCallback() {
                @Override
                public void onResult(FileUtil.TripleResult<Object> args) {
                    try {
                        EditText e = (EditText) args.get(0);
                        FileBrowser.this.context.focusInput(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Focus is requested 300 ms after scheduling, through the delayed task, not
            // immediately.
            task.run(300L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String uniqueFileName(String selectPath, String baseName, boolean addParen) {
        String ret = baseName;

        try {
            // An empty path or name is returned unchanged, without checking the disk.
            if (FileUtil.isEmpty(selectPath)) return ret;
            if (FileUtil.isEmpty(baseName)) return ret;

            int num = 2;
            String ext = null;

            // selectPath is joined to the candidate with no separator, so it must already end with
            // one. If "a.txt" is taken, the next tries are "a(2).txt", "a(3).txt" with addParen,
            // or "a2.txt", "a3.txt" without it.
            while (FileUtil.exists(selectPath + ret)) {
                if (ext == null) ext = FileUtil.getExtension(baseName);
                // The stem always comes from the original baseName, not from the last candidate,
                // so each new number replaces the previous one instead of piling up.
                String name = FileUtil.getBaseName(baseName);
                if (addParen) {
                    ret = name + "(" + num + ")." + ext;
                } else {
                    ret = name + num + "." + ext;
                }
                num++;
            }

        } catch (Exception e) { e.printStackTrace(); }

        // If an exception occurs, the last candidate tried is returned, and that name may still
        // exist.
        return ret;
    }

    /**
     * Returns null when args is null or the lookup throws, so callers need no try block of their
     * own.
     */
    Object getArgOrNull(FileUtil.TripleResult<Object> args, int idx) {
        if (args != null) {
            try { return args.get(idx); } catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }

    /**
     * Returns the last path segment and skips one trailing slash: "/a/b/c.txt" gives "c.txt",
     * "/a/b/" gives "b", "c" gives "c" and "/" gives "". Null or empty input gives null. Only a
     * single trailing slash is skipped, so "/a//" gives "".
     */
    private String getFileName(String path) throws Exception {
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
        // With no slash before the name, the name starts at index 0.
        if (x < 0) x = 0;

        StringBuilder sb = new StringBuilder();
        for (int idx2 = x; idx2 <= lastSlashIdx; idx2++) {
            char ch = path.charAt(idx2);
            if (ch == '/') break;
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Uses the same scan as getFileName and also returns the parent part up to and including its
     * last slash. "/a/b/" gives {"/a/", "b"} and "c" gives {"", "c"}. Null or empty input gives
     * null, so callers must check before indexing.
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
        for (int idx2 = x; idx2 <= lastSlashIdx; idx2++) {
            char ch = path.charAt(idx2);
            if (ch == '/') break;
            sb.append(ch);
        }

        String[] ret = new String[2];
        ret[0] = path.substring(0, x);
        ret[1] = sb.toString();

        return ret;
    }

    private String createCopyDirectory(String selectPath) {
        String ret = null;
        try {
            if (FileUtil.isNotEmpty(selectPath) && new File(selectPath).isDirectory()) {
                String[] pair = splitPath(selectPath);
                String rootPath = pair[0];
                rootPath = resolveDir(rootPath);
                String name = pair[1];
                int k = 0;

                // Candidate names run "name - Copy", then "name - Copy(2)", "name - Copy(3)" and
                // so on. The first pass sets k to 1 and the increment below makes the first
                // numbered suffix 2, so "(1)" is never used. The loop ends only when a free name
                // is found.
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
                        // Only the new folder's name is returned, not its full path. A null return
                        // means the path was empty, was not a directory, or an exception occurred.
                        ret = suffix;
                        break;
                    }

                    ++k;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Redraws path using the current keepOriginal setting.
     */
    public void reloadDirectory(final String path) {
        showDirectory(path, keepOriginal, false, null);
    }
}
