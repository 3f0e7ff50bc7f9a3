/*
 * Builds a RegResBean from a registration reply. It reads optional user name, id, password and a
 * picture list under result, then the top-level infocode and infotext. Empty input returns an
 * empty bean.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.RegResBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegParser extends AbstractParser<RegResBean> {

	@Override
	public RegResBean parse(String content) throws JSONException {
		RegResBean resp = new RegResBean();
		if (!StringUtils.isEmpty(content)) {

			JSONObject jsonObject = new JSONObject(content);

			if (jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				if(result.has("username")){
					String displayName = result.getString("username");
					resp.setUsername(displayName);
				}
				
				if(result.has("userid")){
					String userId = result.getString("userid");
					resp.setUserId(userId);
				}
				
				if(result.has("password")){
					String password = result.getString("password");
					resp.setPassword(password);
				}
				// The array is copied in order into a String array of the same length:
				// ["a.jpg","b.jpg"] becomes {"a.jpg","b.jpg"}. An empty array sets a zero-length
				// array, and an absent key leaves listpic unset.
				if(result.has("list")){
					JSONArray list = result.getJSONArray("list");
					String[] lsitpic = new String[list.length()];
					for(int i =0;i<list.length();i++){
						lsitpic[i]=list.getString(i);
					}
					resp.setListpic(lsitpic);
				}
				
			}

			if (jsonObject.has("infocode")) {
				String infocode = jsonObject.getString("infocode");
				resp.setInfocode(infocode);
			}

			if (jsonObject.has("infotext")) {
				String infotext = jsonObject.getString("infotext");
				resp.setInfotext(infotext);
			}
		}
		return resp;
	}
}
