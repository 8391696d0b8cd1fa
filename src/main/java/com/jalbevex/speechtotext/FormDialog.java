/*
 * Turns views supplied by the caller into a scrollable form inside an AlertDialog. When a button
 * is pressed, that button's callback receives the form values, and then the dialog is torn down.
 * Setup runs on the caller's thread, while creation and display run in a task posted about 10 ms
 * later on the main looper. The dialogBuilder, dialog and formViews fields carry state between
 * those steps and the later clicks. release also sets context to null, and the next showDialog
 * passes that null context to the builder. collectValues reads the latest form at any time,
 * including after release.
 */
package com.jalbevex.speechtotext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds and shows an AlertDialog holding optional form views, and passes the form's values to the
 * callback of the button pressed. After any button press the dialog releases itself, so the
 * callbacks must be set again before another showDialog.
 */
public class FormDialog {
    /**
     * Notified when the dialog appears. release leaves this field set.
     */
    public StringUtils.Callback showCallback;
    /**
     * Each button callback receives its form values in items and is cleared by release after the
     * press.
     */
    public StringUtils.Callback positiveCallback;
    public StringUtils.Callback negativeCallback;
    public StringUtils.Callback neutralCallback;
    private Context context = null;
    private AlertDialog.Builder dialogBuilder = null;
    /**
     * Null until the posted task runs, and null again after release.
     */
    private AlertDialog dialog = null;
    /**
     * The form of the latest showDialog. release keeps it, so collectValues still sees the form
     * after a button press.
     */
    private View[] formViews = null;

    public FormDialog(Context ctx) { context = ctx; }

