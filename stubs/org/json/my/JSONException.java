/*
 * Stand-in for the org.json.my JSON library's JSONException (outside code no registry serves);
 * only what net.zalvavik.web.CookiesManager uses.
 */
package org.json.my;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
