/*
 * Confirmation dialog that shows a given text and, only when OK is pressed, closes and calls
 * deleteAll on the supplied callback; Cancel just closes it. It uses the same playinfo layout and
 * view ids as the other confirmation dialogs.
 */
package com.ts365.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;

public class DelAllDialog extends Dialog implements View.OnClickListener {

	private DelAllDialogCallback callback;
	private String text;

	public interface DelAllDialogCallback {
		void deleteAll();
	}

	public DelAllDialog(Context context, int theme, String text, DelAllDialogCallback callback) {
		super(context, theme);
		this.context = context;
		this.text = text;
		this.callback = callback;
	}

	private Context context = null;

	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView mContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playinfo);

		this.mOK = (ImageView) findViewById(R.id.OK);
		this.mCancel = (ImageView) findViewById(R.id.Cancel);
		this.mContent = (TextView) findViewById(R.id.delcontent);

		this.mOK.setOnClickListener(this);
		this.mCancel.setOnClickListener(this);
		this.mContent.setText(text);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.OK:
			// The dialog is dismissed before deleteAll runs; callback must not be null, or OK
			// throws NullPointerException.
			this.dismiss();
			callback.deleteAll();
			break;
		case R.id.Cancel:
			this.dismiss();
			break;
		}
	}

}
