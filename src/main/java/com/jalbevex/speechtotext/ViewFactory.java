/*
 * Builds bare Android widgets bound to one Context and sets the given text, hint or image on each.
 * A string is applied only when StringUtils.isNotEmpty accepts it, so the widget otherwise keeps
 * its blank default. No layout params are set, so the caller must add each view to a parent and
 * size it.
 */
package com.jalbevex.speechtotext;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class ViewFactory {
    private Context context;
    public ViewFactory(Context c) {
        this.context = c;
    }

    public TextView createTextView(String text) {
        TextView textView = new TextView(this.context);
        if (StringUtils.isNotEmpty(text)) {
            textView.setText(text);
        }
        return textView;
    }

    /*
        autoLink is a Linkify mask; 0 leaves auto-linking off.
     */
    public TextView createAutoLinkTextView(String text, int autoLink) {
        TextView textView = new TextView(this.context);
        // The mask is set before setText because TextView applies auto-linking when text is set.
        // With empty text nothing is linked until text is set later.
        if (0 != autoLink) {
            textView.setAutoLinkMask(autoLink);
        }
        if (StringUtils.isNotEmpty(text)) {
            textView.setText(text);
        }
        return textView;
    }

    public EditText createEditText(String hint) {
        EditText editText = new EditText(this.context);
        // The hint shows only while the field is empty; the field's text stays blank.
        if (StringUtils.isNotEmpty(hint)) {
            editText.setHint(hint);
        }
        return editText;
    }

    public Button createButton(String text) {
        Button button = new Button(this.context);
        if (StringUtils.isNotEmpty(text)) {
            button.setText(text);
        }
        return button;
    }

    public CheckBox createCheckBox(String text) {
        CheckBox checkBox = new CheckBox(this.context);
        if (StringUtils.isNotEmpty(text)) {
            checkBox.setText(text);
        }
        return checkBox;
    }

    public RadioButton createRadioButton(String text) {
        RadioButton radioButton = new RadioButton(this.context);
        if (StringUtils.isNotEmpty(text)) {
            radioButton.setText(text);
        }
        return radioButton;
    }

    public ImageView createImageViewFromResource(int resID) {
        ImageView imageView = new ImageView(this.context);
        // resID must name a drawable resource. setImageResource reads and decodes it on the
        // calling thread.
        imageView.setImageResource(resID);
        return imageView;
    }

    public ImageView createImageViewFromBitmap(Bitmap bitmap) {
        ImageView imageView = new ImageView(this.context);
        // The bitmap is used as given. A null bitmap leaves the view with no image.
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

}
