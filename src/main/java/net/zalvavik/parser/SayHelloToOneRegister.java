/*
 * Copies infocode, result and infotext from a greeting reply into a SayHelloToOneBean as plain
 * text, each only when present. Empty input gives an empty bean.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.SayHelloToOneBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloToOneRegister extends AbstractParser<SayHelloToOneBean> {

	
	
	@Override
	public SayHelloToOneBean parse(String content) throws JSONException {
		SayHelloToOneBean bean = new SayHelloToOneBean();
		if (!StringUtils.isEmpty(content)) {

			JSONObject jsonObject = new JSONObject(content);

			if (jsonObject.has("infocode")) {
				String infocode = jsonObject.getString("infocode");
				bean.setInfocode(infocode);
			}

			if (jsonObject.has("result")) {
				// getString stores an object or array value as its JSON text rather than parsing
				// it.
				String result = jsonObject.getString("result");
				bean.setResult(result);
			}

			if (jsonObject.has("infotext")) {
				String infotext = jsonObject.getString("infotext");
				bean.setInfotext(infotext);
			}
		}
		return bean;
	}

}
