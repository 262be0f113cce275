/*
 * Holds static, globally shared settings: font asset paths, a mutable mute value and ad unit
 * identifier strings.
 */
package com.dalravik.lullabyforbabies;

public class Global {
	public static String fontSkranjiBold="fonts/Skranji-Bold.ttf";
	public static String fontSkranjiRegular="fonts/Skranji-Regular.ttf";
	public static String fontPipeDream="fonts/pipe_dream.ttf";
	/**
	 * Starts at 0 until code assigns it.
	 */
	public static int curentMute;
	public static String AD_UNIT_ID="YOUR_BANNER_AD_UNIT_ID";
	public static String ADMOD_FULLSCREEN="YOUR_FULLSCREEN_AD_UNIT_ID";
}
