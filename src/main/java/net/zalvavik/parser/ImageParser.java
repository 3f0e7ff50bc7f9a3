/*
 * Binds a non-empty reply directly onto ImageList through fastjson's field mapping and returns
 * null for empty input. Errors on this path come from fastjson's own runtime exceptions.
 */
package net.zalvavik.parser;

import com.alibaba.fastjson.JSON;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.ImageList;

import org.json.JSONException;

public class ImageParser extends AbstractParser<ImageList> {

	@Override
	public ImageList parse(String content) throws JSONException {
		ImageList il = null;
		if (!StringUtils.isEmpty(content)) {
			il = JSON.parseObject(content,ImageList.class);
		}
		return il;
	}
}
