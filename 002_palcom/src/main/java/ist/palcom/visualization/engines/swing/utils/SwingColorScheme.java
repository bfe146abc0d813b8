/*
 * Holds four fixed color palettes and a static current scheme shared by every caller, and maps a
 * color role constant to the matching entry of that scheme. getColor looks up the pair, and
 * setColorScheme and changeColorScheme pick the scheme. Callers repaint afterwards to show the
 * change.
 */
package ist.palcom.visualization.engines.swing.utils;

import java.awt.Color;

public final class SwingColorScheme {
	/**
	 * Starts at 0, which matches no SCHEME constant, so getColor returns DUMMYCOLOR for every role
	 * until a scheme is set or changeColorScheme moves it to 1.
	 */
	private static int scheme;
	/**
	 * This is the top of the cycle in changeColorScheme and equals SCHEME4.
	 */
	private static int numberOfSchemes = 4;


	public static final int SCHEME1 = 1;
	public static final int SCHEME2 = 2;
	public static final int SCHEME3 = 3;
	public static final int SCHEME4 = 4;
	

	public static final int COLOR_ONE = 1;
	public static final int COLOR_TWO = 2;
	/**
	 * The value 22 keeps this role apart from the other role ids, 1 to 5.
	 */
	public static final int COLOR_TWO_FADED = 22;
	public static final int COLOR_THREE = 3;
	public static final int COLOR_FOUR = 4;
	public static final int ICON_TEXT = 5;
	
	/**
	 * Returned when the scheme or the role matches nothing, for example for getColor(7) or for any
	 * call while scheme is 0.
	 */
	public static final Color DUMMYCOLOR = new Color(249,1,255);
	
	//<color scheme 1>
	public static final Color COLOR1_1 = new Color(24,61,65);
	public static final Color COLOR2_1 = new Color(61,107,110);
	/**
	 * The faded role has the same gray, (30,30,30), in all four schemes.
	 */
	public static final Color COLOR2_1_FADED = new Color(30,30,30);
	public static final Color COLOR3_1 = new Color(144,170,156);
	public static final Color COLOR4_1 = new Color(179,209,158);
	public static final Color ICON_TEXT1_1 = new Color(252,255,244);
	//</color scheme 1>
	
	//<color scheme 2>
	public static final Color COLOR1_2 = new Color(73,52,30);
	public static final Color COLOR2_2 = new Color(102,126,82);
	public static final Color COLOR2_2_FADED = new Color(30,30,30);
	public static final Color COLOR3_2 = new Color(165,194,143);
	public static final Color COLOR4_2 = new Color(174,192,111);
	public static final Color ICON_TEXT1_2 = new Color(251,238,192);
	//</color scheme 2>
	
	//<color scheme 3>
	public static final Color COLOR1_3 = new Color(52,47,41);
	public static final Color COLOR2_3 = new Color(61,57,36);
	public static final Color COLOR2_3_FADED = new Color(30,30,30);
	public static final Color COLOR3_3 = new Color(88,114,100);
	public static final Color COLOR4_3 = new Color(161,71,39);
	public static final Color ICON_TEXT1_3 = new Color(230,208,169);
	//</color scheme 3>
	
	//<color scheme 4>
	public static final Color COLOR1_4 = new Color(26,26,26);
	public static final Color COLOR2_4 = new Color(78,78,78);
	public static final Color COLOR2_4_FADED = new Color(30,30,30);
	public static final Color COLOR3_4 = new Color(131,131,131);
	public static final Color COLOR4_4 = new Color(175,175,175);
	public static final Color ICON_TEXT1_4 = new Color(250,250,250);
	//</color scheme 4>
	
	public static Color getColor(int which){
		if (scheme == SCHEME1){
			if (which == COLOR_ONE) return COLOR1_1;
			if (which == COLOR_TWO) return COLOR2_1;
			if (which == COLOR_TWO_FADED) return COLOR2_1_FADED;
			if (which == COLOR_THREE) return COLOR3_1;
			if (which == COLOR_FOUR) return COLOR4_1;
			if (which == ICON_TEXT) return ICON_TEXT1_1;
		}
		if (scheme == SCHEME2){
			if (which == COLOR_ONE) return COLOR1_2;
			if (which == COLOR_TWO) return COLOR2_2;
			if (which == COLOR_TWO_FADED) return COLOR2_2_FADED;
			if (which == COLOR_THREE) return COLOR3_2;
			if (which == COLOR_FOUR) return COLOR4_2;
			if (which == ICON_TEXT) return ICON_TEXT1_2;
		}
		if (scheme == SCHEME3){
			if (which == COLOR_ONE) return COLOR1_3;
			if (which == COLOR_TWO) return COLOR2_3;
			if (which == COLOR_TWO_FADED) return COLOR2_3_FADED;
			if (which == COLOR_THREE) return COLOR3_3;
			if (which == COLOR_FOUR) return COLOR4_3;
			if (which == ICON_TEXT) return ICON_TEXT1_3;
		}
		if (scheme == SCHEME4){
			if (which == COLOR_ONE) return COLOR1_4;
			if (which == COLOR_TWO) return COLOR2_4;
			if (which == COLOR_TWO_FADED) return COLOR2_4_FADED;
			if (which == COLOR_THREE) return COLOR3_4;
			if (which == COLOR_FOUR) return COLOR4_4;
			if (which == ICON_TEXT) return ICON_TEXT1_4;
		}

		return DUMMYCOLOR;
	}
	
	public static void setColorScheme(int _scheme){
		// Any int is accepted, and a value outside 1 to 4 makes every getColor call return
		// DUMMYCOLOR.
		scheme = _scheme;
	}
	
	public static int getColorScheme(){
		return scheme;
	}
	
	public static void changeColorScheme(){
		// Steps through 1, 2, 3, 4 and back to 1, and from the starting 0 the first call gives 1.
		if (scheme == numberOfSchemes) scheme = 1;
		else scheme++;
	}
	
}
