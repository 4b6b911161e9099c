/*
 * Maps a row number and a row count to a color from one of two six-entry palettes, so the colors
 * repeat every six rows.
 */
package com.dralelia.positionshoe.view;

import android.graphics.Color;

public class ColorSelectUtil {
	private final static String[] LINE_COLORS_ARRAY = {"#08c2ab", "#bddb7b", "#41afe2", "#41afe0",  "#7579b8", "#fda24f"};
	private final static String[] DOT_COLORS_ARRAY = {"#df3c33",  "#126a7e","#3e9f6c", "#2968b7", "#6b2269","#df3c35" };
	
	public static int getLineColor(int index, int DOTS_SIZE){
		// With 4 rows, row 0 gives (4 + 4 - 0) % 6 = 2, the third line color.
		int offset = (DOTS_SIZE + 4 - index) % LINE_COLORS_ARRAY.length;
		return Color.parseColor(LINE_COLORS_ARRAY[offset]);
	}
	
	public static int getDotColor(int index, int DOTS_SIZE){
		// The offset equals the row's record index; for example, 4 rows and row 1 give 2.
		int offset = (DOTS_SIZE - 1 - index) % LINE_COLORS_ARRAY.length;
		return Color.parseColor(DOT_COLORS_ARRAY[offset]);
	}
}
