/*
 * Page action bean that adds the dialog text to the inherited action name and type.
 */
package net.zalvavik.model;

/**
 * The "alert" page action: a dialog showing text.
 */
public class AlertBean extends ActionBean {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
