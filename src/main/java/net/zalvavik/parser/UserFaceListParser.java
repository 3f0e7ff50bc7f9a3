/*
 * Parses a face-list reply into UserFaceListResp. It reads infocode and infotext from the top
 * level, then a total count and a list under result. The list array goes to a GroupParser built
 * around a UserFaceParser.
 */
package net.zalvavik.parser;

import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.appcommons.parsers.json.GroupParser;
import net.zalvavik.appcommons.types.Group;
import net.zalvavik.model.UserFaceListResp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFaceListParser extends AbstractParser<UserFaceListResp> {

	@Override
    public UserFaceListResp parse(final String returnstr) throws JSONException {
		final UserFaceListResp userFacesResp = new UserFaceListResp();
        // There is no empty check, so empty content makes the JSONObject constructor throw.
        final JSONObject json = new JSONObject(returnstr);

        if (json.has("infocode")) {
            userFacesResp.setInfocode(json.getString("infocode"));
        }
        if (json.has("infotext")) {
            userFacesResp.setInfotext(json.getString("infotext"));
        }

        if (json.has("result")) {
            JSONObject result = json.getJSONObject("result");
            if(result.has("totalcount")){
                userFacesResp.setCount(result.getInt("totalcount"));
            }

            // A missing list sets an empty Group rather than null, so the faces are always set
            // when result exists. Without a result key they stay unset.
            if(result.has("list")){
            	userFacesResp.setUserFaces(new GroupParser(new UserFaceParser()).parse(result.getJSONArray("list")));
            } else {
            	userFacesResp.setUserFaces(new Group<>());
            }
            
        }
        return userFacesResp;
    }
}
