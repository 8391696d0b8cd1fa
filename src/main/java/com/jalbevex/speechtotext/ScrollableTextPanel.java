/*
 * Manages a ScrollView holding a selectable TextView, shown as an overlay panel inside a root
 * RelativeLayout, along with its placement, text, scrolling, highlights and font size. A
 * constructor moves the panel into the root layout. showPanel then sizes the scroll view, sets the
 * font, and can add a size slider popup and a marker placed relative to the scroll view;
 * setPanelHeight repositions both later. The highlight methods rebuild a spannable from the full
 * text and reapply every stored range, so highlights build up across calls. The slider callback
 * and pinch gestures both change font size through applyTextSize, which records textSize and
 * notifies zoomHandler.
 */
package com.jalbevex.speechtotext;

import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ScrollableTextPanel
{
    /**
     * Used only as the lock object in handlePinchZoom, so gesture handling is serialized with any
     * other code that synchronizes on the same holder.
     */
    private SurfaceHolder surfaceHolder;
    private RelativeLayout rootLayout, panelLayout;
    private ScrollView scrollView;
    private TextView textView;
    /**
     * Base size set by showPanel and never changed by applyTextSize, so each pinch move computes
     * its size from this base plus the current finger travel rather than compounding earlier
     * moves.
     */
    private float fontSize;
    private SpeechActivity activity;
    /**
     * Exists only after showPanel was asked for a slider; hideOverlay and showOverlay hide and
     * show it together with the panel.
     */
    private StringUtils.TextSizeSlider popup;
    private Sprites.Marker markerFactory;
    /**
     * The marker returned by showPanel; setPanelHeight replaces it with a new one built from
     * markerFactory, so callers holding the old reference keep a released marker.
     */
    private Sprites.Marker currentMarker;
    private StringUtils.Callback touchHandler;
    /**
     * Not set by the constructors, so it starts false even though the panel is attached; only
     * hideOverlay and showOverlay change it.
     */
    public boolean hidden;
    /**
     * Last size passed to applyTextSize, zero until the first call.
     */
    public float textSize;
    /**
     * Every range applied by the highlight methods, null until the first one; the list only grows
     * until release clears it.
     */
    private StringUtils.ItemList<TextRange> highlights;
    /**
     * Gets the new size in item 0 on every applyTextSize call.
     */
    public StringUtils.Callback zoomHandler;

    //pinch-zoom support
    public float[] startX, startY, pointerX, pointerY;

    ////////////////////////////////////////////////////////////////////////////////
    class TextRange
    {
        /**
         * Character offsets used as span bounds (start inclusive, end exclusive) plus a color int
         * from Color.parseColor.
         */
        int start, end, color;

        /**
         * Leaves all fields at 0; findWrappedLineRange fills them in.
         */
        public TextRange() { }

        public TextRange(int start_, int end_)
        {
            start=start_;
            end=end_;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void hideOverlay()
    {
        // Only the marker's hidden flag is set, not released, so showOverlay can reveal the same
        // marker again.
        rootLayout.removeView(panelLayout);

        if (popup!=null)
        {
            popup.hide();
        }

        if (currentMarker!=null)
        {
            currentMarker.hidden=true;
        }

        hidden=true;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void showOverlay()
    {
        // ViewGroup.addView requires panelLayout to have no parent, so this is meant to follow
        // hideOverlay rather than be called twice in a row.
        rootLayout.addView(panelLayout);

        if (popup!=null)
        {
            popup.show();
        }

        if (currentMarker!=null)
        {
            currentMarker.hidden=false;
        }

        hidden=false;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //create object and add its panel to the root layout
    public ScrollableTextPanel(
            SurfaceHolder surfaceHolder_,
            SpeechActivity activity_,
            RelativeLayout rootLayout_)
    {
        // Looks the panel, scroll view and text view up by id in the activity's current layout, so
        // the activity's content must already be set.
        surfaceHolder=surfaceHolder_;
        activity=activity_;
        rootLayout=rootLayout_;

        //find related widgets
        panelLayout=(RelativeLayout)activity_.findViewById(R.id.toplayout);
        scrollView=(ScrollView)activity.findViewById(R.id.scrollview);
        textView=(TextView)activity.findViewById(R.id.tvinsv);
        // Selectable text is what makes getSelectedText return anything, and it also lets the view
        // handle touches that the listeners pass through.
        textView.setTextIsSelectable(true);

        //add to view hierarchy
        rootLayout.removeView(panelLayout);
        // Removing first keeps addView from failing when the inflated panel is already a child of
        // rootLayout, and it moves the panel to the end of the child list so it is drawn over
        // earlier children.
        rootLayout.addView(panelLayout);
        // Two slots each, one per tracked pointer in handlePinchZoom.
        startX =new float[2];
        startY =new float[2];
        pointerX =new float[2];
        pointerY =new float[2];
    }

    ////////////////////////////////////////////////////////////////////////////////
    //create object and add its panel to the root layout
    public ScrollableTextPanel(
            SurfaceHolder surfaceHolder_,
            SpeechActivity activity_,
            RelativeLayout rootLayout_,
            RelativeLayout panelLayout_,
            ScrollView scrollView_,
            TextView textView_)
    {
        // Same setup as the other constructor, but takes the views from the caller instead of
        // looking them up by id.
        surfaceHolder=surfaceHolder_;
        activity=activity_;
        rootLayout=rootLayout_;

        //copy the passed references
        panelLayout=panelLayout_;
        scrollView=scrollView_;
        textView=textView_;
        textView.setTextIsSelectable(true);

        //add to view hierarchy
        rootLayout.removeView(panelLayout);
        rootLayout.addView(panelLayout);
        startX =new float[2];
        startY =new float[2];
        pointerX=new float[2];
        pointerY=new float[2];
    }

    ////////////////////////////////////////////////////////////////////////////////
    //release objects held by this panel
    public void release()
    {
        // Drops highlights, releases the marker and popup, and detaches the panel. After this the
        // null-guarded methods do nothing, while scrollToOffset, scrollToEnd, scrollToY,
        // getVisibleLineCount, the offset lookups, the highlight methods and installTouchListeners
        // use the views directly and need them to still be set.
        if (highlights!=null)
        {
            highlights.clear();
            highlights=null;
        }

        if (currentMarker!=null)
        {
            currentMarker.release();
            currentMarker=null;
        }

        // Clearing the factory also stops setPanelHeight from rebuilding a marker.
        markerFactory=null;

        if (rootLayout!=null)
        {
            if (panelLayout!=null)
            {
                rootLayout.removeView(panelLayout);
                panelLayout=null;
            }
            rootLayout=null;
        }

        if (popup!=null)
        {
            popup.release();
            popup=null;
        }

        activity=null;
        panelLayout=null;
        rootLayout=null;
        scrollView=null;
        textView=null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //set position of the scroll view
    public void setScrollPosition(float x_, float y_)
    {
        // Only the scroll view moves; the popup and marker were placed from scrollView.getY() and
        // getX() in showPanel, so call this before showPanel for them to line up.
        if (scrollView!=null)
        {
            scrollView.setX(x_);
            scrollView.setY(y_);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //set up the scrollable panel with the specified height and font
    public Sprites.Marker showPanel(
            int height_,
            float fontSize_,
            int fontColor_,
            boolean showSizeSlider_,
            int markerRes_,
            Sprites.Marker markerFactory_)
    {
        // The factory is stored before the null check so that setPanelHeight can rebuild the
        // marker later; with no text view (for example after release) nothing else happens and the
        // result is null.
        markerFactory=markerFactory_;
        if (textView==null) return null;

        // The slider goes below the scroll view's requested height plus a gap, and this uses
        // height_ as passed, before the fallback applied to the layout params below.
        int actualHeight=height_;
        AppUtil appUtil=AppUtil.getInstance();
        if (showSizeSlider_)
        {
            // Releasing an existing slider first means repeated showPanel calls replace the slider
            // instead of stacking a new one on top.
            if (popup!=null) popup.release();
            popup=new StringUtils.TextSizeSlider(
                    activity,
                    rootLayout,
                    appUtil.percentOf(appUtil.screenWidth,95),
                    appUtil.percentOf(appUtil.screenHeight,3),
                    100);
            actualHeight+=appUtil.percentOf(appUtil.screenHeight,1);
            int y=actualHeight+(int)(scrollView.getY());
            popup.setPosition(appUtil.percentOf(appUtil.screenWidth,2),y);
            popup.callback=new StringUtils.Callback();
            // The slider reports its value in item 0; anything that is not an Integer fails the
            // cast, and the exception is printed without changing the size.
            popup.callback.listener=new StringUtils.ActionListener()
            {
                @Override
                public void onTouchEvent(final StringUtils.ItemList<Object> values)
                {
                    try
                    {
                        //get size
                        int size=(Integer)values.get(0);

                        //notify for update
                        applyTextSize(size);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            popup.setProgress(50);
        }

        // The params object is edited and then set back because changing the height field alone
        // does not make the view lay itself out again.
        ViewGroup.LayoutParams params=scrollView.getLayoutParams();
        // A height below 1 falls back to a default derived from AppUtil. The same applies to
        // a font size of zero or less below.
        params.height=height_<1?appUtil.percentOf(appUtil.screenHeight,50):height_;
        scrollView.setLayoutParams(params);

        //font size and color
        fontSize=fontSize_<=0f?appUtil.percentOf(appUtil.screenHeight,3):fontSize_;
        // TextView.setTextSize(float) reads the value as scaled pixels, so fontSize and every size
        // passed to applyTextSize are in sp.
        textView.setTextSize(fontSize);
        textView.setTextColor(fontColor_);
        // Fixing the width and x keeps text wrapping at the same screen-based width whatever the
        // scroll view's own size.
        textView.setWidth(appUtil.percentOf(appUtil.screenWidth,94));
        textView.setX(appUtil.percentOf(appUtil.screenWidth,3));

        // A marker is created only for a non-zero markerRes_ with a factory. Only in that case is it
        // returned, otherwise the result is null.
        if (markerRes_!=0)
        {
            if (markerFactory_!=null)
            {
                appUtil=AppUtil.getInstance();
                // markerY is derived from the layout height just set, so a fallback height is used
                // here too.
                int markerY=params.height+appUtil.percentOf(appUtil.screenHeight,6);
                // The previous marker is released before being replaced, so each showPanel call
                // leaves at most one live marker.
                if (currentMarker!=null) currentMarker.release();
                currentMarker=markerFactory_.createChild(markerRes_,appUtil.screenWidth,markerY);
                // The marker is moved to the scroll view's left edge, just above its top.
                currentMarker.setPosition((int)scrollView.getX(),(int)scrollView.getY()-appUtil.percentOf(appUtil.screenHeight,3));
                return currentMarker;
            }
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void setPanelHeight(int height)
    {
        // Unlike showPanel, there is no fallback for heights below 1, so negative constants such
        // as ViewGroup.LayoutParams.MATCH_PARENT pass straight into the params. Any exception is
        // printed and the method returns, possibly after the height changed but before the popup
        // or marker moved.
        try
        {
            if (scrollView!=null)
            {
                ViewGroup.LayoutParams params=scrollView.getLayoutParams();
                if (params!=null)
                {
                    AppUtil appUtil=AppUtil.getInstance();
                    params.height=height;
                    scrollView.setLayoutParams(params);

                    if (popup!=null)
                    {
                        int actualHeight=height+appUtil.percentOf(appUtil.screenHeight,1);
                        int y=actualHeight+(int)(scrollView.getY());
                        // The popup keeps its current x and only its y follows the new bottom
                        // edge.
                        popup.setPosition(popup.getX(),y);
                    }

                    if (currentMarker!=null && markerFactory!=null)
                    {
                        int markerY=height+appUtil.percentOf(appUtil.screenHeight,6);

                        // The type is read before release because the marker is recreated from it
                        // rather than moved, using the same resource value that showPanel was
                        // given.
                        int markerRes=currentMarker.type;
                        currentMarker.release();
                        currentMarker=markerFactory.createChild(markerRes,appUtil.screenWidth,markerY);
                        currentMarker.setPosition((int)scrollView.getX(),(int)scrollView.getY()-appUtil.percentOf(appUtil.screenHeight,3));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public float getBottom()
    {
        // Uses the requested layout height, not the measured one, so the result is available
        // before layout has run; 0 means there is no scroll view or the lookup threw.
        try
        {
            if (scrollView!=null)
            {
                ViewGroup.LayoutParams params=scrollView.getLayoutParams();
                if (params!=null)
                {
                    return scrollView.getY()+params.height;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public float getTop()
    {
        try
        {
            if (scrollView!=null)
            {
                // This is the view's position in its parent, the same value getScrollY returns.
                return scrollView.getY();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void hideScrollView()
    {
        if (scrollView!=null)
        {
            // INVISIBLE keeps the scroll view's space in the layout, so other views do not shift
            // and getTop and getBottom stay the same.
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void showScrollView()
    {
        if (scrollView!=null)
        {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //wait on a background thread until the text view has a layout, then call back
    public void whenLaidOut(final StringUtils.ResultCallback action)
    {
        // With a null action or no text view, the action is never called. The thread polls
        // getLayout in a tight loop without sleeping, and if the view is never laid out the loop
        // does not end. The action then runs on that background thread with null results, so any
        // view work inside it has to be posted to the UI thread.
        if (action==null) return;
        if (textView!=null)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    Layout layout=textView.getLayout();
                    while (layout==null)
                    {
                        layout=textView.getLayout();
                    }
                    action.onResult(null);
                }
            }.start();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getSelectedText()
    {
        // With no selection both ends are -1, so diff is 0 and the result is null. A selection
        // dragged from offset 10 back to 4 gives start 4, end 10 and returns 6 characters.
        String selectedText = null;
        if (textView != null)
        {
            // A selection dragged backwards starts after its end.
            int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
            int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
            int diff = end - start;
            if (diff <= 0)
            {
                selectedText = null;
            }
            else
            {
                String str = textView.getText().toString();
                selectedText = str.substring(start, end);
            }
        }

        return selectedText;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //scroll to make the line with the specified character index visible in scrollview
    public void scrollToOffset(int nIdx)
    {
        // Needs a laid-out text view, since getLayout is used without a null check. It puts the
        // top of the offset's line at the top of the viewport; for example, an offset on a line
        // whose top is 120 pixels scrolls to y 120, and ScrollView clamps the value to its scroll
        // range.
        Layout layout = textView.getLayout();

        int nLine = layout.getLineForOffset(nIdx);
        int top = layout.getLineTop(nLine);

        scrollView.scrollTo(0,top);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void scrollToEnd()
    {
        //get the layout from the contained TextView
        Layout layout=textView.getLayout();

        //get the index of the last line
        int count=layout.getLineCount();
        // With a line count of 0 the index stays 0 instead of becoming -1.
        int line=count>0?count-1:count;

        //scroll contained ScrollView to show bottom of the TextView
        int bottom=layout.getLineBottom(line);
        // Asking for the last line's bottom lets ScrollView clamp to its maximum scroll, leaving
        // the end of the text in view.
        scrollView.scrollTo(0,bottom);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void scrollToY(int y)
    {
        //scroll contained ScrollView to the given y
        scrollView.scrollTo(0,y);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void setText(String text)
    {
        if (textView!=null)
        {
            // Plain text replaces any spans on screen, but the highlights list keeps its ranges,
            // and the next highlight call reapplies them to whatever text it is given, so they
            // must still fit within that text's length.
            textView.setText(text);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //set formatted text
    public void setSpannedText(Spanned text)
    {
        // Spans in the given text are shown as they are and are not added to the highlights list.
        if (textView!=null)
            textView.setText(text);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public String getText()
    {
        if (textView!=null)
        {
            CharSequence chars=textView.getText();
            // Converting to String drops any spans, so text built from this value loses its
            // highlighting.
            return chars!=null?chars.toString():null;
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void appendText(String text, boolean withSpace)
    {
        // Null or empty text changes nothing and causes no scroll. A space separator is added only
        // when there is existing text, so "hello" plus "world" becomes "hello world", while an
        // empty panel just gets "world".
        if (StringUtils.isNotEmpty(text))
        {
            if (withSpace)
            {
                String s=getText();
                setText(!StringUtils.isEmpty(s)?s+" "+text:text);
            }
            else
            {
                String s=getText();
                setText(!StringUtils.isEmpty(s)?s+text:text);
            }

            //scroll to end of panel content
            StringUtils.DelayedTask scroller=new StringUtils.DelayedTask();
            scroller.callback=new StringUtils.ResultCallback()
            {
                @Override
                public void onResult(final StringUtils.ItemList<Object> results)
                {
                    scrollToEnd();
                }
            };
            scroller.run(500L);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public float getScrollY()
    {
        // Returns the scroll view's y position in its parent, not its scroll offset, and 0 when
        // there is no scroll view.
        if (scrollView!=null)
        {
            return scrollView.getY();
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void setLongClickListener(View.OnLongClickListener callback)
    {
        // A null callback is ignored, so this cannot be used to remove an existing long-click
        // listener.
        if (textView!=null && callback!=null)
        {
            textView.setOnLongClickListener(callback);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    private void handlePinchZoom(MotionEvent motionEvent)
    {
        // Decides zoom direction only from vertical finger movement; horizontal movement never
        // counts. A null surfaceHolder makes the synchronized block throw, and the exception is
        // caught and printed like any other.
        try
        {
            //lock the surface holder while handling the event
            synchronized (surfaceHolder)
            {
                //get the masked action
                int pointerCount;
                // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP match whichever finger caused them.
                int action=(motionEvent.getAction() & MotionEvent.ACTION_MASK);

                //name actions
                boolean actionDown=(action==MotionEvent.ACTION_DOWN);
                boolean actionUp=(action==MotionEvent.ACTION_UP);
                boolean actionMove=(action==MotionEvent.ACTION_MOVE);
                boolean actionCancel=(action==MotionEvent.ACTION_CANCEL);
                boolean actionPtrDown=(action==MotionEvent.ACTION_POINTER_DOWN);
                boolean actionPtrUp=(action==MotionEvent.ACTION_POINTER_UP);
                boolean zoomIn=false;
                boolean zoomOut=false;

                if (actionDown)
                {
                    startX[0]=motionEvent.getX();
                    startY[0]=motionEvent.getY();
                }
                else if (actionPtrDown)
                {
                    // Always reads pointer index 1, so a third finger going down overwrites slot 1
                    // with the second pointer's current position.
                    startX[1]=motionEvent.getX(1);
                    startY[1]=motionEvent.getY(1);
                }
                else if (actionMove)
                {
                    //get pointers
                    pointerCount=motionEvent.getPointerCount();
                    // Single-finger moves are ignored here and left to the views' own scrolling.
                    if (pointerCount>1)
                    {
                        // Only the first two pointers are tracked.
                        for (int i=0; i<pointerCount && i<pointerX.length; i++)
                        {
                            pointerX[i]=motionEvent.getX(i);
                            pointerY[i]=motionEvent.getY(i);
                        }

                        // Pointer 0 moved up while pointer 1 moved down. If pointer 0 started
                        // lower on screen, the fingers are closing, so zoom out: starts at y 600
                        // and 300 moving to 550 and 350 give zoomOut. If pointer 0 started higher,
                        // they are spreading, so zoom in.
                        if (startY[0]>pointerY[0] && startY[1]<pointerY[1])
                        {
                            if (startY[0]>startY[1])
                            {
                                zoomOut=true;
                            }
                            else if (startY[0]<=startY[1])
                            {
                                zoomIn=true;
                            }
                        }
                        else if (startY[0]<pointerY[0] && startY[1]>pointerY[1])
                        {
                            if (startY[0]>startY[1])
                            {
                                zoomIn=true;
                            }
                            else if (startY[0]<=startY[1])
                            {
                                zoomOut=true;
                            }
                        }

                        if (zoomIn)
                        {
                            float dist=StringUtils.distance(startY[0],pointerY[0]);
                            // The new size is the base fontSize plus pointer 0's travel, so
                            // fontSize 40 with a distance of 30 applies 70.
                            float size=fontSize+dist;

                            if (size>2500) size=2500;

                            //apply new size
                            applyTextSize(size);
                        }
                        else if (zoomOut)
                        {
                            // Mirrors the zoom-in case by subtracting pointer 0's travel from the
                            // base size.
                            float dist=StringUtils.distance(pointerY[0],startY[0]);
                            float size=fontSize-dist;
                            AppUtil appUtil=AppUtil.getInstance();
                            // Zooming out has a floor derived from AppUtil, and both
                            // directions are capped at 2500.
                            if (size<StringUtils.scaleFloat(appUtil.screenHeight,0.5f)) size=StringUtils.scaleFloat(appUtil.screenHeight,0.5f);

                            if (size>2500) size=2500;

                            //apply new size
                            applyTextSize(size);
                        }
                    }
                }
                else if (actionPtrUp)
                {
                    // Both slots are reset even though one finger may still be down. Later
                    // single-finger moves are then ignored, and startY[0] stays 0 until the next
                    // ACTION_DOWN.
                    startX[0]=startX[1]=0;
                    startY[0]=startY[1]=0;
                    pointerX[0]=pointerX[1]=0;
                    pointerY[0]=pointerY[1]=0;
                }
                else if (actionUp)
                {
                    // The gesture has ended, so all tracked positions go back to 0.
                    startX[0]=startX[1]=0;
                    startY[0]=startY[1]=0;
                    pointerX[0]=pointerX[1]=0;
                    pointerY[0]=pointerY[1]=0;
                }
                else if (actionCancel)
                {
                    // A cancelled gesture is reset the same way as a finished one.
                    startX[0]=startX[1]=0;
                    startY[0]=startY[1]=0;
                    pointerX[0]=pointerX[1]=0;
                    pointerY[0]=pointerY[1]=0;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    private boolean touchInstalled;
    /**
     * Replaces any listener set earlier by setTouchHandler and sets touchInstalled, so a later
     * setTouchHandler only swaps the handler field instead of removing the pinch handling.
     */
    public void installTouchListeners()
    {
        textView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // The text view listener does pinch handling and handler notification in one
                // place.
                handlePinchZoom(motionEvent);

                //if a touch handler is set, notify
                if (touchHandler!=null)
                {
                    // Runs on every touch event of every kind, not only on taps.
                    touchHandler.notifyListener();
                }

                // Returning false lets the view handle the event itself, so selection and
                // scrolling still work alongside pinch zoom.
                return false;
            }
        });

        // Covers touches on the scroll view area outside the text view; these zoom but do not
        // notify touchHandler.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                handlePinchZoom(motionEvent);
                return false;
            }
        });

        touchInstalled=true;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void setTouchHandler(StringUtils.Callback touchHandler_)
    {
        // The field is always updated. Once installTouchListeners has run, its listener reads this
        // field, so nothing else is needed. Before that, a listener is installed that only
        // notifies, and it is replaced if installTouchListeners is called later.
        touchHandler=touchHandler_;

        if (!touchInstalled)
        {
            textView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    //if a touch handler is set, notify
                    if (touchHandler!=null)
                    {
                        touchHandler.notifyListener();
                    }

                    return false;
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    public int getVisibleLineCount()
    {
        // Uses integer division of the scroll view's current height, which is 0 before layout; for
        // example, a height of 500 with a line height of 48 gives 10.
        int lineHeight=textView.getLineHeight();
        int visibleHeight=scrollView.getHeight();
        return visibleHeight/lineHeight;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public int getStartOffsetForLine(int lineFromFirst)
    {
        Layout layout=textView.getLayout();
        if (layout==null) return 0;
        int scrollY=scrollView.getScrollY();
        int lineFirst=layout.getLineForVertical(scrollY);
        int line=lineFromFirst>0?lineFirst+lineFromFirst:lineFirst;
        int yLine=layout.getLineTop(line);
        float xLineLeft=0;
        return textView.getOffsetForPosition(xLineLeft,yLine);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public int getEndOffsetForLine(int lineFromFirst)
    {
        Layout layout=textView.getLayout();
        if (layout==null) return 0;
        int scrollY=scrollView.getScrollY();
        int yLine;
        float xLineEnd;
        int line=layout.getLineForVertical(scrollY);

        if (lineFromFirst>0) line+=lineFromFirst;
        yLine=layout.getLineTop(line);
        // Hit-testing at the line's right edge gives the offset at the end of the line.
        xLineEnd=layout.getLineRight(line);
        return textView.getOffsetForPosition(xLineEnd,yLine);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public int getLineEndOffset(int nOffset)
    {
        // Same hit test as getEndOffsetForLine, but for the line that contains nOffset; returns 0
        // when the text view has no layout yet.
        Layout layout=textView.getLayout();
        if (layout==null) return 0;
        int line=layout.getLineForOffset(nOffset);
        int y=layout.getLineTop(line);
        float x=layout.getLineRight(line);
        return textView.getOffsetForPosition(x,y);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //range of the first visible line that is not empty, or null if none
    public TextRange findWrappedLineRange()
    {
        // Walks the visible lines from the top and skips empty ones, where the start and end
        // offsets are equal. Returns null when no line is visible (for example before layout) or
        // every visible line is empty.
        int count=getVisibleLineCount();
        TextRange result=new TextRange();
        for (int i=0; i<count; i++)
        {
            int start=getStartOffsetForLine(i);
            int end=getEndOffsetForLine(i);
            if (start!=end)
            {
                result.start=start;
                result.end=end;
                return result;
            }
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void highlightRange(String text,String color,int start,int end)
    {
        // An empty range returns without changing anything. The whole text is rebuilt as a
        // spannable, every stored range is applied again, and then the new range is added. The
        // text is set on the calling thread, unlike highlightRanges.
        if (start==end) return;
        if (text==null)
        {
            //use existing text
            text=textView.getText().toString();
        }

        SpannableStringBuilder spannable=new SpannableStringBuilder(text);
        if (highlights!=null)
        {
            StringUtils.Cursor cursor=new StringUtils.Cursor();
            TextRange range=null;
            for (;;)
            {
                range=highlights.next(cursor);
                if (range==null) break;
                spannable.setSpan(new BackgroundColorSpan(range.color),range.start,range.end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        else
        {
            // The first highlight creates the list, so there is nothing earlier to reapply.
            highlights=new StringUtils.ItemList<TextRange>();
        }

        TextRange range=new TextRange(start,end);
        // Color.parseColor throws for an unrecognized string; that happens before the range is
        // stored or the text is set, so the view keeps its previous text.
        range.color=Color.parseColor(color);
        spannable.setSpan(new BackgroundColorSpan(range.color),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        highlights.add(range);
        textView.setText(spannable);
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void highlightRanges(String text, final String color, int[] startOffset, int[] endOffset)
    {
        //both start and end offsets must have values
        if (startOffset==null || endOffset==null) return;

        //use existing view text if none was set
        if (text==null)
        {
            // With null text, the view's current text is used, minus its spans; the stored ranges
            // put the highlights back.
            text=textView.getText().toString();
        }

        //create new spannable from full text available
        final SpannableStringBuilder spannable=new SpannableStringBuilder(text);

        //if existing highlights, copy them to new spannable
        if (highlights!=null)
        {
            StringUtils.Cursor cursor=new StringUtils.Cursor();
            TextRange range;
            for (;;)
            {
                range=highlights.next(cursor);
                if (range==null) break;
                spannable.setSpan(
                        new BackgroundColorSpan(range.color),range.start,range.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        else
        {
            //create new list
            highlights=new StringUtils.ItemList<TextRange>();
        }

        //apply new highlights
        int colorint=Color.parseColor(color);
        // Pairs are read by index up to startOffset's length, so endOffset must be at least as
        // long. Pairs with from at or past to are skipped: starts {0,10,20} and ends {5,10,30}
        // highlight 0 to 5 and 20 to 30 only.
        for (int i=0; i<startOffset.length; i++)
        {
            int from=startOffset[i];
            int to=endOffset[i];
            if (from>=to) continue;

            //new range
            TextRange range=new TextRange(from,to);
            range.color=colorint;

            //apply range background
            spannable.setSpan(
                    new BackgroundColorSpan(range.color),
                    range.start,
                    range.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //add range to list
            highlights.add(range);
        }

        //set as view text
        if (activity!=null)
        {
            // Posting to the UI thread lets this be called from a background thread such as a
            // whenLaidOut callback. The highlights list is already updated when the method
            // returns, but the text appears later.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    textView.setText(spannable);
                }
            });
        }
        else
        {
            textView.setText(spannable);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //apply text size
    public void applyTextSize(float size)
    {
        // Does nothing without a text view. Otherwise textSize records the size and zoomHandler
        // gets it in item 0, with its item list created on first use.
        if (textView!=null)
        {
            textView.setTextSize(size);
            textSize=size;

            //notify if a listener
            if (zoomHandler!=null)
            {
                if (zoomHandler.items==null)
                {
                    zoomHandler.items=new StringUtils.ItemList<>();
                }

                zoomHandler.items.set(0,size);
                zoomHandler.notifyListener();
            }
        }
    }
}
