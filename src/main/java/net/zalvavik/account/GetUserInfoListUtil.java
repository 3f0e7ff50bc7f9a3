/*
 * Stores and reads the remembered-account list as one preference string of comma-separated
 * entries, each "name/password/remember", with a fourth "encoded" segment when the name or
 * password was URI-encoded. saveSPMember goes through checkUser, which reads the current list with
 * getSPMembers, drops any entry with the same name and appends the new one last. userInfoStr then
 * joins the list back into the string. When no list key exists, a single account is built from the
 * separate username, password and remember preferences.
 */
package net.zalvavik.account;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.zalvavik.utils.PersistentUtils;

/**
 * 
 * 描述：获取用户实体信息
 */
public class GetUserInfoListUtil {

	/** 第四段：该账号的用户名和密码是编码保存的 */
	private static final String ENCODED = "encoded";

	/** 账号的第i段；有编码标记时解码 */
	private static String field(String[] user, int i) {
		// Any fourth segment turns on decoding, and its text is not checked; entries saved without
		// one have no "/" or "," in their fields, so they are used as they are.
		return user.length > 3 ? Uri.decode(user[i]) : user[i];
	}

	public static List<MemberBaseInfo> getSPMembers(Context mContext) {
		List<MemberBaseInfo> memberBaseInfos = new ArrayList<MemberBaseInfo>();
		if (PersistentUtils.getContainsBool(mContext, "MEMBERS")) {
			String userinfos = PersistentUtils.getUserListInfo(mContext);
			// A list key that exists but holds an empty string yields null rather than an empty
			// list.
			if (!"".equals(userinfos)) {
				if (userinfos.contains(",")) {
					String[] users = userinfos.split(",");
					for (String s : users) {
						String[] user = s.split("/");
						// Boolean.valueOf reads any third segment other than "true", in any case,
						// as not remembered.
						memberBaseInfos.add(getMemberBaseInfo(field(user, 0), field(user, 1),
								Boolean.valueOf(user[2])));
					}
					return memberBaseInfos;
				}
				String[] user = userinfos.split("/");
				memberBaseInfos.add(getMemberBaseInfo(field(user, 0), field(user, 1),
						Boolean.valueOf(user[2])));
			} else {
				memberBaseInfos = null;
			}
		} else if (PersistentUtils.getUsername(mContext).length() > 0) {
			memberBaseInfos.add(getMemberBaseInfo(PersistentUtils
					.getUsername(mContext), PersistentUtils.getPwd(mContext),
					PersistentUtils.remberPwd(mContext)));
		}
		return memberBaseInfos;
	}

	public static MemberBaseInfo getMemberBaseInfo(String memberName,
			String memberPwd, boolean isRemberPwd) {
		MemberBaseInfo memberBaseInfo = new MemberBaseInfo();
		memberBaseInfo.setMemberName(memberName);
		memberBaseInfo.setRemberPwd(isRemberPwd);
		// "%~" is the placeholder checkUser writes when the password is not remembered, so it
		// reads back as an empty password.
		if (memberPwd.equals("%~")) {
			memberBaseInfo.setPassword("");
		} else {
			memberBaseInfo.setPassword(memberPwd);
		}
		return memberBaseInfo;
	}

	public static void saveSPMember(Context mContext, String memberName,
			String memberPwd, boolean isRember) {
		List<MemberBaseInfo> listInfo = checkUser(mContext, memberName,
				memberPwd, isRember);
		PersistentUtils.saveUserListInfo(mContext, userInfoStr(listInfo));
	}

	public static String userInfoStr(List<MemberBaseInfo> listInfo) {
		String userinfos = "";
		String userinfo = "";
		String uname = "";
		String pwd = "";
		boolean isrember = false;
		String rember = "";
		for (MemberBaseInfo user : listInfo) {
			uname = user.getMemberName();
			pwd = user.getPassword();
			isrember = user.isRemberPwd();
			rember = String.valueOf(isrember);
			userinfo = uname + "/" + pwd + "/" + rember;
			// Example: name "a,b" with password "x" and remember true is saved as
			// "a%2Cb/x/true/encoded", so neither split in getSPMembers cuts through the name.
			if ((uname + pwd).contains("/") || (uname + pwd).contains(",")) {
				// 含分隔符的用户名或密码编码保存，并以第四段标记
				userinfo = Uri.encode(uname) + "/" + Uri.encode(pwd) + "/" + rember + "/" + ENCODED;
			}
			// The first entry is stored without a leading comma, and each later one is prefixed
			// with one.
			if (userinfos == "") {
				userinfos = userinfo;
				continue;
			}
			userinfos += "," + userinfo;
		}
		return userinfos;
	}

	public static List<MemberBaseInfo> checkUser(Context mContext,
			String memberName, String memberPwd, boolean isRember) {
		List<MemberBaseInfo> userinfoNews = null;
		userinfoNews = new ArrayList<MemberBaseInfo>();
		List<MemberBaseInfo> userinfoOles = getSPMembers(mContext);
		for (int i = 0; i < userinfoOles.size(); i++) {
			// Removing the old entry with this name keeps names unique and moves the latest login
			// to the end of the list.
			if (!userinfoOles.get(i).getMemberName().equals(memberName)) {
				userinfoNews.add(userinfoOles.get(i));
			}
		}

		MemberBaseInfo memberBaseInfo = new MemberBaseInfo();
		memberBaseInfo.setMemberName(memberName);
		if (isRember) {
			memberBaseInfo.setPassword(memberPwd);
		} else {
			// A password that is not to be remembered is replaced by the "%~" placeholder, which
			// getMemberBaseInfo turns back into an empty string.
			memberBaseInfo.setPassword("%~");
		}
		memberBaseInfo.setRemberPwd(isRember);
		userinfoNews.add(memberBaseInfo);
		return userinfoNews;
	}
}
