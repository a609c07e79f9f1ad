package com.ixvoza.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the about and legal-notices layouts use; it behaves as a plain TextView.
 */
public class TextViewValidate extends TextView {

	public TextViewValidate(Context context) {
		super(context);
	}

	public TextViewValidate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
