/*
 * Two-button confirmation dialog that shows a given text and reports the choice to the context
 * that created it, tagged with the type code it was built with. The constants name those type
 * codes. OK closes the dialog with dismiss and Cancel closes it with cancel, and each then calls
 * BackCallbackResponse.
 */
package com.ts365.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;

public class BackDialog extends Dialog implements View.OnClickListener {
	public static int REGISTER = 1;
	public static int PERSONCENTER = 2;
	public static int TIMEEXIT = 3;
	public static int ZHUXIAO = 4;
	public static int PAYXM = 5;
	public static int CLEAR_CACHE = 6;
	public static int CLOSED_TIME = 7;
	public static int CLOSED_APP = 8;
	public static int OPEN_TOGGLEBUTTON = 0x99;
	public static int OFF_FINDNET = 10;
	/**
	 * Chained after OFF_FINDNET, so UPDATEVERSION is 11 and PERSONAL_CANCELED is 12.
	 */
	public static int UPDATEVERSION = OFF_FINDNET + 1;
	public static int PERSONAL_CANCELED = UPDATEVERSION + 1;

	private Context m_Context = null;

	private String m_Text = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;

	private TextView m_TextView = null;

	private BackCallback m_BackCallback = null;
	private int m_Theme;
	private int m_Type = 0;

	public BackDialog(final Context context, final int theme, final String text, final int type) {
		super(context, theme);
		m_Context = context;
		// The context must implement BackCallback, or this cast throws ClassCastException.
		m_BackCallback = (BackCallback) context;
		m_Theme = theme;
		m_Text = text;
		m_Type = type;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playinfo);

		mOK = (ImageView) findViewById(R.id.OK);
		mOK.setOnClickListener(this);
		mCancel = (ImageView) findViewById(R.id.Cancel);
		mCancel.setOnClickListener(this);
		m_TextView = (TextView) findViewById(R.id.delcontent);
		m_TextView.setText(m_Text);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.OK:
			// The dialog is closed before the choice is reported.
			this.dismiss();
			m_BackCallback.BackCallbackResponse(m_Type, true);
			break;
		case R.id.Cancel:
			this.cancel();
			m_BackCallback.BackCallbackResponse(m_Type, false);
			break;
		default:
			break;
		}
	}

	public interface BackCallback {
		/**
		 * type repeats the code given to the constructor; recall is true for OK and false for
		 * Cancel.
		 */
		void BackCallbackResponse(int type, Boolean recall);
	}
}
