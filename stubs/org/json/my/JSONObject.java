/*
 * Stand-in for the org.json.my JSON library's JSONObject (outside code no registry serves); only
 * what net.zalvavik.web.CookiesManager uses. It delegates to Android's org.json.JSONObject and adds
 * the bean constructor Android's lacks.
 */
package org.json.my;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class JSONObject {

	private final org.json.JSONObject json = new org.json.JSONObject();

	public JSONObject() {
	}

	/**
	 * One key per public no-argument getter of the bean (getX / isX, not getClass): "getCid" gives
	 * "cid", a one-letter name is lower-cased ("getM" gives "m"). Null values are left out.
	 */
	public JSONObject(Object bean) {
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : "";
			if (key.isEmpty() || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
					|| m.getDeclaringClass() == Object.class) {
				continue;
			}
			if (key.length() == 1) {
				key = key.toLowerCase();
			} else if (!Character.isUpperCase(key.charAt(1))) {
				key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
			}
			try {
				Object value = m.invoke(bean);
				if (value != null) {
					json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
				}
			} catch (Exception e) {
				// a getter that fails gives no key
			}
		}
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
