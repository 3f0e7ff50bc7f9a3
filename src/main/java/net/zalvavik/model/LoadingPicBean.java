/*
 * Reply holder whose result is a nested LoadingPic carrying two strings: the splash picture url in
 * pic and the market token in market.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of loading/ (read by fastjson): the splash picture url and the market token.
 */
public class LoadingPicBean extends Resp {

	private LoadingPic result;

	public LoadingPic getResult() {
		return result;
	}

	public void setResult(LoadingPic result) {
		this.result = result;
	}

	/**
	 * Declared static, so it can be created without an instance of the outer class when the reply
	 * is read.
	 */
	public static class LoadingPic {

		private String pic;
		private String market;

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getMarket() {
			return market;
		}

		public void setMarket(String market) {
			this.market = market;
		}
	}
}
