/*
 * Copies plain text to the system clipboard and reads text back from it. The ClipboardManager is
 * fetched from the stored Context and kept for later calls. Both methods catch every exception, so
 * a failure shows up as no effect or a null result.
 */
package com.jalbevex.speechtotext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {

    private ClipboardManager clipboardManager;
    private Context context;

    public ClipboardHelper(Context context) {
        this.context = context;
    }

    public void copyToClipboard(String text) {
        try {
            if (null != text) {
                // Fetched on every copy, and the stored reference also serves readClipboard.
                clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label only describes the clip; the pasted content is the text alone.
                ClipData clipBoard = ClipData.newPlainText("LABEL", text);
                clipboardManager.setPrimaryClip(clipBoard);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first item only. It returns null when there is no clip, no
     * description, an item without text (such as a URI item) or any exception.
     */
    public String readClipboard() {
        try {
            if (null == clipboardManager)
                clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);

            if (!clipboardManager.hasPrimaryClip()) return null;

            if (null != clipboardManager.getPrimaryClipDescription()) {

                ClipData clipData = clipboardManager.getPrimaryClip();

                if (null != clipData) {

                    ClipData.Item item = clipData.getItemAt(0);

                    if (null != item) {

                        CharSequence memoText = item.getText();

                        if (null != memoText) {
                            return memoText.toString();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
