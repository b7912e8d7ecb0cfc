/*
 * A WheelView subtype that only passes its context and XML attributes to WheelView.
 */
package com.example.freead.view;

import android.content.Context;
import android.util.AttributeSet;

public class WheelViewSize extends WheelView {

	public WheelViewSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
