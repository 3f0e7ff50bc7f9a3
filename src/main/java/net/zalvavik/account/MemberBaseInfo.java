/*
 * A plain holder of the name, password and remember-password flag of one account; it does no
 * checks.
 */
package net.zalvavik.account;

/**
 * One saved account of the login drop-down.
 */
public class MemberBaseInfo {

	private String memberName;
	private String password;
	/**
	 * When false, callers decide whether the stored password is used; this class only keeps the
	 * flag.
	 */
	private boolean remberPwd;

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRemberPwd() {
		return remberPwd;
	}

	public void setRemberPwd(boolean remberPwd) {
		this.remberPwd = remberPwd;
	}
}
