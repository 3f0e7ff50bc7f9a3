/*
 * Converts a login reply into a LoginResBean. It reads optional user fields under the nested
 * result object, then the top-level infocode and infotext. Each field is set only when its key
 * exists, so absent ones stay as the bean left them. Empty input returns an empty bean instead of
 * null.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.LoginResBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the login response
 */
public class LoginParser extends AbstractParser<LoginResBean> {
    @Override
    public LoginResBean parse(String content) throws JSONException {
        LoginResBean resp = new LoginResBean();

        if (!StringUtils.isEmpty(content)) {

            JSONObject jsonObject = new JSONObject(content);

            if (jsonObject.has("result")) {
                // The result must be a JSON object. A string or array here throws before infocode
                // and infotext are read, so the whole parse fails.
                JSONObject result = jsonObject.getJSONObject("result");
                if(result.has("username")){
                    // Values are read with getString, so a numeric value arrives as text: 5
                    // becomes "5".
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
                
                // The message count is kept as text, not converted to a number, so any numeric use
                // must convert it.
                if(result.has("messagecount")){
                	String messagecount = result.getString("messagecount");
                	resp.setMessagecount(messagecount);
                }

                if(result.has("seemeid")){
                	String seemeid = result.getString("seemeid");
                	resp.setSeemeid(seemeid);
                }

                if(result.has("seemename")){
                	String seemename = result.getString("seemename");
                	resp.setSeemename(seemename);
                }
            }

            // These top-level fields are read after result, so a malformed result aborts the parse
            // before they are set.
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
