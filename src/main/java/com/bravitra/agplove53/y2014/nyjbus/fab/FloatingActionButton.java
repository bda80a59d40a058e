/*
 * Subclass of the melnykov FloatingActionButton that adds no behaviour. Its three constructors
 * pass context, attributes and style straight to the library view.
 */
package com.bravitra.agplove53.y2014.nyjbus.fab;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends com.melnykov.fab.FloatingActionButton {

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
