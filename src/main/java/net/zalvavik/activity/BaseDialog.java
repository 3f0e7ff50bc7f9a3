/*
 * Wraps an AlertDialog in a custom layout whose ok and cancel buttons close the dialog and then
 * call the subclass hooks onOkButton or onCancelButton. The constructor builds the dialog and sets
 * its title and message. createDefaultView, reached through createMyDialog, inflates the layout
 * and fills the button, text and view fields. setOkButtonStr, setMsgStr, settitleMsgStr,
 * setCancelButtonStr and setDialogWH all need it to have run first, or they use null fields.
 */
package net.zalvavik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zalvavik.R;

public abstract class BaseDialog {
	Activity activity;
	AlertDialog dialog;
	String title;
	String message;
	Button ok;
	Button cancel;
	TextView msgText;
	TextView titleMsg;
	View view;

	public BaseDialog(Activity activity, String title, String message) {
		this.activity = activity;
		dialog = new AlertDialog.Builder(activity).create();
		this.title = title;
		this.message = message;
		setTitle(title);
		setMessage(message);
	}

	/**
	 * 创建Dialog
	 * */
	public void createMyDialog() {
		// Each call inflates a fresh layout and replaces the stored view, text and button fields.
		dialog.getWindow().setContentView(createDefaultView());
	}

	/**
	 * 设置标题
	 * */
	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	/**
	 * 设置提示信息
	 * */
	public void setMessage(String message) {
		dialog.setMessage(message);
	}

	/**
	 * 取消dialog
	 * */
	public void dialogCancel() {
		dialog.dismiss();
	}

	/**
	 * 禁用“后”退键
	 * */
	public void setDialogNoBack() {
		// The back key no longer dismisses the dialog, but the buttons still close it through
		// dialog.cancel().
		dialog.setCancelable(false);
	}

	/**
	 * 显示dialog
	 * */
	public void showDialog() {
		dialog.show();
	}

	public abstract void onOkButton();

	public abstract void onCancelButton();

	/**
	 * set ok button text
	 * 
	 * @param ok
	 */
	public void setOkButtonStr(String ok) {
		this.ok.setText(ok);
	}

	/**
	 * set msg
	 * 
	 * @param msg
	 */
	public void setMsgStr(String msg) {
		msgText.setText(msg);
	}

	/**
	 * set title msg
	 * 
	 * @param titlemsg
	 */
	public void settitleMsgStr(String titlemsg) {
		titleMsg.setText(titlemsg);
	}

	/**
	 * set cancel button str
	 * 
	 * @param cancel
	 */
	public void setCancelButtonStr(String cancel) {
		this.cancel.setText(cancel);
	}

	/**
	 * 构件View
	 * */
	public View createDefaultView() {

		view = LayoutInflater.from(activity).inflate(R.layout.exitdialog, null);

		msgText = (TextView) view.findViewById(R.id.msgText);
		titleMsg = (TextView) view.findViewById(R.id.zfb_text_title);
		ok = (Button) view.findViewById(R.id.ok);
		cancel = (Button) view.findViewById(R.id.canel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the hook runs, so the hook always finds it
				// already closed.
				dialog.cancel();
				onOkButton();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				onCancelButton();
			}
		});
		return view;
	}

	public void setDialogWH(int w, int h) {
		// A zero width or height leaves that dimension as it is; the values are only minimums, so
		// the layout can still grow past them.
		if (w != 0)
			view.setMinimumWidth(w);
		if (h != 0)
			view.setMinimumHeight(h);
	}
}
