/*
 * Builds a PopupWindow from a layout resource, sized to the full display width and a fixed height.
 */
package net.zalvavik.android.lib.util.commons;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

public class PopWindowFactory {
	
	/**
	 * 
	 * 创建popwindow的工厂方法，宽度为屏幕宽度，高度固定为70
	 * @param activity 上一个操作界面
	 * @param layoutId 布局id
	 * @param topBarHei 未使用
	 */
	public static PopupWindow createPopWindow(Activity activity, int layoutId , int topBarHei){
        DisplayMetrics dm = new DisplayMetrics();
        dm = new DisplayMetrics();
        // Width is taken in pixels from the default display's metrics. The height of 70 is also in
        // pixels, so it does not scale with screen density. Inflating with a null root ignores the
        // layout root's layout parameters.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        View popWindowView = activity.getLayoutInflater().inflate(layoutId, null);
        return new PopupWindow(popWindowView, screenWidth, 70);
	}

}
