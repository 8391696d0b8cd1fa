package com.jalbevex.speechtotext;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class FileBrowser {

    // True for the ASCII characters '[' through '`'.
    private boolean isBracketChar(char ch) {
        return ('[' <= ch && ch <= '`');
    }

    private class ListGroup {
        FileUtil.StringList first;
        FileUtil.StringList second;
        FileUtil.StringList third;
    }

    class ErrorStats {
        public void reset() {
            this.hits = this.deletions = this.substitutions = 0;
            this.elapsedMs = 0;
        }

        /**
         * elapsedMs is not part of the total.
         */
        public int total() {
            return this.substitutions + this.deletions + this.hits;
        }

        public int substitutions, deletions, hits;
        public long elapsedMs;

        public void add(ErrorStats toAdd) {
            // A null argument leaves the counts unchanged.
            if (toAdd != null) {
                this.substitutions += toAdd.substitutions;
                this.deletions += toAdd.deletions;
                this.hits += toAdd.hits;
                this.elapsedMs += toAdd.elapsedMs;
            }
        }
    }

    public class ClickableImage {
        private ImageView imageView;
        public FileUtil.PanelState item;

        public void release() {
            this.imageView = null;
            if (this.item != null) {
                this.item.release();
                this.item = null;
            }
        }

        public ClickableImage(Context context) {
            try {
                // If creation fails, imageView stays null. setImage and bindClick then fail inside
                // their own try blocks and setImage returns null.
                this.imageView = new ImageView(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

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

        public void bindClick() {
            try {
                this.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The item is looked up per click, so after release() clears it,
                            // clicks on the still-attached listener do nothing.
                            if (ClickableImage.this.item != null) {
                                ClickableImage.this.item.performClick();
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

    private class PasteResult {
        FileUtil.StringList failedNames;
        int leftStart;
        int leftEnd;
        int rightStart;
        int rightEnd;
        FileUtil.StringList conflictNames;
    }

    class CheckBoxBinder {
        public FileUtil.PanelState item;
        public CheckBox checkBox;

        public CheckBoxBinder(CheckBox _checkBox) {
            try {
                this.checkBox = _checkBox;
                // A null check box is kept in the field but gets no listener.
                if (_checkBox != null) {
                    _checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The item is read at click time, so it may be assigned or cleared
                                // after binding. With no item, a click does nothing.
                                if (CheckBoxBinder.this.item != null) {
                                    if (CheckBoxBinder.this.item.clickArgs == null) {
                                        CheckBoxBinder.this.item.clickArgs = new FileUtil.TripleResult<>();
                                    }
                                    // The clicked view goes into slot 0 before performClick, so
                                    // each click overwrites the previous one's view. clickArgs is
                                    // created only on first click and then reused.
                                    CheckBoxBinder.this.item.clickArgs.set(0, v);
                                    CheckBoxBinder.this.item.performClick();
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
