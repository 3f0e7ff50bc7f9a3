/*
 * Holds the same message thread as MsgInfoActivity, hosted as a fragment whose sid and rid come
 * from its arguments Bundle. onCreateView inflates the screen, binds a new MsgInfoAdapter and
 * starts a fetch with an empty mark. Later fetches follow a scroll stop on the last row, or a send
 * with infocode "000000", and are marked with the last loaded postDate. The two AsyncTasks call
 * AppApi through the application singleton. They update the view only while getActivity() is
 * non-null, and the back button pops the fragment back stack.
 */
package net.zalvavik.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.zalvavik.AppApi;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.model.MsgInfo;
import net.zalvavik.model.MsgInfoBean;
import net.zalvavik.model.SendMsgBean;
import net.zalvavik.utils.PersistentUtils;

public class MsgInfoFragment extends Fragment implements View.OnClickListener{
	private final static String TAG = "MsgInfoActivity";
	private ListView mMsgList;
	private EditText mSayContentEdit;
	private Button mSendBtn,mBackBtn;
	/**
	 * Root of the inflated layout, returned from onCreateView.
	 */
	private View view;
	private TextView nameTxt;
	private MsgInfoAdapter adapter;
	private int cpage = 1;
	private String sid,rid;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Precondition: the fragment must be created with an arguments Bundle holding "sid" and
		 // "rid". Without a Bundle, getArguments() is null and this line throws.
		 sid = getArguments().getString("sid");
	        rid = getArguments().getString("rid");
	}
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    		Bundle savedInstanceState) {
		 // Inflated without a parent, so the container attaches the root after it is returned from
		 // onCreateView.
		 view = inflater.inflate(R.layout.activity_msg_info, null);
	        mSayContentEdit = (EditText)view.findViewById(R.id.saycontentEdit);
	        mSendBtn = (Button)view.findViewById(R.id.sendBtn);
	        mBackBtn = (Button)view.findViewById(R.id.backImg);
	        nameTxt = (TextView)view.findViewById(R.id.nameTxt);
	        mBackBtn.setOnClickListener(this);
	        mSendBtn.setOnClickListener(this);
	        mMsgList = (ListView)view.findViewById(R.id.msgList);
	        // The adapter gets the host activity as its context; on a link tap it casts this to
	        // FragmentActivity and checks for FragmentHomeActivity to pick the container.
	        adapter = new MsgInfoAdapter(getActivity());
	        mMsgList.setAdapter(adapter);
	        mMsgList.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Runs only when scrolling stops with the last row visible; an empty talk
						// has no row. The newest message's postDate is the mark for the next
						// request.
						if(!adapter.getListMsgInfo().isEmpty()
								&& view.getLastVisiblePosition() == view.getCount()-1){
							getMsg(adapter.getListMsgInfo().get(adapter.getListMsgInfo().size() - 1)
									.getPostDate());//获取最后一条信息的时间戳
						}
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
	        // onCreateView runs again when the fragment comes back from the back stack, so each
	        // return builds a new adapter and reloads from the empty mark.
	        getMsg("");
	        return view;
	    }
	    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        
	}

	 /**
	  * 获取消息
	  * @param mark 最后一条信息的时间戳
	  */
	 private void getMsg(String mark) {
		 GetMsgInfoTask gmift = new GetMsgInfoTask();
		 // By position: rid, sid, the page (cpage is "1" here too), the literal "up", then the
		 // mark.
		 gmift.execute(rid,sid,String.valueOf(cpage),"up",mark);
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			// The back button here pops the back stack instead of finishing the host activity.
			onBackPressed();
			break;
		case R.id.sendBtn:
			if(!TextUtils.isEmpty(mSayContentEdit.getText().toString())){
				SendMsgTask smk = new SendMsgTask();
				// Arguments in order are rid, saved password, saved user id, sid, then the text.
				// The box is cleared next, before the answer arrives.
				smk.execute(rid,PersistentUtils.getPwd(getActivity()),
						PersistentUtils.getUserId(getActivity()),sid,mSayContentEdit.getText().toString());
				mSayContentEdit.setText("");
			}
			break;
			

		default:
			break;

		}
	}

	/**
	 * Pops the top back-stack entry only if there is one; with an empty stack nothing happens.
	 * popBackStack is asynchronous, so the pop happens after this returns.
	 */
	protected void onBackPressed() {
		if(getFragmentManager().getBackStackEntryCount()!=0){
			getFragmentManager().popBackStack();
		}
		
	}

    private class GetMsgInfoTask extends AsyncTask<String,Void,MsgInfoBean>{

        /**
         * Set on the worker thread, read in onPostExecute on the UI thread.
         */
        private Exception mException;
        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected MsgInfoBean doInBackground(String... params) {
            
            // Not getActivity(): the fragment may be detached by the time this thread runs.
            final ZalvavikApplication application = ZalvavikApplication.getInstance();
            final AppApi api = application.getAppApi();
            MsgInfoBean mifb = null;
            try {
            	mifb = api.httpsGetMsgInfo(params[0],params[1],params[2],params[3],params[4]);
            } catch (Exception e) {
                mException = e;
            }
            return mifb;
        }

        @Override
        protected void onPostExecute(MsgInfoBean mifb) {
           
            // A left screen (getActivity() null) has nothing to show the answer on.
            if(!isCancelled()&&getActivity()!=null){
                if(mException==null&&mifb!=null){
                    // Only "000000" and "200001" are handled. An empty result on "000000" leaves
                    // the title and list unchanged; other codes are dropped.
                    if("000000".equals(mifb.getInfocode())){
						if(mifb!=null&&mifb.getResult().size()>0){
							nameTxt.setText(mifb.getResult().get(0).getName());
							// The list is replaced, not appended, and the selection then moves to
							// its last row, which exists because size is above 0.
							adapter.setListMsgInfo(mifb.getResult());
							adapter.notifyDataSetChanged();
							mMsgList.setSelection(mMsgList.getAdapter().getCount()-1);
						}
                    }else if("200001".equals(mifb.getInfocode())){
                        Toast.makeText(getActivity(), mifb.getInfotext(), Toast.LENGTH_LONG).show();
                    }
                }else if(mException!=null){
                    ExceptionUtil.ToastReasonForFailure(getActivity(), mException);
                }
            }

        }
     }
    
    /**
     * Sends one message with arguments rid, password, user id, sid and text; a reply with infocode
     * "000000" triggers a refetch of the thread.
     */
    private class SendMsgTask extends AsyncTask<String,Void,SendMsgBean>{

        private Exception mException;
        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected SendMsgBean doInBackground(String... params) {
           
            // Not getActivity() here either: the send goes out even if the screen was left.
            final ZalvavikApplication application = ZalvavikApplication.getInstance();
            final AppApi api = application.getAppApi();
            SendMsgBean smb = null;
            try {
                smb = api.httpsSendMsg(params[0],params[1],params[2],params[3],params[4]);
            } catch (Exception e) {
                mException = e;
            }
            return smb;
        }

        @Override
        protected void onPostExecute(SendMsgBean smb) {
           
            // A left screen (getActivity() null) has nothing to show the answer on.
            if(!isCancelled()&&getActivity()!=null){
                if(mException==null&&smb!=null){
                    if("000000".equals(smb.getInfocode())){
                    	Log.d("MsgInfoActivity~~~~~~~~~~~~~~", smb.toString());
						Toast.makeText(getActivity(), smb.getResult()+"", Toast.LENGTH_LONG).show();
						// The refetch uses the empty mark when nothing is loaded yet, else the
						// last loaded postDate, matching the scroll handler.
						if(adapter.getListMsgInfo().isEmpty()){
							getMsg("");
						}else{
							getMsg(adapter.getListMsgInfo().get(adapter.getListMsgInfo().size() - 1)
									.getPostDate());
						}
                    }else if("200006".equals(smb.getInfocode())){
                        // Only "200006" gets a toast among the other infocodes; the rest are
                        // ignored.
                        Toast.makeText(getActivity(), smb.getInfotext()+"", Toast.LENGTH_LONG).show();
                    }
                }else if(mException!=null){
                    ExceptionUtil.ToastReasonForFailure(getActivity(), mException);
                }
            }

        }
     }
}
