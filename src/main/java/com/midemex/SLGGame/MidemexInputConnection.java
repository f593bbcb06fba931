/*
 * Feeds soft-keyboard input into the game's GL surface view by turning input-method callbacks into
 * MidemexGLSurfaceView.insertText calls. setComposingText passes 3, committed text and digits pass
 * 1, Enter passes 2 with empty text, and deletes pass -1 with null text. txt keeps the latest
 * composing text so commitText can compare it with what is finally committed.
 */
package com.midemex.SLGGame;

import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.midemex.Render.MidemexGLSurfaceView;

public class MidemexInputConnection extends BaseInputConnection
{
	public MidemexGLSurfaceView m_targetView;
	public String txt="";
	public MidemexInputConnection(View targetView, boolean fullEditor) 
	{
		super(targetView, fullEditor);
		// The cast throws ClassCastException unless the view passed in is a MidemexGLSurfaceView.
		m_targetView = (MidemexGLSurfaceView) targetView;
	}
	/**
	 * Stores the composing text in txt, sends it with 3, then lets the base class update its
	 * editable.
	 */
	public boolean setComposingText(CharSequence text, int newCursorPosition)
	{
		Log.i("midemex", "setComposingText:"+newCursorPosition);
		
		
		Log.i("midemex",text.toString());
		txt = text.toString();
		m_targetView.insertText(text.toString(),3);
		
		
		return super.setComposingText(text, newCursorPosition);
	}
	/**
	 * The committed text is always sent with 1 first. The base class commit runs only when the
	 * default input method is one specific pinyin id, composing text is pending, and that text
	 * differs from the committed text; in that case a space is inserted first. Every other path
	 * clears txt, finishes composing and returns true without a base commit.
	 */
	public boolean commitText(CharSequence text, int newCursorPosition)
	{		
		Log.i("midemex", "commitText:"+text);
		m_targetView.insertText(text.toString(),1);
		
	  String defaultInputID = Settings.Secure.getString(
		MainAct.midemexMainAct.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
	if (defaultInputID.equals("com.google.android.inputmethod.pinyin/.PinyinIME") && !txt.equals(""))
	{
		if (!txt.equals(text.toString()))
		{
						m_targetView.insertText(" ", 1);
						txt = "";
						super.finishComposingText();	
						
						return super.commitText(text, newCursorPosition);
		}
		else
		{
		txt = "";
		super.finishComposingText();
		return true;
		}
	}
	else
	{
		txt = "";
		super.finishComposingText();
		return true;
	}	
	}	
	/**
	 * Both lengths are ignored; each call sends exactly one delete to the view.
	 */
	public boolean deleteSurroundingText(int beforeLength, int afterLength)
	{  
		Log.i("midemex", "deleteSurroundingText:" + beforeLength + "-" + afterLength);
		m_targetView.insertText(null, -1);
		return true;
	}
	
	/**
	 * Key-down events are consumed unhandled, so each press acts once, on key-up. Delete, Enter
	 * and the digits 0 to 9 reach the view; other keys are only logged, and the method always
	 * returns true.
	 */
	public boolean sendKeyEvent(KeyEvent event) 
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            return true;
        }
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_DEL)
        {
			m_targetView.insertText(null, -1);
        }	
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
	        {
	     	  m_targetView.insertText("", 2);
	        }	
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_0)
	        {
		   	 m_targetView.insertText(String.valueOf(0), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_1)
	        {
		   	 m_targetView.insertText(String.valueOf(1), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_2)
	        {
		   	 m_targetView.insertText(String.valueOf(2), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_3)
	        {
		   	 m_targetView.insertText(String.valueOf(3), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_4)
	        {
		   	 m_targetView.insertText(String.valueOf(4), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_5)
	        {
		   	 m_targetView.insertText(String.valueOf(5), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_6)
	        {
		   	 m_targetView.insertText(String.valueOf(6), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_7)
	        {
		   	 m_targetView.insertText(String.valueOf(7), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_8)
	        {
		   	 m_targetView.insertText(String.valueOf(8), 1);
	        }
		 else if(event.getKeyCode() == KeyEvent.KEYCODE_9)
	        {
		   	 m_targetView.insertText(String.valueOf(9), 1);
	        }
		Log.i("midemex", "sendKeyEvent"+event.getKeyCode());
		return true;
	}

}
