/*
 * Confirmation dialog that, when OK is pressed, passes the position and the all flag it was built
 * with to the callback's delect and then closes; Cancel closes without calling back. It shares the
 * playinfo layout with the other confirmation dialogs.
 */
package com.ts365.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;

public class DelDialog extends Dialog implements View.OnClickListener {
	public interface DelDialogCallback {
		void delect(int pos, boolean all);
	}

	private DelDialogCallback callback;
	private String text;
	/**
	 * pos and all are fixed at construction and handed back unchanged.
	 */
	private int pos;
	private boolean all;

	public DelDialog(Context context, int theme, String text, int pos, boolean all, DelDialogCallback callback) {
		super(context, theme);
		this.context = context;
		this.text = text;
		this.pos = pos;
		this.all = all;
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
			// Any exception from delect, including one from a null callback, is discarded, so the
			// dialog still closes after a failed delete.
			try {
				callback.delect(pos, all);
			} catch (Exception e) {

			}
			this.dismiss();
			break;
		case R.id.Cancel:
			this.dismiss();
			break;
		}
	}

}
