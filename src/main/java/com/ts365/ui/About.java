/*
 * Shows the about screen: a title, a version line, a two-paragraph introduction and a back button
 * in the shared header layout. The version is a string resource followed by a fixed version
 * literal, and the only handled click is the left header button, which calls gotoBack.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.AboutFunc;

public class About extends AboutFunc implements OnClickListener {
	private Button mBack = null;
	private Button mRight = null;

	private TextView mTitle = null;
	private TextView mVersion = null;
	private TextView mIntroduct = null;
	private TextView mCompany = null;

	/**
	 * Passes its simple class name and itself to addView from the superclass when the activity
	 * object is built.
	 */
	public About() {
		addView(About.class.getSimpleName(), this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		// Clearing the window background leaves only the layout's own background to be drawn.
		getWindow().setBackgroundDrawable(null);

		init();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.Title);
		mTitle.setText("关于我们");

		mVersion = (TextView) findViewById(R.id.AboutVerison);
		mVersion.setText(getResources().getString(R.string.aboutversion) + "1.2.0");

		mIntroduct = (TextView) findViewById(R.id.AboutIntroduct);
		// Each introduction paragraph is indented with two tabs, and a newline separates the two
		// resource strings.
		mIntroduct.setText("\t\t" + getResources().getString(R.string.aboutintroduce1) + "\n\t\t"
				+ getResources().getString(R.string.aboutintroduce2));

		mCompany = (TextView) findViewById(R.id.AboutCompany);

		mRight = (Button) findViewById(R.id.RightButton);
		// The header's right button is hidden here, so the left button is the only click target
		// wired.
		mRight.setVisibility(View.GONE);

		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LeftButton:
			gotoBack(this);
			break;
		}
	}
}
