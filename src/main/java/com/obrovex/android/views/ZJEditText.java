/*
 * EditText that lets a listener intercept delete input from the keyboard. Each view creates one
 * wrapper connection, and each time the input method asks for a connection it is pointed at the
 * one EditText would have made. A backspace arrives either as deleteSurroundingText or as a DEL
 * key-down event; both ask the listener first, and a true result consumes the delete, otherwise it
 * goes on to the real connection.
 */
package com.obrovex.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class ZJEditText extends EditText {

	private TInputConnection inputConnection;

	public ZJEditText(Context context) {
		super(context);
		init();
	}

	public ZJEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZJEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The target stays null until onCreateInputConnection, and mutable true allows setTarget
		// to change it later.
		inputConnection = new TInputConnection(null, true);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Retargeting on every call keeps the wrapper forwarding to the connection the input
		// method is currently using.
		inputConnection.setTarget(super.onCreateInputConnection(outAttrs));
		return inputConnection;
	}

	public void setBackSpaceLisetener(TInputConnection.BackspaceListener listener) {
		inputConnection.setBackspaceListener(listener);
	}

	public static class TInputConnection extends InputConnectionWrapper {

		public TInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		private BackspaceListener mBackspaceListener;

		public interface BackspaceListener {
			boolean onBackspace();
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {

			if (mBackspaceListener != null) {
				// Returning true reports the delete as handled, so the text is left unchanged.
				if (mBackspaceListener.onBackspace()) {
					return true;
				}
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}

		public void setBackspaceListener(BackspaceListener backspaceListener) {
			this.mBackspaceListener = backspaceListener;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				// Only key-down asks the listener, so one press triggers it once, and the matching
				// key-up passes through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mBackspaceListener != null) {
						if (mBackspaceListener.onBackspace()) {
							return true;
						}
					}
				}
			}

			return super.sendKeyEvent(event);
		}
	}
}
