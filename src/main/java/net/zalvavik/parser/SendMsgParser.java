/*
 * Binds a non-empty reply directly onto SendMsgBean through fastjson's field mapping. Empty input
 * returns null.
 */
package net.zalvavik.parser;

import com.alibaba.fastjson.JSON;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.SendMsgBean;

import org.json.JSONException;

public class SendMsgParser extends AbstractParser<SendMsgBean> {

	@Override
	public SendMsgBean parse(String content) throws JSONException {
		SendMsgBean mib = null;
		if (!StringUtils.isEmpty(content)) {
			mib = JSON.parseObject(content,SendMsgBean.class);
		}
		return mib;
	}
}
