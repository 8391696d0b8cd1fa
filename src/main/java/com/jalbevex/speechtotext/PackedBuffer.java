package com.jalbevex.speechtotext;

/**
 * headPart + tailPart together form one buffer: a 4-byte entry count at offset 0, then each entry
 * as a 4-byte length followed by its bytes. For example, one 5-byte entry puts the count at 0-3,
 * the length at 4-7 and the data at 8-12.
 */
public class PackedBuffer
{
	private String headPart;
	private String tailPart;
	
	/* reuse PackedBuffer */
	public void clear()
	{
		headPart = null;
		tailPart = null;
	}
	
	/* has stored data ? */
	public boolean hasData()
	{
		return !StringUtils.isEmptyData(headPart + tailPart);
	}
	
	/* constructor */
	public PackedBuffer(String head, String tail)
	{
		headPart = head;
		tailPart = tail;
	}
	
	/* append input as a new entry */
	public String addEntry(String input)
	{
		return addEntry(input, false);
	}
	
	/* append input as a new entry, skipped if already stored and avoidDuplication is set */
	public String addEntry(String input, boolean avoidDuplication)
	{
		// Returns a status string. null means the input was skipped as a duplicate, which is only
		// checked when data already exists.
		if(StringUtils.isEmpty(input)) return "fail: empty input";
		else if(!StringUtils.isEmptyData(headPart + tailPart) && avoidDuplication)
		{
			if(containsEntry(input)) return null;
		}
		
		return addEntry(StringUtils.toBytes(input));
	}
	
