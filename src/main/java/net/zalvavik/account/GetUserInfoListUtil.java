package net.zalvavik.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvavik.utils.PersistentUtils;

/**
 * 
 * 描述：获取用户实体信息
 */
public class GetUserInfoListUtil {

	public static List<MemberBaseInfo> getSPMembers(Context mContext) {
		List<MemberBaseInfo> memberBaseInfos = new ArrayList<MemberBaseInfo>();
		if (PersistentUtils.getContainsBool(mContext, "MEMBERS")) {
			String userinfos = PersistentUtils.getUserListInfo(mContext);
			if (userinfos != "") {
				if (userinfos.contains(",")) {
					String[] users = userinfos.split(",");
					for (String s : users) {
						String[] user = s.split("/");
						memberBaseInfos.add(getMemberBaseInfo(user[0], user[1],
								Boolean.valueOf(user[2])));
					}
					return memberBaseInfos;
				}
				String[] user = userinfos.split("/");
				memberBaseInfos.add(getMemberBaseInfo(user[0], user[1],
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
			if (!userinfoOles.get(i).getMemberName().equals(memberName)) {
				userinfoNews.add(userinfoOles.get(i));
			}
		}

		MemberBaseInfo memberBaseInfo = new MemberBaseInfo();
		memberBaseInfo.setMemberName(memberName);
		if (isRember) {
			memberBaseInfo.setPassword(memberPwd);
		} else {
			memberBaseInfo.setPassword("%~");
		}
		memberBaseInfo.setRemberPwd(isRember);
		userinfoNews.add(memberBaseInfo);
		return userinfoNews;
	}
}