    /**
     * Cancels the dialog, drops the context and builder, and releases and clears the three button
     * callbacks. showCallback and formViews are left as they are. Exceptions are only printed.
     */
    public void release() {
        try {
            if (dialog != null) {
                // cancel closes a dialog that is shown. The field is then dropped, so a second
                // release skips this step.
                dialog.cancel();
                dialog = null;
            }

            context = null;
            dialogBuilder = null;

            // Releasing a callback empties its items and listener, so a Callback object the caller
            // still holds is empty afterwards.
            if (positiveCallback != null) {
                positiveCallback.release();
                positiveCallback = null;
            }

            if (negativeCallback != null) {
                negativeCallback.release();
                negativeCallback = null;
            }

            if (neutralCallback != null) {
                neutralCallback.release();
                neutralCallback = null;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Same as the full overload, with the text size taken from StringUtils.scaleFloat of
     * AppUtil's screenHeight and 1.5f.
     */
    public void showDialog(boolean modal, int iconResID, String title, String positiveText, String negativeText, String neutralText, View[] formItems) {
        // Example: a screenHeight of 2000 gives 2000 * 1.5 / 100 = 30. TextView.setTextSize(float)
        // reads this value as scaled pixels.
        showDialog(modal, iconResID, title, positiveText, negativeText, neutralText, formItems, StringUtils.scaleFloat(AppUtil.getInstance().screenHeight, 1.5f));
    }

    /**
     * All builder setup happens on the calling thread, while create() and show() are posted to the
     * main looper. A null formItems gives a dialog with no form, and null entries in it are
     * skipped. modal true keeps the dialog open until a button is pressed (the terms and
     * permission notices); false lets Back close it.
     */
    public void showDialog(final boolean modal, int iconResID, String title, String positiveText, String negativeText, String neutralText, View[] formItems, final float textSize) {
        try {
            // Inside the listeners, this refers to the listener itself, so self is kept to reach
            // release on the FormDialog.
            final FormDialog self = this;
            // The field is overwritten on every call, and the posted task reads it when it runs,
            // not when it is posted.
            dialogBuilder = new AlertDialog.Builder(context);

            if (iconResID != 0) {
                dialogBuilder.setIcon(iconResID);

                // An icon with an empty title gets a single space as its title.
                if (StringUtils.isEmpty(title)) title = " ";
            }

            // Without an icon, a null title leaves the title unset and an empty one becomes a
            // single space.
            if (title != null) {
                if (StringUtils.isEmpty(title)) title = " ";
                dialogBuilder.setTitle(title);
            }

            // Cleared first so collectValues never returns the fields of an earlier dialog.
            formViews = null;

            if (formItems != null) {
                formViews = formItems;
                final AppUtil appUtil = AppUtil.getInstance();

                LinearLayout formLayout = new LinearLayout(context);
                formLayout.setOrientation(LinearLayout.VERTICAL);

                ScrollView scrollView = new ScrollView(context);
                // Left and right padding come from percentOf(screenWidth, 2) and top padding from
                // percentOf(screenHeight, 2). Bottom padding stays 0.
                scrollView.setPadding(appUtil.percentOf(appUtil.screenWidth, 2), appUtil.percentOf(appUtil.screenHeight, 2), appUtil.percentOf(appUtil.screenWidth, 2), 0);

                for (int ii = 0; ii < formItems.length; ++ii) {
                    if (formItems[ii] != null) {
                        // EditText and CheckBox extend TextView, so they get the text size too.
                        // RadioGroup and DatePicker keep their own.
                        if (formItems[ii] instanceof TextView) {
                            ((TextView)formItems[ii]).setTextSize(textSize);
                        }

                        // A view that already has a parent makes addView throw. The outer catch
                        // then prints the exception before anything is posted, so no dialog
                        // appears. Each form therefore needs views that are not in another layout.
                        formLayout.addView(formItems[ii]);
                    }
                }

                scrollView.addView(formLayout);
                // The scroll view lets a long form scroll inside the dialog without growing past
                // it.
                dialogBuilder.setView(scrollView);
            }

            // The click listeners read this array, fixed for this call, rather than the field that
            // a later showDialog resets. A dialog with no form gives them an empty one.
            View[] formViewsItems = (formViews != null) ? formViews : new View[0];

            // A null or empty label leaves that button out, together with its listener.
            if (StringUtils.isNotEmpty(positiveText)) {
                dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Values go in form order. RadioGroup and CheckBox are added as the
                            // views themselves and EditText as its text string. Other view types,
                            // DatePicker included, are left out here. The list is created only
                            // when the first value is added, and anything already in it is kept.
                            if (positiveCallback != null) {
                                // The walk runs over formViewsItems, the array captured for this
                                // dialog, so a later showDialog call cannot change what this
                                // button reports.
                                for (int ii = 0; ii < formViewsItems.length; ++ii) {
                                    if (formViewsItems[ii] != null) {
                                        if (formViewsItems[ii] instanceof RadioGroup) {
                                            if (positiveCallback.items == null) positiveCallback.items = new StringUtils.ItemList<>();
                                            // The RadioGroup view itself is added, so the listener
                                            // can read which button is checked.
                                            positiveCallback.items.add(formViewsItems[ii]);
                                        }
                                        else if (formViewsItems[ii] instanceof EditText) {
                                            Editable text = ((EditText)formViewsItems[ii]).getText();

                                            if (text != null) {
                                                if (positiveCallback.items == null) positiveCallback.items = new StringUtils.ItemList<>();
                                                positiveCallback.items.add(text.toString());
                                            }
                                        }
                                        else if (formViewsItems[ii] instanceof CheckBox) {
                                            if (positiveCallback.items == null) positiveCallback.items = new StringUtils.ItemList<>();
                                            positiveCallback.items.add(formViewsItems[ii]);
                                        }
                                    }
                                }

                                // The listener is notified before release, which would otherwise
                                // empty items and null the listener first.
                                positiveCallback.notifyListener();
                            }

                            // This runs even without a callback, and release() then clears every
                            // button callback and the context.
                            dialog.cancel();
                            self.release();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }

            // The negative button follows the same steps as the positive one, with its own
            // callback and list.
            if (StringUtils.isNotEmpty(negativeText)) {
                dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Same collection as the positive button, into
                            // negativeCallback.items.
                            if (negativeCallback != null) {
                                for (int ii = 0; ii < formViewsItems.length; ++ii) {
                                    if (formViewsItems[ii] != null) {
                                        if (formViewsItems[ii] instanceof RadioGroup) {
                                            if (negativeCallback.items == null) negativeCallback.items = new StringUtils.ItemList<>();
                                            negativeCallback.items.add(formViewsItems[ii]);
                                        }
                                        else if (formViewsItems[ii] instanceof EditText) {
                                            Editable text = ((EditText)formViewsItems[ii]).getText();

                                            if (text != null) {
                                                if (negativeCallback.items == null) negativeCallback.items = new StringUtils.ItemList<>();
                                                negativeCallback.items.add(text.toString());
                                            }
                                        }
                                        else if (formViewsItems[ii] instanceof CheckBox) {
                                            if (negativeCallback.items == null) negativeCallback.items = new StringUtils.ItemList<>();
                                            negativeCallback.items.add(formViewsItems[ii]);
                                        }
                                    }
                                }

                                negativeCallback.notifyListener();
                            }

                            // Here dialog is the listener's DialogInterface parameter, which hides
                            // the field of the same name. As with the other buttons, cancel and
                            // release run only after the callback has been notified.
                            dialog.cancel();
                            self.release();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }

            // The neutral button follows the same steps, with neutralCallback.
            if (StringUtils.isNotEmpty(neutralText)) {
                dialogBuilder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Same collection as the positive button, into neutralCallback.items.
                            if (neutralCallback != null) {
                                for (int ii = 0; ii < formViewsItems.length; ++ii) {
                                    if (formViewsItems[ii] != null) {
                                        if (formViewsItems[ii] instanceof RadioGroup) {
                                            if (neutralCallback.items == null) neutralCallback.items = new StringUtils.ItemList<>();
                                            neutralCallback.items.add(formViewsItems[ii]);
                                        }
                                        else if (formViewsItems[ii] instanceof EditText) {
                                            Editable text = ((EditText)formViewsItems[ii]).getText();

                                            if (text != null) {
                                                if (neutralCallback.items == null) neutralCallback.items = new StringUtils.ItemList<>();
                                                neutralCallback.items.add(text.toString());
                                            }
                                        }
                                        else if (formViewsItems[ii] instanceof CheckBox) {
                                            if (neutralCallback.items == null) neutralCallback.items = new StringUtils.ItemList<>();
                                            neutralCallback.items.add(formViewsItems[ii]);
                                        }
                                    }
                                }

                                neutralCallback.notifyListener();
                            }

                            dialog.cancel();
                            self.release();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }

            // The dialog field is set only inside this task, about 10 ms later on the main thread,
            // so it stays null until then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // create is called once per showDialog, so each call gives a new
                        // AlertDialog, and the field points at the latest one.
                        dialog = dialogBuilder.create();
                        if (modal) dialog.setCancelable(false);
                        else dialog.setCancelable(true);

                        // The show listener is attached only if showCallback is set at creation
                        // time, and the field is read again when the dialog appears.
                        if (showCallback != null) {
                            // The listener reads showCallback again when it fires, so clearing the
                            // field in between stops the notification.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    try {
                                        if (showCallback != null) showCallback.notifyListener();
                                    } catch (Exception e) { e.printStackTrace(); }
                                }
                            });
                        }

                        // Shown on the main thread. The modal setting above already decides
                        // whether Back can close it.
                        dialog.show();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }, 10);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Reads the current form in order: DatePicker as a date string, EditText as its text, and
     * RadioGroup and CheckBox as the views. Returns null when there is no form or when no value
     * was added.
     */
    public StringUtils.ItemList<Object> collectValues() {
        // formViews stays null until a showDialog call is given formItems.
        if (formViews == null) return null;
        StringUtils.ItemList<Object> values = null;

        try {
            for (int ii = 0; ii < formViews.length; ++ii) {
                if (formViews[ii] != null) {
                    if (formViews[ii] instanceof DatePicker) {
                        DatePicker dp = (DatePicker)formViews[ii];
                        // DatePicker months start at 0, hence the +1. There is no zero padding, so
                        // month index 0 and day 5 end the string as ".1.5".
                        String dateStr = dp.getYear() + "." + (dp.getMonth() + 1) + "." + dp.getDayOfMonth();

                        // The list is created only when the first value is added, so a form with
                        // only unsupported views also gives null.
                        if (values == null) values = new StringUtils.ItemList<>();
                        values.add(dateStr);
                    }
                    else if (formViews[ii] instanceof RadioGroup) {
                        if (values == null) values = new StringUtils.ItemList<>();
                        values.add(formViews[ii]);
                    }
                    else if (formViews[ii] instanceof EditText) {
                        Editable text = ((EditText)formViews[ii]).getText();

                        if (text != null) {
                            if (values == null) values = new StringUtils.ItemList<>();
                            values.add(text.toString());
                        }
                    }
                    else if (formViews[ii] instanceof CheckBox) {
                        if (values == null) values = new StringUtils.ItemList<>();
                        values.add(formViews[ii]);
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        // Any exception is printed, and the values gathered up to that point are returned.
        return values;
    }
}
