/*
 * Shows a titled message with OK and cancel buttons, or a Toast, from any thread. show builds the
 * dialog at once and posts only create and show to the main looper. Each button calls whichever
 * dispatcher its field holds at the moment of the click.
 */
package com.jalbevex.speechtotext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a message in an AlertDialog with up to two buttons: OK dispatches okEvents and cancel
 * dispatches cancelEvents. Like FormDialog, the builder is set up on the calling thread and the
 * dialog is created and shown on the main thread, so it can be called from worker threads.
 */
public class ConfirmDialog {
    /**
     * Read when the button is pressed, so it may be assigned after show.
     */
    public EventDispatcher okEvents;
    public EventDispatcher cancelEvents;
    private Context context = null;

    public ConfirmDialog(Context ctx) { context = ctx; }

    public void show(boolean modal, String title, String message, String buttonText) {
        // No icon and no cancel button. A null or empty buttonText leaves the dialog with no
        // button at all.
        show(modal, 0, title, message, buttonText, null);
    }

    public void show(boolean modal, int iconResID, String title, String message, String okText) {
        show(modal, iconResID, title, message, okText, null);
    }

    /**
     * modal means what it means in FormDialog.showDialog: true keeps the dialog open until a
     * button is pressed.
     */
    public void show(final boolean modal, int iconResID, String title, String message, String okText, String cancelText) {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            if (iconResID != 0) {
                dialogBuilder.setIcon(iconResID);

                // With an icon, a null or empty title becomes a space, so the setTitle below is
                // always reached.
                if (StringUtils.isEmpty(title)) title = " ";
            }

            // Without an icon, a null title leaves the title unset.
            if (title != null) {
                if (StringUtils.isEmpty(title)) title = " ";
                dialogBuilder.setTitle(title);
            }

            if (message != null) dialogBuilder.setMessage(message);

            if (StringUtils.isNotEmpty(okText)) {
                dialogBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // The AlertDialog closes itself after a button press, so this handler
                            // only calls the dispatcher.
                            if (okEvents != null) okEvents.dispatch();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }

            if (StringUtils.isNotEmpty(cancelText)) {
                dialogBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            if (cancelEvents != null) cancelEvents.dispatch();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }

            // Each call makes a new builder and a new dialog. The builder is captured as final and
            // used once, on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog dialog = dialogBuilder.create();
                        // A modal dialog ignores Back and outside touches. With modal true and no
                        // button text, nothing can close it.
                        if (modal) dialog.setCancelable(false);
                        else dialog.setCancelable(true);

                        dialog.show();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * A short message (a Toast), posted to the main thread.
     */
    public void showMessage(final String text) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // context must still be valid when the posted Toast runs.
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }
}
