/*
 * Maps a notification reply to a ClientNotificationBean that wraps a ClientNotification with
 * content, url and icon, plus the top-level infocode and infotext. Each key is read only if
 * present. Empty input returns an empty bean with no notification attached.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.ClientNotification;
import net.zalvavik.model.ClientNotificationBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Desc 获取客户端通知公告
 * 
 */
public class ClientNotificationParser extends
		AbstractParser<ClientNotificationBean> {

	@Override
	public ClientNotificationBean parse(String jsonStr) throws JSONException {

		ClientNotificationBean bean = new ClientNotificationBean();
		ClientNotification nm = new ClientNotification();
		if (!StringUtils.isEmpty(jsonStr)) {

			JSONObject jsonObject = new JSONObject(jsonStr);

			if (jsonObject.has("result")) {
				// The result must be a JSON object; a string or array there throws JSONException.
				JSONObject obj = jsonObject.getJSONObject("result");

				if (obj.has("content")) {
					String content = obj.getString("content");
					nm.setContent(content);
				}
				if (obj.has("url")) {
					String url = obj.getString("url");
					nm.setUrl(url);
				}
				if (obj.has("icon")) {
					String icon = obj.getString("icon");
					nm.setIcon(icon);
				}

			}
			// The notification is attached for any non-empty input, even with no result key.
			// Callers then get an object with unset fields rather than null.
			bean.setResult(nm);
			if (jsonObject.has("infocode")) {
				String infocode = jsonObject.getString("infocode");
				bean.setInfocode(infocode);
			}

			if (jsonObject.has("infotext")) {
				String infotext = jsonObject.getString("infotext");
				bean.setInfotext(infotext);
			}
		}

		return bean;
	}

}
