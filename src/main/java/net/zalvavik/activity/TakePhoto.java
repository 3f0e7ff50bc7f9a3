/*
 * Builds a popup menu with three buttons and forwards each tap to an abstract method, so each
 * subclass decides what the gallery, camera and cancel buttons do. createView inflates the menu
 * and shows it anchored to the given parent view, placed with bottom and horizontal-centre gravity
 * at no offset. canceView dismisses it, so it needs createView to have run first.
 */
package net.zalvavik.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import net.zalvavik.R;
import net.zalvavik.views.MenuPopupWindow;

/**
 *  拍照抽象类
 *  打开图库，打开照相机，取消
 *
 */
public abstract class TakePhoto {

	private Activity activity;
	private MenuPopupWindow menuWindow;
	/**
	 * The popup is shown relative to this view.
	 */
	private View parent;//弹窗依附的父视图
	
	public TakePhoto(Activity activity,View v){
		this.activity = activity;
		parent = v;
	}

	public void createView(){
		// Each call builds a new popup window and replaces the one stored before.
		menuWindow = new MenuPopupWindow(activity, createMenuView()); 
		menuWindow.showAtLocation(parent, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	/**
	 * menuWindow is set only by createView, so calling this first throws NullPointerException.
	 */
	public void canceView(){
		menuWindow.dismiss();
	}
	
	public View createMenuView(){
		View mMenuView = LayoutInflater.from(activity)
				.inflate(R.layout.share_popwindow, null);
		Button gralleryBtn = (Button) mMenuView
				.findViewById(R.id.gralleryBtn);
		Button cameraBtn = (Button) mMenuView
				.findViewById(R.id.cameraBtn);
		Button cancelBtn = (Button) mMenuView
				.findViewById(R.id.cancelBtn);
		// The buttons do not dismiss the popup themselves; the subclass handler has to call
		// canceView if it should close.
		gralleryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onGralleryClick();

			}
		});
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCameraClick();

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCanceClick();

			}
		});
		return mMenuView;
	}

	
	public abstract void onGralleryClick();
	
	public abstract void onCameraClick();
	
	public abstract void onCanceClick();

}
