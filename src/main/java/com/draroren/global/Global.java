/*
 * Converts a size in dip to pixels.
 */
package com.draroren.global;

import android.content.Context;

public class Global {

	/**
	 * Converts a size in dip to pixels for the screen density of the context, rounding to the
	 * nearest pixel.
	 */
	public static int convertDipToPixel(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dip * density + 0.5f);
	}
}
