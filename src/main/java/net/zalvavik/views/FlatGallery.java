/*
 * A Gallery that draws unselected items at full opacity instead of dimming them, so the selection
 * shows only through the adapter's own highlight.
 */
package net.zalvavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of effect options (ImageEffectActivity). Every item is drawn alike: the
 * adapter marks the chosen one with its own background, so the unselected ones are not dimmed.
 */
@SuppressWarnings("deprecation")
public class FlatGallery extends Gallery {

	public FlatGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 1f is fully opaque.
		setUnselectedAlpha(1f);
	}
}
