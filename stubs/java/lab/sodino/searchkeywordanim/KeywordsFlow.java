package lab.sodino.searchkeywordanim;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Replacement for a third-party view that no registry serves: it scatters the fed search keywords
 * over its area as clickable TextViews and animates them in, while the words shown before leave.
 * Written from the calls the app makes (ui/Search).
 */
public class KeywordsFlow extends FrameLayout {

	public static final int MAX = 10;
	/** New words fly in from outside, the old ones shrink into the centre. */
	public static final int ANIMATION_IN = 1;
	/** New words grow out of the centre, the old ones fly outwards. */
	public static final int ANIMATION_OUT = 2;

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800;
	private OnClickListener itemClickListener;
	/** An animation asked for before the view had a size; it runs once the size is known. */
	private int pendingAnimType = 0;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/** Returns false when the keyword is null or MAX keywords are already waiting. */
	public boolean feedKeyword(String keyword) {
		if (keyword == null || keywords.size() >= MAX) {
			return false;
		}
		keywords.add(keyword);
		return true;
	}

	/** Forgets the fed keywords; the words on screen stay until the next go2Show. */
	public void rubKeywords() {
		keywords.clear();
	}

	public void go2Show(int animType) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimType = animType;
			return;
		}
		pendingAnimType = 0;
		boolean fromOutside = animType != ANIMATION_OUT;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View old = getChildAt(i);
			old.setOnClickListener(null);
			old.startAnimation(motion(old.getLeft() + old.getWidth() / 2,
					old.getTop() + old.getHeight() / 2, false, fromOutside));
			postDelayed(new Runnable() {
				@Override
				public void run() {
					old.clearAnimation();
					removeView(old);
				}
			}, duration);
		}
		// One row per keyword, in random order; each word at a random place along its row.
		int count = keywords.size();
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			rows.add(i);
		}
		Collections.shuffle(rows, random);
		int rowHeight = count == 0 ? 0 : getHeight() / count;
		for (int i = 0; i < count; i++) {
			TextView word = new TextView(getContext());
			word.setText(keywords.get(i));
			word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 + random.nextInt(11));
			word.setOnClickListener(itemClickListener);
			int width = (int) word.getPaint().measureText(keywords.get(i));
			int left = random.nextInt(Math.max(1, getWidth() - width));
			int top = rows.get(i) * rowHeight;
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			params.leftMargin = left;
			params.topMargin = top;
			addView(word, params);
			word.startAnimation(motion(left + width / 2, top + rowHeight / 2, true, !fromOutside));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnimType != 0 && w > 0 && h > 0) {
			final int animType = pendingAnimType;
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(animType);
				}
			});
		}
	}

	/**
	 * Moves a word centred at (cx, cy) between its place and either the centre of this view
	 * (shrunk to nothing) or the mirror point outside it (doubled), fading in or out.
	 */
	private Animation motion(int cx, int cy, boolean entering, boolean centre) {
		float sign = centre ? 1 : -1;
		float dx = (getWidth() / 2f - cx) * sign;
		float dy = (getHeight() / 2f - cy) * sign;
		float scale = centre ? 0f : 2f;
		AnimationSet set = new AnimationSet(true);
		if (entering) {
			set.addAnimation(new ScaleAnimation(scale, 1, scale, 1,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
			set.addAnimation(new AlphaAnimation(0, 1));
		} else {
			set.addAnimation(new ScaleAnimation(1, scale, 1, scale,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new TranslateAnimation(0, dx, 0, dy));
			set.addAnimation(new AlphaAnimation(1, 0));
			set.setFillAfter(true);
		}
		set.setDuration(duration);
		return set;
	}
}
