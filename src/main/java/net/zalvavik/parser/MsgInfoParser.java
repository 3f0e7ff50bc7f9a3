/*
 * Binds a non-empty reply directly onto MsgInfoBean through fastjson's field mapping. Empty input
 * returns null.
 */
package net.zalvavik.parser;

import com.alibaba.fastjson.JSON;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.MsgInfoBean;

import org.json.JSONException;

public class MsgInfoParser extends AbstractParser<MsgInfoBean> {

	@Override
	public MsgInfoBean parse(String content) throws JSONException {
		MsgInfoBean mib = null;
		if (!StringUtils.isEmpty(content)) {
			mib = JSON.parseObject(content,MsgInfoBean.class);
		}
		return mib;
	}

}
