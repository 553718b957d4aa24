/*
 * A buffering overlay for playback. show() fades the view in and starts a worker thread. That
 * thread sends the next hint text to InnerHandler every 300 ms for as long as isShowing stays
 * true. hide() clears isShowing, which ends the loop, fades the view out and sets it invisible 500
 * ms later unless show() ran again meanwhile.
 */
package com.ts365.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts365.R;

public class PlayProgress extends LinearLayout {
	boolean isShowing = false;
	Context context;
	TextView hint;
	LayoutParams params;
	/**
	 * These texts are shown in order and wrap back to the first after the last, each one dot
	 * longer than the one before.
	 */
	static final String[] hints = { "缓冲中.", "缓冲中..", "缓冲中..." };
	InnerHandler handelr;

	public PlayProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		View v = LayoutInflater.from(context).inflate(R.layout.playprogress,
				null);
		hint = (TextView) v.findViewById(R.id.hint);
		addView(v,params);
		handelr = new InnerHandler();
		// The view starts hidden, and show() is the only method here that makes it visible.
		setVisibility(View.INVISIBLE);
	}

	public void show() {
		if (!isShowing) {
			setVisibility(View.VISIBLE);
			startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			isShowing = true;
			new InnerThread().start();
		}
	}

	public void hide() {
		if (isShowing) {
			// The flag is cleared first so the InnerThread loop stops at its next check, within
			// about one 300 ms sleep.
			isShowing = false;
			startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
			// hide only after the fade-out, unless shown again meanwhile
			postDelayed(new Runnable() {
				public void run() {
					if (!isShowing) {
						setVisibility(View.INVISIBLE);
					}
				}
			}, 500);
		}
	}

	/**
	 * The handler is created in the constructor, so it binds to the Looper of the thread that
	 * built the view, and setText runs there rather than on the worker thread.
	 */
	private class InnerHandler extends Handler {
		public void handleMessage(Message msg) {
			hint.setText(msg.obj.toString());
		}
	}

	private class InnerThread extends Thread {
		public void run() {
			int h = 0;
			// cycle through the hint texts while visible
			while (isShowing) {
				handelr.obtainMessage(-1, hints[h]).sendToTarget();
				// This makes the index wrap: h runs 0, 1, 2, is set to -1 here, and the h++ after
				// the sleep brings it back to 0.
				if (h == hints.length - 1) {
					h = -1;
				}
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
				h++;
			}
		}
	}
}
