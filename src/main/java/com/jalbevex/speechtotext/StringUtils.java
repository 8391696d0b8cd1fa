package com.jalbevex.speechtotext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

// TEMPORARY: the static helpers live in StringUtilsBase while two people write this class at
// once; they are moved in here when both are done.
public class StringUtils extends StringUtilsBase
{
	/* position of a walk over an ItemList */
	public static class Cursor
	{
		public int index;
	}
	
	/**
	 * A list of slots. An empty slot (null) is skipped by next() and filled again by add(), so
	 * remove() only empties its slot and a walk in progress does not skip an item.
	 */
	public static class ItemList<T>
	{
		ArrayList<T> slots;
		
		public ItemList()
		{
			slots = new ArrayList<T>();
		}
		
		public ItemList(int capacity)
		{
			slots = new ArrayList<T>(capacity);
		}
		
		/* fills the first empty slot, or appends */
		public void add(T item)
		{
			int index = slots.indexOf(null);
			if(index < 0) slots.add(item);
			else slots.set(index, item);
		}
		
		/* grows the list with empty slots up to index */
		public void set(int index, T item)
		{
			while(slots.size() <= index) slots.add(null);
			slots.set(index, item);
		}
		
		/* null past the end */
		public T get(int index)
		{
			if(index >= slots.size()) return null;
			return slots.get(index);
		}
		
		public int size()
		{
			return slots.size();
		}
		
		/* the next item from cursor.index on, skipping empty slots; null at the end */
		public T next(Cursor cursor)
		{
			while(cursor.index < slots.size())
			{
				T item = slots.get(cursor.index);
				cursor.index++;
				if(item != null) return item;
			}
			
			return null;
		}
		
		/* empties the slot of item */
		public void remove(T item)
		{
			int index = slots.indexOf(item);
			if(index >= 0) slots.set(index, null);
		}
		
		public void removeAll()
		{
			slots.clear();
		}
		
		public void clear()
		{
			slots.clear();
		}
		
		/* a copy of all slots; this list is left as it was */
		public ItemList<T> takeAll()
		{
			ItemList<T> copy = new ItemList<T>(slots.size());
			copy.slots.addAll(slots);
			return copy;
		}
	}
	
	/* a list of strings (lines) */
	public static class ErrorList extends ItemList<String>
	{
		public ErrorList()
		{
			super();
		}
		
		/* starts the list with line */
		public ErrorList(String line)
		{
			super();
			add(line);
		}
		
		/* only sizes the list */
		public ErrorList(int capacity)
		{
			super(capacity);
		}
		
		public void addAll(String[] lines)
		{
			for(int i = 0; i < lines.length; i++)
			{
				add(lines[i]);
			}
		}
		
		/* sets line index, growing the list */
		public void setLine(int index, String line)
		{
			set(index, line);
		}
		
		public boolean contains(String text)
		{
			for(int i = 0; i < size(); i++)
			{
				String line = get(i);
				if(line != null && line.equals(text)) return true;
			}
			
			return false;
		}
		
		/* the lines added, or null when there is none */
		public String[] toArray()
		{
			int count = size();
			if(count < 1) return null;
			
			String[] lines = new String[count];
			for(int i = 0; i < count; i++)
			{
				lines[i] = get(i);
			}
			
			return lines;
		}
		
		/* the lines joined with newlines */
		public String toText()
		{
			return getText(true, false);
		}
		
		/**
		 * All lines joined, by newlines when lineBreaks is true and by spaces otherwise; numbered
		 * puts "1. ", "2. " ... before each line. An empty slot counts as an empty line.
		 */
		public String getText(boolean lineBreaks, boolean numbered)
		{
			StringBuilder builder = new StringBuilder();
			int count = size();
			
			for(int i = 0; i < count; i++)
			{
				if(i > 0)
				{
					if(lineBreaks) builder.append("\n");
					else builder.append(" ");
				}
				
				if(numbered) builder.append((i + 1) + ". ");
				
				String line = get(i);
				if(line != null) builder.append(line);
			}
			
			return builder.toString();
		}
	}
	
