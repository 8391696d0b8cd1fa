/*
 * Keeps app-wide shared state (context, resources, storage path, device model and screen size) in
 * one eagerly built singleton and wraps user-facing dialogs built on ConfirmDialog. The context
 * field must be set before storage or dialog calls are useful, since both depend on it. Every
 * method catches its own exceptions and only prints the stack trace, so failures never reach the
 * caller.
 */
package com.jalbevex.speechtotext;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.widget.EditText;

import java.io.File;

public class AppUtil
{
	/**
	 * The private constructor makes getInstance the only way to reach this object, so its fields
	 * act as process-wide shared state.
	 */
	private static AppUtil instance = new AppUtil();
	private AppUtil(){}
	public static AppUtil getInstance(){ return instance; }
	
	Resources resources;
	Context context;
	
	ActionHandler helper;
	public boolean isReady;
	
	/* Storage file path */
	String storagePath;
	
	String deviceModel;
	
	public int screenWidth;
	
	public int screenHeight;
	
	/* get path using storage file */
	public void initStoragePath()
	{
		// With no context the method returns silently and storagePath keeps its earlier value,
		// which is null if it was never set.
		if(context != null)
		{
			try
			{
				/* get external directory */
				File directory = context.getExternalFilesDir(null);
				if(directory != null)
				{
					String path = directory.getAbsolutePath();
					// The trailing slash lets a file name be appended directly.
					storagePath = path + "/";
				}
				else
				{
					/* get internal directory */
					directory = context.getFilesDir();
					if(directory != null)
					{
						String path = directory.getAbsolutePath();
						storagePath = path + "/";
					}
					else
					{
						// The user is warned only when both directories are null, and storagePath
						// stays unchanged.
						showCloseDialog("저장 장치를 사용할 수 없습니다.\n앱의 모든 기능을 사용할 수 없을 수도 있습니다.");
					}//if(directory != null)
				}//if(directory != null)
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public int percentOf(int value, int per)
	{
		// Integer math multiplies before dividing and truncates: percentOf(1080, 33) = 35640 / 100
		// = 356.
		return (value * per) / 100;
	}
		
	public void showMessage(String messageString)
	{
		try
		{
			new ConfirmDialog(context).showMessage(messageString);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
		
	public void showCloseDialog(boolean closable, String messageString)
	{
		try
		{
			// The flag picks one of two button labels that differ only in bracket style, and the
			// same flag is passed on to the dialog.
			if(closable) new ConfirmDialog(context).show(closable, " ", messageString, "( 닫 기 )");
			else new ConfirmDialog(context).show(closable, " ", messageString, "[ 닫 기 ]");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void showCloseDialog(String messageString)
	{
		try
		{
			showCloseDialog(true, messageString);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void showFailDialog(String log)
	{
		try
		{
			new ConfirmDialog(context).show(true, "실패", log, "( 확 인 )");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
		
	public void showFailDialog(int code, String log)
	{
		try
		{
			new ConfirmDialog(context).show(true, "실패", "에러 코드 : " + code + "\n\n" + log, "( 확 인 )");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void showErrorCode(int code)
	{
		try
		{
			new ConfirmDialog(context).show(true, "에러", "에러 코드 : " + code + " : 정의되지 않은 오류", "( 확 인 )");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void showErrorCode(int code, String log)
	{
		try
		{
			// If StringUtils.isValid rejects the log, the message falls back to showing the code
			// alone.
			if(StringUtils.isValid(log)) new ConfirmDialog(context).show(true, "에러", "에러 코드 : " + code + " : 정의되지 않은 오류" + "\n\n" + log, "( 확 인 )");
			else showErrorCode(code);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String getErrorMessage(Exception exception)
	{
		try
		{
			final String message = exception.getMessage();
			// A null exception throws here and is caught, so it gets the same fixed fallback text
			// as a message that isValid rejects.
			if(StringUtils.isValid(message)) return message;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return "정의되지 않은 오류 : 오류 코드 : 1004";
	}
	
	/* signed decimal number input */
	public void configureInput(EditText edit)
	{
		if(edit != null)
		{
			try
			{
				// Combining these flags allows digits, a decimal point and a minus sign.
				edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}//public class AppUtil
