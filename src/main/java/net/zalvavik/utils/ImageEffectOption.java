/*
 * Lists the fourteen effects with the label shown for each; every option returns the same default
 * icon.
 */
package net.zalvavik.utils;

import net.zalvavik.R;

/**
 * The picture effects offered on the effect screen, in strip order; an option's ordinal is the
 * index ImageEffect.setEffect gets.
 */
public enum ImageEffectOption {
	/**
	 * Order matters: moving or inserting a constant shifts the ordinals and so changes which
	 * effect an index selects. YUANTU is 0 and YESE is 13.
	 */
	YUANTU("原图"),
	LOMO("LOMO"),
	HEIBAI("黑白"),
	HUAIJIU("怀旧"),
	GETE("哥特"),
	RUISE("锐色"),
	DANYA("淡雅"),
	JIUHONG("酒红"),
	QINGNING("青柠"),
	LANGMAN("浪漫"),
	GUANGYUN("光晕"),
	LANDIAO("蓝调"),
	MENGHUAN("梦幻"),
	YESE("夜色");

	private final String mImageEffectOptionShowName;

	/**
	 * The show name is the label placed under the icon in the strip.
	 */
	private ImageEffectOption(String showName) {
		mImageEffectOptionShowName = showName;
	}

	/** Icon shown above the name in the strip. */
	public int getmImageEffectOptionResid() {
		return R.drawable.image_effect_default;
	}

	public String getmImageEffectOptionShowName() {
		return mImageEffectOptionShowName;
	}
}
