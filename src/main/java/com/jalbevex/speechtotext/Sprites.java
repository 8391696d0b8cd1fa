/*
 * Holds the on-screen parts that are drawn straight onto a Canvas instead of as Android views.
 * Each Marker pairs a scaled bitmap, possibly a vertical strip of states, with optional text lines
 * and touch callbacks. It keeps references to the shared draw and touch lists so that it can add
 * children to them. Positions pass from a marker to the markers chained to its left, and release
 * marks a marker dead and removes it and its children from hit testing.
 */
package com.jalbevex.speechtotext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalbevex.speechtotext.StringUtils.Callback;
import com.jalbevex.speechtotext.StringUtils.ActionListener;
import com.jalbevex.speechtotext.StringUtils.Cursor;
import com.jalbevex.speechtotext.StringUtils.StringList;
import com.jalbevex.speechtotext.StringUtils.ItemList;

/**
 * The images, labels and buttons that SpeechRecognitionView's render thread draws on its surface
 * and that its onTouchEvent hit-tests.
 */
public class Sprites {
	
	/**
	 * The state of a multi-state image. Its drawable holds the states stacked from top to bottom,
	 * each one the marker's height, and only the frame of the current state is drawn.
	 */
	public static class SwitchView {
		/**
		 * Row index into the stacked frames. It must stay below the states count the marker was
		 * made with; otherwise the source rectangle falls outside the bitmap.
		 */
		public int state;
		
		public void setState(int value) { state = value; }
	}
	
	public static class Marker {
		// The drawable resource id the marker was made from.
		public int type;
		public int posX, posY;
		public int drawLayer, touchLayer;
		public boolean hidden;
		// Set by refresh; the render thread then measures and lays out the marker before drawing.
		public boolean needsLayout = true;
		public StringList label;
		public SwitchView switchView;
		public Callback touchDownAction, touchUpAction;
		
		int width, height, lineHeight;
		float textSize;
		boolean dead;
		Bitmap image;
		Paint paint;
		ItemList<Marker> drawList, touchList;
		// children are the markers made by createChild, released with this one; chain holds the
		// markers added by addChild, kept to the left of this one.
		ItemList<Marker> children, chain;
		
		public Marker(int res, int w, int h) { this(res, w, h, 1); }
		
