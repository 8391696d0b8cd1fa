/*
 * Lets the user save a copy of one of the app's own files through the system's create-document
 * picker, in two steps linked by requestCode and the remembered sourcePath: copyToExternal starts
 * the picker, and the copy runs only when the activity passes the picked document back.
 */
package com.jalbevex.speechtotext;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file of the app's storage to a place the user picks: copyToExternal asks for a new
 * document, and SpeechActivity.onActivityResult hands the answer to handleResult under
 * requestCode, which writes the file into it.
 */
public class ActionHandler {
    /**
     * Passed to startActivityForResult, so this same value comes back to
     * SpeechActivity.onActivityResult together with the picker's answer.
     */
    public int requestCode = 0x5c07;
    private SpeechActivity activity;
    private String sourcePath;

    public ActionHandler(SpeechActivity activity) { this.activity = activity; }

    /**
     * dir and name are joined with File, so dir needs no trailing separator. name is also offered
     * as the suggested title in the picker.
     */
    public void copyToExternal(String dir, String name) {
        try {
            // The file is remembered here, since the result only carries the chosen document.
            sourcePath = new File(dir, name).getAbsolutePath();

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The generic binary type lets any file be saved, whatever its real format.
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_TITLE, name);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Depends on copyToExternal having set sourcePath first. A null data, a null or unreadable
     * source, or a document that cannot be opened all throw inside the try and end in the failure
     * dialog.
     */
    public void handleResult(Intent data) {
        InputStream in = null;
        OutputStream out = null;

        try {
            Uri uri = data.getData();

            in = new FileInputStream(sourcePath);
            out = activity.getContentResolver().openOutputStream(uri);

            // The file is streamed in 8 KB chunks. read returns -1 at the end of the file, and
            // that ends the loop.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
            out.flush();

            AppUtil.getInstance().showMessage("성공: 외부 저장소로 복사하였습니다\n(Success: Copied to external storage)");
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.getInstance().showFailDialog(AppUtil.getInstance().getErrorMessage(e));
        } finally {
            // Both streams are closed whether the copy worked or failed. A stream still null after
            // an early failure is skipped.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