	public interface ActionListener
	{
		public void onTouchEvent(ItemList<Object> args);
	}
	
	public interface ResultCallback
	{
		public void onResult(ItemList<Object> args);
	}
	
	/* a listener with the list of values handed to it */
	public static class ActionDialog
	{
		public ItemList<Object> items;
		public ActionListener listener;
		
		public void notifyListener()
		{
			if(listener != null) listener.onTouchEvent(items);
		}
		
		public void release()
		{
			items = null;
			listener = null;
		}
	}
	
	/* a file picked by the user; path is its name */
	public static class PickedFile
	{
		public InputStream stream;
		public Uri uri;
		public String path;
		public String mimeType;
	}
	
	/* a button that notifies action when pressed; setup() builds the view */
	public static class ActionButton
	{
		public ActionDialog action;
		public Button view;
		
		Context context;
		String label;
		
		public ActionButton(Context context, String label)
		{
			this.context = context;
			this.label = label;
		}
		
		public void setup()
		{
			try
			{
				view = new ViewFactory(context).createButton(label);
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// action is read at click time, so it may be set after setup
							if(action != null) action.notifyListener();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void setEnabled(boolean enabled)
		{
			if(view != null) view.setEnabled(enabled);
		}
		
		public void release()
		{
			if(action != null)
			{
				action.release();
				action = null;
			}
			
			view = null;
			context = null;
		}
	}
	
	/* an ActionButton whose action keeps dialog in slot 0, built when made */
	public static class DialogActionButton extends ActionButton
	{
		public DialogActionButton(TaskRunner dialog, String label, Context context)
		{
			super(context, label);
			
			try
			{
				setup();
				action = new ActionDialog();
				action.items = new ItemList<Object>();
				action.items.set(0, dialog);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * A list of text rows. showItems shows it in the parent layout; createListView only builds the
	 * ListView, detached, for the caller to place. A tapped row index goes to slot 0 of
	 * itemClickListener. rowRenderer, when set, is notified for every row drawn with 0 the index, 1
	 * the row view and 2 the parent.
	 */
	public static class ListContainer
	{
		public ActionDialog itemClickListener;
		public ActionDialog rowRenderer;
		public ResultCallback closeCallback;
		public ListView listView;
		public ViewGroup container;
		public boolean hidden;
		
		ViewGroup parent;
		Sprites.Marker anchor;
		Context context;
		LinearLayout layout;
		int width, height;
		int rowLayout;
		ArrayList<String> rows;
		BaseAdapter adapter;
		
		public ListContainer(ViewGroup parent, Sprites.Marker anchor, int width, int height)
		{
			this.parent = parent;
			this.anchor = anchor;
			this.width = width;
			this.height = height;
			rows = new ArrayList<String>();
			
			// Without a parent the views are built with the app's context.
			if(parent != null) context = parent.getContext();
			else context = AppUtil.getInstance().context;
		}
		
		/**
		 * rowLayout 0 gives plain text rows; any other layout is inflated as it is and filled by
		 * rowRenderer.
		 */
		public ListView createListView(float x, float y, String[] items, int rowLayout, boolean scrollToEnd)
		{
			try
			{
				this.rowLayout = rowLayout;
				rows.clear();
				if(items != null)
				{
					for(int i = 0; i < items.length; i++)
					{
						rows.add(items[i]);
					}
				}
				
				listView = new ListView(context);
				listView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				listView.setX(x);
				listView.setY(y);
				
				adapter = new BaseAdapter()
				{
					@Override
					public int getCount()
					{
						return rows.size();
					}
					
					@Override
					public Object getItem(int position)
					{
						return rows.get(position);
					}
					
					@Override
					public long getItemId(int position)
					{
						return position;
					}
					
					@Override
					public View getView(int position, View convertView, ViewGroup parentView)
					{
						View view = convertView;
						
						try
						{
							if(view == null)
							{
								int layoutId = (ListContainer.this.rowLayout != 0) ? ListContainer.this.rowLayout : android.R.layout.simple_list_item_1;
								view = LayoutInflater.from(context).inflate(layoutId, parentView, false);
							}
							
							if(view instanceof TextView) ((TextView)view).setText(rows.get(position));
							
							if(rowRenderer != null)
							{
								if(rowRenderer.items == null) rowRenderer.items = new ItemList<Object>();
								rowRenderer.items.set(0, position);
								rowRenderer.items.set(1, view);
								rowRenderer.items.set(2, parentView);
								rowRenderer.notifyListener();
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						return view;
					}
				};
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
					{
						try
						{
							if(itemClickListener != null)
							{
								if(itemClickListener.items == null) itemClickListener.items = new ItemList<Object>();
								itemClickListener.items.set(0, position);
								itemClickListener.notifyListener();
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
				
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return listView;
		}
		
		/**
		 * Shows the list at x, y in the parent layout, under a close button that calls
		 * closeCallback when closable.
		 */
		public void showItems(float x, float y, String[] items, boolean closable, int rowLayout, boolean scrollToEnd)
		{
			try
			{
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setBackgroundColor(Color.WHITE);
				
				if(closable)
				{
					Button closeButton = new ViewFactory(context).createButton("[ 닫 기 ]");
					closeButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								if(closeCallback != null) closeCallback.onResult(null);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					});
					layout.addView(closeButton);
				}
				
				layout.addView(createListView(0f, 0f, items, rowLayout, scrollToEnd));
				layout.setX(x);
				layout.setY(y);
				parent.addView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
				hidden = false;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public String getItem(int index)
		{
			return rows.get(index);
		}
		
		public void addItem(String text, boolean scrollToEnd)
		{
			try
			{
				rows.add(text);
				adapter.notifyDataSetChanged();
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		/* showItem scrolls to the row set */
		public void setItem(int index, String text, boolean showItem, boolean scrollToEnd)
		{
			try
			{
				rows.set(index, text);
				adapter.notifyDataSetChanged();
				if(showItem) listView.setSelection(index);
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void removeItem(int index, boolean scrollToEnd)
		{
			try
			{
				rows.remove(index);
				adapter.notifyDataSetChanged();
				if(scrollToEnd) listView.setSelection(rows.size() - 1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		/* the texts of all rows, in order */
		public ErrorList getSelectedItem()
		{
			ErrorList lines = new ErrorList(rows.size());
			for(int i = 0; i < rows.size(); i++)
			{
				lines.add(rows.get(i));
			}
			
			return lines;
		}
		
		public void setSelection(int index)
		{
			if(listView != null) listView.setSelection(index);
		}
		
		public void hide()
		{
			if(layout != null) layout.setVisibility(View.GONE);
			else if(listView != null) listView.setVisibility(View.GONE);
			hidden = true;
		}
		
		public void show()
		{
			if(layout != null) layout.setVisibility(View.VISIBLE);
			else if(listView != null) listView.setVisibility(View.VISIBLE);
			hidden = false;
		}
		
		/* removes the shown list from its parent and drops the listeners */
		public void release()
		{
			try
			{
				if(parent != null && layout != null) parent.removeView(layout);
				
				if(itemClickListener != null)
				{
					itemClickListener.release();
					itemClickListener = null;
				}
				
				if(rowRenderer != null)
				{
					rowRenderer.release();
					rowRenderer = null;
				}
				
				closeCallback = null;
				layout = null;
				parent = null;
				anchor = null;
				listView = null;
				container = null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/* hands args to callback on the main thread, after a delay */
	public static class DelayedTask
	{
		public ItemList<Object> args;
		public ResultCallback callback;
		
		public void run(long delayMs)
		{
			try
			{
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if(callback != null) callback.onResult(args);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}, delayMs);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Notifies its action on the main thread every periodMs, the first time periodMs after
	 * schedule, until stop(). The action itself may call stop() and release().
	 */
	public static class StopTimer
	{
		Handler handler;
		Runnable task;
		ActionDialog action;
		boolean stopped;
		
		public void schedule(final long periodMs, ActionDialog action)
		{
			try
			{
				this.action = action;
				stopped = false;
				handler = new Handler(Looper.getMainLooper());
				task = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if(StopTimer.this.action != null) StopTimer.this.action.notifyListener();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						if(!stopped && handler != null) handler.postDelayed(this, periodMs);
					}
				};
				handler.postDelayed(task, periodMs);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void stop()
		{
			stopped = true;
			if(handler != null && task != null) handler.removeCallbacks(task);
		}
		
		public void release()
		{
			stop();
			
			if(action != null)
			{
				action.release();
				action = null;
			}
			
			task = null;
			handler = null;
		}
	}
	
	/**
	 * A seek bar whose position (0..max) goes to slot 0 of callback on every change. Given a layout
	 * it adds itself to it when made; otherwise build() gives its view to be placed.
	 */
	public static class TextSizeSlider
	{
		public ActionDialog callback;
		
		SeekBar view;
		ViewGroup layout;
		
		public TextSizeSlider(Context context, ViewGroup layout, int width, int height, int max)
		{
			try
			{
				this.layout = layout;
				view = new SeekBar(context);
				view.setMax(max);
				view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						try
						{
							if(callback != null)
							{
								if(callback.items == null) callback.items = new ItemList<Object>();
								callback.items.set(0, progress);
								callback.notifyListener();
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});
				
				if(layout != null) layout.addView(view);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public View build()
		{
			return view;
		}
		
		public void setPosition(float x, float y)
		{
			if(view != null)
			{
				view.setX(x);
				view.setY(y);
			}
		}
		
		public float getX()
		{
			if(view != null) return view.getX();
			return 0;
		}
		
		public void setProgress(int progress)
		{
			if(view != null) view.setProgress(progress);
		}
		
		public void show()
		{
			if(view != null) view.setVisibility(View.VISIBLE);
		}
		
		public void hide()
		{
			if(view != null) view.setVisibility(View.GONE);
		}
		
		public void release()
		{
			try
			{
				if(layout != null && view != null) layout.removeView(view);
				
				if(callback != null)
				{
					callback.release();
					callback = null;
				}
				
				layout = null;
				view = null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/* run() notifies action on the calling thread */
	public static class TextLoader implements Runnable
	{
		public ActionDialog action;
		
		@Override
		public void run()
		{
			try
			{
				if(action != null) action.notifyListener();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/* a RadioGroup (view) of labelled buttons; changeListener is notified when the choice changes */
	public static class RadioGroupHelper
	{
		public RadioGroup view;
		public ActionDialog changeListener;
		
		Context context;
		
		public RadioGroupHelper(Context context)
		{
			try
			{
				this.context = context;
				view = new RadioGroup(context);
				view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						try
						{
							if(changeListener != null) changeListener.notifyListener();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public RadioButton createRadioButton(String label)
		{
			RadioButton button = new ViewFactory(context).createRadioButton(label);
			view.addView(button);
			return button;
		}
		
		/* the label of the checked button, or null when none is checked */
		public String getSelectedLabel()
		{
			int checkedId = view.getCheckedRadioButtonId();
			if(checkedId == View.NO_ID) return null;
			
			RadioButton button = (RadioButton) view.findViewById(checkedId);
			if(button == null) return null;
			
			return button.getText().toString();
		}
	}
	
	/* icons from drawable resources, scaled to a size */
	public static class IconFactory
	{
		public Bitmap createIcon(int resId, int width, int height)
		{
			Bitmap icon = null;
			
			try
			{
				Bitmap bitmap = BitmapFactory.decodeResource(AppUtil.getInstance().context.getResources(), resId);
				if(bitmap != null) icon = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return icon;
		}
	}
}