		/**
		 * Example: states 3 and h 40 scale the source to a bitmap 120 pixels tall, one 40-pixel
		 * frame per state. If decoding fails, the exception is printed and image stays null, so
		 * draw shows only the label.
		 */
		Marker(int res, int w, int h, int states) {
			try {
				type = res;
				width = w;
				height = h;
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				children = new ItemList<>();
				chain = new ItemList<>();
				
				if(states > 1) switchView = new SwitchView();
				
				Bitmap source = BitmapFactory.decodeResource(AppUtil.getInstance().resources, res);
				image = Bitmap.createScaledBitmap(source, w, h * states, true);
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		/**
		 * Keeps the lists for the children and takes part in hit testing; the caller adds the
		 * marker to drawList itself.
		 */
		public void attach(ItemList<Marker> drawList, ItemList<Marker> touchList) {
			this.drawList = drawList;
			this.touchList = touchList;
			
			touchList.add(this);
		}
		
		public Marker createChild(int res, int w, int h) { return createChild(res, w, h, 1); }
		
		/**
		 * This marker must be attached first, because the child joins the same drawList and
		 * touchList.
		 */
		public Marker createChild(int res, int w, int h, int states) {
			Marker child = new Marker(res, w, h, states);
			child.attach(drawList, touchList);
			drawList.add(child);
			children.add(child);
			return child;
		}
		
		public void addChild(Marker child) {
			chain.add(child);
			// Example: posX 300 and a child 50 wide put the child at x 250, with the same y.
			child.setPosition(posX - child.width, posY);
		}
		
		public void setPosition(int x, int y) {
			posX = x;
			posY = y;
			placeChain();
		}
		
		/**
		 * Each chained marker is placed against this marker's left edge, not against the other
		 * chained markers. Its own chain then follows through setPosition.
		 */
		void placeChain() {
			Cursor cursor = new Cursor();
			Marker m;
			while((m = chain.next(cursor)) != null) m.setPosition(posX - m.width, posY);
		}
		
		public int getWidth() { return width; }
		
		public int getHeight() { return height; }
		
		public int getBottom() { return posY + height; }
		
		/**
		 * size is a percent of the screen width.
		 */
		public void setTextStyle(float size, int color) {
			textSize = size;
			paint.setColor(color);
		}
		
		public void refresh() { needsLayout = true; }
		
		public void setClickListener(ActionListener listener) {
			touchUpAction = new Callback();
			touchUpAction.listener = listener;
		}
		
		public void measure() {
			// Example: a 1080-pixel-wide screen and size 5 give a 54-pixel text size. lineHeight
			// is the font spacing truncated to an int.
			paint.setTextSize(StringUtils.scaleFloat(AppUtil.getInstance().screenWidth, textSize));
			lineHeight = (int) paint.getFontSpacing();
		}
		
		public void layout() {
			// posX may have been changed directly, so the chain is placed again.
			placeChain();
			needsLayout = false;
		}
		
		public void draw(Canvas canvas) {
			if(hidden) return;
			
			if(image != null) {
				// Example: state 2 with height 40 draws source rows 80 to 120.
				int top = (switchView != null) ? switchView.state * height : 0;
				// The image stays on the screen: one reaching past it, such as the background made at
				// the screen's size, moves up and left until it fits.
				int x = Math.max(0, Math.min(posX, AppUtil.getInstance().screenWidth - width));
				// Example: with a screen 1080 wide, a width of 200 and posX 1000 draw at x 880.
				int y = Math.max(0, Math.min(posY, AppUtil.getInstance().screenHeight - height));
				canvas.drawBitmap(image, new Rect(0, top, width, top + height), new Rect(x, y, x + width, y + height), null);
			}
			
			if(label != null) {
				String lines[] = label.toArray();
				if(lines != null) {
					// The lines start at the marker's left edge and are centred on its height.
					float y = posY + (height - lines.length * lineHeight) / 2f - paint.ascent();
					for(int i=0; i < lines.length; i++) {
						if(lines[i] != null) {
							// A line that would run past the screen's right edge is drawn smaller.
							float size = paint.getTextSize(), room = AppUtil.getInstance().screenWidth - posX, w = paint.measureText(lines[i]);
							// Example: size 40, room 200 and a 400-pixel line give size 20. The
							// size is restored after each line. The label uses posX as it is, not
							// the clamped image x.
							if(w > room) paint.setTextSize(size * room / w);
							canvas.drawText(lines[i], posX, y, paint);
							paint.setTextSize(size);
						}
						y += lineHeight;
					}
				}
			}
		}
		
		public void drawSimple(Canvas canvas) { draw(canvas); }
		
		public boolean contains(int x, int y) {
			if(dead || hidden) return false;
			
			// Hit testing uses posX and posY as set, not the clamped drawing position. The right
			// and bottom edges lie outside the marker.
			return x >= posX && x < posX + width && y >= posY && y < posY + height;
		}
		
		public boolean isDead() { return dead; }
		
		/**
		 * The render thread drops a dead marker from drawList; it leaves touchList here.
		 */
		public void release() {
			try {
				dead = true;
				// Leaving touchList at once stops taps on this marker before the render thread
				// drops it from drawList.
				if(touchList != null) touchList.remove(this);
				
				// Children are released before the lists are cleared, so each child also leaves
				// touchList and releases its own children.
				Cursor cursor = new Cursor();
				Marker m;
				while((m = children.next(cursor)) != null) m.release();
				children.removeAll();
				chain.removeAll();
				
				if(touchUpAction != null) {
					touchUpAction.release();
					touchUpAction = null;
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
	}
}
