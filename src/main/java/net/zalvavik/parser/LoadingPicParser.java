package net.zalvavik.parser;

import com.alibaba.fastjson.JSON;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.LoadingPicBean;

import org.json.JSONException;

public class LoadingPicParser extends AbstractParser<LoadingPicBean> {

	@Override
	public LoadingPicBean parse(String content) throws JSONException {
		LoadingPicBean mif = null;
		if (!StringUtils.isEmpty(content)) {
			mif = JSON.parseObject(content,LoadingPicBean.class);
		}
		return mif;
	}

}
