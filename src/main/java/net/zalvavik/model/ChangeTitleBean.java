/*
 * Carries the title and the right-button text a page asks for; it does not extend ActionBean, so
 * it has no action or type fields.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "changetitle" page action: new title and right button text.
 */
public class ChangeTitleBean implements BaseType {

	private String title;
	private String rightBtn;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRightBtn() {
		return rightBtn;
	}

	public void setRightBtn(String rightBtn) {
		this.rightBtn = rightBtn;
	}
}
