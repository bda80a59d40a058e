/*
 * Subclass of the melnykov ObservableScrollView that adds no behaviour. Its three constructors
 * pass context, attributes and style straight to the library scroll view.
 */
package com.bravitra.agplove53.y2014.nyjbus.fab;

import android.content.Context;
import android.util.AttributeSet;

import com.melnykov.fab.ObservableScrollView;

public class FloatingScrollView extends ObservableScrollView {

	public FloatingScrollView(Context context) {
		super(context);
	}

	public FloatingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
