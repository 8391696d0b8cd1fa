/*
 * Holds one plain callback, one data callback and a payload, and runs a callback on demand. clear
 * resets all three fields to null.
 */
package com.jalbevex.speechtotext;

public class EventDispatcher
{
	public interface EventCallback
	{
		public void onEvent();
	}
	
	public interface DataEventCallback
	{
		public void onEvent(StringUtils.ItemList<Object> items);
	}
	
	EventCallback listener;
	DataEventCallback dataListener;
	StringUtils.ItemList<Object> payload;

	public void clear()
	{
		listener = null;
		dataListener = null;
		payload = null;
	}
	
	public void setListener(EventCallback callback)
	{
		this.listener = callback;
	}
	
	public void setListener(DataEventCallback callback)
	{
		this.dataListener = callback;
	}
	
	public void setPayload(StringUtils.ItemList<Object> items)
	{
		this.payload = items;
	}
	
	public void dispatch()
	{
		// When both listeners are set, only the plain one runs. The data listener receives
		// whatever payload was last set, which may be null.
		if(listener != null) listener.onEvent();
		else if(dataListener != null) dataListener.onEvent(payload);
	}
}
