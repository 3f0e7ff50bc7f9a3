/*
 * Backs the chat list with an owned List of MsgInfo that callers replace through setListMsgInfo
 * and read through getListMsgInfo. getView inflates one of two row layouts, chosen by whether the
 * message's userId equals the saved user id. It fills in the time, the text and the avatar. The
 * text is enabled only for messages with a url, and a tap on it opens that url in a PayFragment.
 */
package net.zalvavik.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.fragment.PayFragment;
import net.zalvavik.model.MsgInfo;
import net.zalvavik.utils.GetTimeUtil;
import net.zalvavik.utils.PersistentUtils;

public class MsgInfoAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter and never swapped out; getListMsgInfo hands out this live list, which
	 * callers read for its last element.
	 */
	private List<MsgInfo> listMsgInfo = new ArrayList<MsgInfo>();
	private Context mContext;

	public MsgInfoAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public List<MsgInfo> getListMsgInfo() {
		return listMsgInfo;
	}

	public void setListMsgInfo(List<MsgInfo> listMsgInfo) {
		// Contents are copied in, so the adapter does not keep a reference to the caller's list;
		// callers must call notifyDataSetChanged afterwards.
		this.listMsgInfo.clear();
		this.listMsgInfo.addAll(listMsgInfo);
	}

	@Override
	public int getCount() {
		return listMsgInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsgInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		// A message whose userId equals the saved user id uses the msginfo_my layout; every other
		// message uses msginfo_you.
		if (listMsgInfo.get(position).getUserId()
				.equals(PersistentUtils.getUserId(mContext))) {
			view = LayoutInflater.from(mContext).inflate(R.layout.msginfo_my,
					null);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.msginfo_you,
					null);
		}
		TextView msg_chat_detail_time = (TextView) view
				.findViewById(R.id.msg_chat_detail_time);
		ImageView msg_chat_detail_pho = (ImageView) view
				.findViewById(R.id.msg_chat_detail_pho);
		TextView msg_chat_detail_msg = (TextView) view
				.findViewById(R.id.msg_chat_detail_msg);
		// 时间处理
		msg_chat_detail_time.setText(GetTimeUtil.getTime(Long
				.parseLong(listMsgInfo.get(position).getPostDate() + "")));
		// postDate, joined with "" and parsed as a long, sets the time just above, so a postDate
		// that is not a plain number throws NumberFormatException.
		msg_chat_detail_msg.setText(listMsgInfo.get(position).getContent() + "");
		// 头像要从服务器端获取
		String headImage = listMsgInfo.get(position).getPic();
		ZalvavikApplication.getImageLoader().displayImage(headImage,
				msg_chat_detail_pho);
		// A disabled view does not fire click listeners, so the listener below acts only for rows
		// whose url is non-null and non-empty.
		if (!"".equals(listMsgInfo.get(position).getUrl())
				&& listMsgInfo.get(position).getUrl() != null) {
			msg_chat_detail_msg.setEnabled(true);
		} else {
			msg_chat_detail_msg.setEnabled(false);
		}
		msg_chat_detail_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The url opens in a PayFragment: in home_midLayout when the host is the home
				// activity, over the whole screen in the chat activity. The transaction goes on the
				// back stack so back returns to the chat.
				PayFragment detailFragment = new PayFragment(listMsgInfo.get(position).getUrl());
				FragmentTransaction ft = ((FragmentActivity) mContext)
						.getSupportFragmentManager().beginTransaction();

				ft.replace(mContext instanceof FragmentHomeActivity ? R.id.home_midLayout
						: android.R.id.content, detailFragment,"DETAILFT");
				ft.addToBackStack(null);
				ft.commit();
				
			}
		});
		
		return view;
	}

}
