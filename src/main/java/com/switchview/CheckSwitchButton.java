/*
 * A CheckBox whose check mark is replaced by the checkbox_iphone drawable, set in code at
 * construction.
 */
package com.switchview;

import android.content.Context;
import android.widget.CheckBox;

import cn.callaren.jmt.R;

/**
 * 开关按钮：选中与未选中各用一张图
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context) {
		super(context);
		setButtonDrawable(R.drawable.checkbox_iphone);
	}
}
