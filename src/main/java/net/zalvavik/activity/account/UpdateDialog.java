/*
 * Abstract base for app update dialogs; it only passes activity, title and message to BaseDialog.
 */
package net.zalvavik.activity.account;

import android.app.Activity;

import net.zalvavik.activity.BaseDialog;

/**
 * 应用升级弹出对话框
 *
 */
public abstract class UpdateDialog extends BaseDialog
{
    /** 构造函数 */
    public UpdateDialog(Activity parentActivity, String title, String message) {
		super(parentActivity, title, message);
	}
}
