/*
 * Builds a UserFace from a JSON object by copying the userid, height, face, age and url values as
 * strings, each only when its key is present. Absent keys are left unset, and any JSONException
 * from a read propagates to the caller.
 */
package net.zalvavik.parser;

import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.UserFace;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFaceParser extends AbstractParser<UserFace> {

	@Override
	public UserFace parse(JSONObject json) throws JSONException {
		UserFace userFace = new UserFace();

		if(json.has("userid"))
		{
			userFace.setUserid(json.getString("userid"));
		}
		
		if(json.has("height"))
		{
			userFace.setHeight(json.getString("height"));
		}
		
		if(json.has("face"))
		{
			userFace.setFace(json.getString("face"));
		}
		
		if(json.has("age"))
		{
			userFace.setAge(json.getString("age"));
		}
		
		if(json.has("url"))
		{
			userFace.setUrl(json.getString("url"));
		}
		
		return userFace;
	}
}
