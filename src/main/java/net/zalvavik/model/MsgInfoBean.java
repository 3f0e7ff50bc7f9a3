/*
 * Reply holder whose result is the list of MsgInfo entries of one talk; the list is null, not
 * empty, until it is set.
 */
package net.zalvavik.model;

import java.util.List;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of messages_detail_new.jsp (read by fastjson): the messages of a talk.
 */
public class MsgInfoBean extends Resp {

	private List<MsgInfo> result;

	public List<MsgInfo> getResult() {
		return result;
	}

	public void setResult(List<MsgInfo> result) {
		this.result = result;
	}
}
