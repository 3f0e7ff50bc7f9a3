/*
 * Reads a status number plus the top-level infocode and infotext into a SayHelloAfterRegisterBean.
 * Empty input returns an empty bean.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.SayHelloAfterRegisterBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloAfterRegister extends AbstractParser<SayHelloAfterRegisterBean> {

	
	
	@Override
	public SayHelloAfterRegisterBean parse(String content) throws JSONException {
		SayHelloAfterRegisterBean sh = new SayHelloAfterRegisterBean();
		if (!StringUtils.isEmpty(content)) {

			JSONObject jsonObject = new JSONObject(content);

			if (jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				
				// Unlike the other fields, status is required once result exists. A result object
				// without it throws JSONException, which stops infocode and infotext from being
				// read.
				int status = result.getInt("status");
				
				sh.setStatus(status);
			}

			if (jsonObject.has("infocode")) {
				String infocode = jsonObject.getString("infocode");
				sh.setInfocode(infocode);
			}

			if (jsonObject.has("infotext")) {
				String infotext = jsonObject.getString("infotext");
				sh.setInfotext(infotext);
			}
		}
		return sh;
	}

}
