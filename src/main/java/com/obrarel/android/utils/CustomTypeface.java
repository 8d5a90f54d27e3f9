/*
 * Loads the fonts/frabk.ttf asset once, through the Activity passed to the first getInstance call,
 * and hands out that same Typeface afterwards; Activity arguments to later calls are ignored.
 */
package com.obrarel.android.utils;

import android.app.Activity;
import android.graphics.Typeface;

public class CustomTypeface {
static CustomTypeface customTypeface = null;
 Typeface font = null;
private CustomTypeface(Activity ctx){
	this.font = Typeface.createFromAsset(ctx.getAssets(), "fonts/frabk.ttf");
}
public Typeface getTypeface()
{
	return this.font;
}

public static CustomTypeface getInstance(Activity ctx)
{
	if(customTypeface == null){
		customTypeface = new CustomTypeface(ctx);
	}
	return customTypeface;
}
}
