/*
 * Turns a new-message reply into a NewMessageBean that wraps a NewMessage with sender id, face,
 * count and sender nickname, plus infocode and infotext. Each key is optional. Empty input gives
 * an empty bean with no NewMessage.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.NewMessage;
import net.zalvavik.model.NewMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Desc 获取新消息
 * 
 */
public class NewMessageParser extends AbstractParser<NewMessageBean> {

	@Override
	public NewMessageBean parse(String jsonStr) throws JSONException {

		NewMessageBean bean = new NewMessageBean();
		NewMessage nm = new NewMessage();
		if (!StringUtils.isEmpty(jsonStr)) {

			JSONObject jsonObject = new JSONObject(jsonStr);

			if (jsonObject.has("result")) {
				JSONObject obj = jsonObject.getJSONObject("result");

				if (obj.has("sendUserid")) {
					String sendUserid = obj.getString("sendUserid");
					nm.setSendUserid(sendUserid);
				}
				if (obj.has("face")) {
					String faceUrl = obj.getString("face");
					nm.setFace(faceUrl);
				}
				if (obj.has("count")) {
					// getInt accepts a numeric string such as "3". Non-numeric text throws
					// JSONException and aborts the whole parse.
					int count = obj.getInt("count");
					nm.setCount(count);
				}

				if (obj.has("sendUserNickname")) {
					String sendUserNickName = obj.getString("sendUserNickname");
					nm.setSendUserNickname(sendUserNickName);
				}
			}
			// This is set for any non-empty input, even without a result key, so callers get an
			// empty NewMessage rather than null.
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