	/* append byte data as a new entry */
	public String addEntry(byte[] input)
	{
		if(input == null) return "fail: empty input";
		
		try
		{
			// When appending, the length and body go after the existing data and the count is
			// rewritten last. A failed write returns early with the old count, so a partial entry
			// stays unreachable. The first entry instead goes at offsets 4 and 8.
			if(!StringUtils.isEmptyData(headPart + tailPart))
			{
				/* read count of current buffered data */
				int dataCount = StringUtils.readInt(headPart + tailPart, 0);
				if(dataCount < 0) dataCount = 0;
				
				/* read total length of current buffered data */
				int totalLength = (int)StringUtils.getFileSize(headPart + tailPart);
				if(totalLength < 0) totalLength = 1;
				
				/* build header */
				final String headerResult = StringUtils.writeInt(input.length, headPart, tailPart, totalLength);
				if(StringUtils.isError(headerResult)) return headerResult;
				
				/* add new data */
				final String writeResult = StringUtils.writeFile(false, input, headPart, tailPart, totalLength + 4);
				if(StringUtils.isError(writeResult)) return writeResult;
				
				/* build header for updated data */
				return StringUtils.writeInt(dataCount + 1, headPart, tailPart, 0);
			}
			else
			{
				/* build header */
				final String headerResult = StringUtils.writeInt(input.length, headPart, tailPart, 4);
				if(StringUtils.isError(headerResult)) return headerResult;
				
				/* add new data */
				final String writeResult = StringUtils.writeFile(false, input, headPart, tailPart, 8);
				if(StringUtils.isError(writeResult)) return writeResult;
				
				/* build header for updated data */
				return StringUtils.writeInt(1, headPart, tailPart, 0);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return StringUtils.getExceptionTraceString(ex);
		}
	}
	
	public boolean containsEntry(String text)
	{
		try
		{
			if(StringUtils.isEmpty(text)) return false;
			else if(StringUtils.isEmptyData(headPart + tailPart)) return false;
			else
			{
				/* read count of current buffered data */
				final int dataCount = StringUtils.readInt(headPart + tailPart, 0);
				if(dataCount < 1) return false;
				
				// Entries start after the 4-byte count.
				long offset = 4;
				
				for(int i = 0;i < dataCount;i++)
				{
					/* read length of this data */
					final int length = StringUtils.readInt(headPart + tailPart, offset);
					offset += 4;
	
					final byte[] entry = StringUtils.readAllBytes(headPart + tailPart, (int)offset, length);
					// An unreadable entry is skipped, but offset still advances by its length so
					// later entries stay aligned.
					if(entry != null)
					{
						final String entryString = StringUtils.decode(entry);
						if(StringUtils.isEqual(entryString, text)) return true;
					}
					
					/* next offset */
					offset += length;
				}//for(int i = 0;i < dataCount;i++)
			}//if(StringUtils.isEmpty(text))
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public boolean removeEntry(String text)
	{
		try
		{
			if(StringUtils.isEmpty(text)) return false;
			else if(StringUtils.isEmptyData(headPart + tailPart)) return false;
			else
			{
				/* read count of current buffered data */
				final int dataCount = StringUtils.readInt(headPart + tailPart, 0);
				if(dataCount < 1) return false;
				
				long offset = 4;
				// Every matching entry is removed, not just the first. The count is rewritten
				// once, after the loop.
				int removeCount = 0;
				
				for(int i = 0;i < dataCount;i++)
				{
					/* read length of this data */
					final int length = StringUtils.readInt(headPart + tailPart, offset);
					offset += 4;
	
					final byte[] entry = StringUtils.readAllBytes(headPart + tailPart, (int)offset, length);
					if(entry != null)
					{
						final String entryString = StringUtils.decode(entry);
						if(StringUtils.isEqual(entryString, text))
						{
							/* remove entry */
							final String removeResult = StringUtils.removeBytes(headPart + tailPart, (int)(offset - 4), length + 4);
							if(StringUtils.isSuccess(removeResult))
							{
								/* next entry now starts where the removed one was */
								offset -= 4;
								removeCount++;
								// Skips the length advance below, since the following bytes have
								// shifted into place.
								continue;
							}
						}//if(StringUtils.isEqual(entryString, text))
					}//if(entry != null)
					
					/* next offset */
					offset += length;
				}//for(int i = 0;i < dataCount;i++)
				
				if(removeCount > 0)
				{
					int updatedCount = dataCount - removeCount;
					if(updatedCount < 0) updatedCount = 0;
					
					/* build header for updated data */
					final String headerResult = StringUtils.writeInt(updatedCount, headPart, tailPart, 0);
					// Returns true only when the count rewrite succeeds. A match whose removal
					// fails stays in place, and the walk moves past it.
					if(StringUtils.isSuccess(headerResult)) return true;
				}//if(removeCount > 0)
			}//if(StringUtils.isEmpty(text))
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public boolean removeEntry(int index)
	{
		// index is zero-based. An index at or past the entry count walks the whole buffer and
		// returns false.
		if(index < 0) return false;
		
		try
		{
			if(StringUtils.isEmptyData(headPart + tailPart)) return false;
			else
			{
				/* read count of current buffered data */
				int dataCount = StringUtils.readInt(headPart + tailPart, 0);
				if(dataCount < 1) return false;
				
				long offset = 4;
				
				for(int i = 0;i < dataCount;i++)
				{
					/* read length of this data */
					final int length = StringUtils.readInt(headPart + tailPart, offset);
	
					// offset has not been advanced here, so it still points at this entry's length
					// field. The removal therefore spans the 4 length bytes plus the data.
					if(i == index)
					{
						/* remove entry */
						final String removeResult = StringUtils.removeBytes(headPart + tailPart, (int)(offset), length + 4);
						if(StringUtils.isSuccess(removeResult))
						{
							/* build header for updated data */
							dataCount--;
							if(dataCount < 0) dataCount = 0;
							final String headerResult = StringUtils.writeInt(dataCount, headPart, tailPart, 0);
							if(StringUtils.isSuccess(headerResult)) return true;
							else return false;
						}
						else return false;
					}
					
					/* next offset */
					offset += 4 + length;
				}//for(int i = 0;i < dataCount;i++)
			}//if(StringUtils.isEmptyData(headPart + tailPart))
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}
	
	public StringUtils.ItemList<byte[]> getEntries()
	{
		try
		{
			// Returns null rather than an empty list when there is no data or the count is below
			// 1.
			if(StringUtils.isEmptyData(headPart + tailPart)) return null;
			else
			{				
				/* read count of current buffered data */
				final int dataCount = StringUtils.readInt(headPart + tailPart, 0);
				if(dataCount < 1) return null;
				
				final StringUtils.ItemList<byte[]> itemList = new StringUtils.ItemList<byte[]>();
				
				/* 시작 위치 = 4 byte for count */
				/* 1번째 데이터 부터 읽기 */
				long offset = 4;
				
				for(int i = 0;i < dataCount;i++)
				{
					/* read length of next data */
					final int length = StringUtils.readInt(headPart + tailPart, offset);
					offset += 4;
	
					/* read byte data */
					final byte[] entry = StringUtils.readAllBytes(headPart + tailPart, (int)offset, length);
					// Unreadable entries are left out, so list positions can differ from the
					// indices removeEntry(int) uses.
					if(entry != null) itemList.add(entry);
					
					/* next offset */
					offset += length;
				}//for(int i = 0;i < dataCount;i++)
				
				return itemList;
			}//if(StringUtils.isEmptyData(headPart + tailPart))
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public StringUtils.StringList getEntryMessages(String errorMessage)
	{
		StringUtils.StringList exceptionMessage = null;
		
		try
		{
			if(StringUtils.isEmptyData(headPart + tailPart)) return null;
			else
			{
				/* read count of current buffered data */
				final int dataCount = StringUtils.readInt(headPart + tailPart, 0);
				if(dataCount < 1) return null;
				
				/* create exception message */
				if(StringUtils.isValid(errorMessage)) exceptionMessage = new StringUtils.StringList(errorMessage);
				else exceptionMessage = new StringUtils.StringList();
				
				long offset = 4;
				
				for(int i = 0;i < dataCount;i++)
				{
					/* read length of this data */
					final int length = StringUtils.readInt(headPart + tailPart, offset);
					offset += 4;

					final byte[] entry = StringUtils.readAllBytes(headPart + tailPart, (int)offset, length);
					if(entry != null)
					{
						final String entryString = StringUtils.decode(entry);
						// Only entries that decode to a valid string are added. errorMessage, when
						// valid, is handed to the list constructor.
						if(StringUtils.isValid(entryString)) exceptionMessage.add(entryString);
					}
					
					/* next offset */
					offset += length;
				}//for(int i = 0;i < dataCount;i++)

				return exceptionMessage;				
			}//if(StringUtils.isEmptyData(headPart + tailPart))
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Reached on an exception. Returns whatever was collected so far, or null if the failure
		// came before the list was created.
		return exceptionMessage;
	}
}
