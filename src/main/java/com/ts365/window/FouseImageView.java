/*
 * Image view that ignores requests to become pressed while its parent view is pressed, so a
 * pressed parent does not make it look pressed; requests to become unpressed always go through.
 */
package com.ts365.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FouseImageView extends ImageView {
	public FouseImageView(final Context context) {
		super(context);
	}

	public FouseImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public FouseImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setPressed(final boolean pressed) {
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
