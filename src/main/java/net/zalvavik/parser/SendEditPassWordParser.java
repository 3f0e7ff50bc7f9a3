/*
 * Binds a non-empty reply directly onto EditPassWord through fastjson's field mapping. Empty input
 * returns null.
 */
package net.zalvavik.parser;

import com.alibaba.fastjson.JSON;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.EditPassWord;

import org.json.JSONException;

public class SendEditPassWordParser extends AbstractParser<EditPassWord> {

	@Override
	public EditPassWord parse(String content) throws JSONException {
		EditPassWord mib = null;
		if (!StringUtils.isEmpty(content)) {
			mib = JSON.parseObject(content,EditPassWord.class);
		}
		return mib;
	}
}
