/*
 * Fills an UpdateUrlBean from an already parsed reply: infocode and infotext from the top level,
 * and url and type from the nested result object. Only the JSONObject entry point is overridden
 * here. A null object yields null.
 */
package net.zalvavik.parser;

import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.UpdateUrlBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Desc <p>更新的url Json</p>
 */
public class UpdateUrlParser extends AbstractParser<UpdateUrlBean>{

	/**
	 * These are the key names used by the lookups below. They are mutable statics but are never
	 * reassigned in this class.
	 */
	private static String INFOCODE = "infocode"; 
	private static String URL = "url";
	private static String TYPE = "type";
	private static String INFOTEXT = "infotext";
	private static String RESULT = "result";

	@Override
	public UpdateUrlBean parse(JSONObject json) throws JSONException {
		UpdateUrlBean bean = null;
		if(json==null){
			bean=null;
		}else{
			bean = new UpdateUrlBean();
			if (json.has(INFOCODE)) {
				String infoCode = json.getString(INFOCODE);
				bean.setInfoCode(infoCode);
			}
			if (json.has(RESULT)) {
				// The result must be an object; any other shape throws JSONException before
				// infotext is read.
				JSONObject jsonObj = json.getJSONObject(RESULT);
				
				if(jsonObj.has(URL)){
					String url = jsonObj.getString(URL);
					bean.setUrl(url);
				}
				if(jsonObj.has(TYPE)){
					String type = jsonObj.getString(TYPE);
					bean.setType(type);
				}
			}
			if(json.has(INFOTEXT)){
				String infoText = json.getString(INFOTEXT);
				bean.setInfotext(infoText);
			}
		}
		return bean;
	}

}
