/*
 * An AutoCompleteTextView subclass with no behaviour of its own. Each constructor passes its
 * arguments straight to the matching superclass constructor.
 */
package com.ts365.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {

	public SearchAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchAutoCompleteTextView(Context context) {
		super(context);
	}

	public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


}
