/*
 * Shows the picture grid carried in a RegResBean after registration and lets the user either send
 * a greeting or skip it. inflateView reads the bean from the launching intent, fills a FateAdapter
 * and keeps the adapter's load window in step with scrolling. The say-hello button runs
 * SayHelloTask off the UI thread with the last stored member's credentials, and the result is
 * reported by toast. Each path that leaves the screen goes through startIntent, which opens the
 * home screen and finishes this activity.
 */
package net.zalvavik.activity.fate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zalvavik.AppApi;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.account.GetUserInfoListUtil;
import net.zalvavik.account.MemberBaseInfo;
import net.zalvavik.activity.BaseActivity;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.model.RegResBean;
import net.zalvavik.model.SayHelloAfterRegisterBean;

public class FateActivity extends  BaseActivity {
    public static final String PIC_LIST_TO_HELLO = "PIC_LIST_TO_HELLO";


    private SayHelloTask mSayHelloTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateView();
        ZalvavikApplication.getInstance().addActivity(this);

    }

    public void inflateView() {

        setContentView(R.layout.tab_yuanfen);

        TextView fate_res_ok = (TextView)findViewById(R.id.fate_res_ok);
        SpannableStringBuilder style = new SpannableStringBuilder(getResources().getString(R.string.fate_hello));
        // Both spans cover character indices 3 to 8 (the end index 9 is exclusive), so the string
        // resource must be at least nine characters long or setSpan throws
        // IndexOutOfBoundsException.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.FATE_HELLO)),3,9,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(18,true), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fate_res_ok.setText(style);

        GridView gridview = (GridView) findViewById(R.id.AlbumGridView);

        // The launching intent must carry a RegResBean under PIC_LIST_TO_HELLO with a non-null
        // picture array, because the loop below dereferences both without checks.
        RegResBean registerResp = (RegResBean) this.getIntent().getSerializableExtra(PIC_LIST_TO_HELLO);

        List<String> mImgList = new ArrayList<String>();

        for(int i=0; i<registerResp.getListpic().length; i++){
            mImgList.add(registerResp.getListpic()[i]);
        }

        final FateAdapter adapter = new FateAdapter(this,gridview, mImgList);
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The cache loads the pictures of the laid-out rows (its window).
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The window's end is the last visible position, inclusive: first 4 with 6 visible
                // gives positions 4 to 9.
                adapter.moveDataWindow(first, first + visible - 1);
            }
        });

        // The activity itself is the listener, so both buttons land in onClick.
        findViewById(R.id.say_hello).setOnClickListener(this);
        findViewById(R.id.no_say_hello).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.say_hello:

                // At least one stored member is needed; the last entry in the list supplies the
                // name and password, which arrive as params[0] and params[1].
                List<MemberBaseInfo> listUserInfo = GetUserInfoListUtil.getSPMembers(this);

                mSayHelloTask = new SayHelloTask();
                mSayHelloTask.execute(listUserInfo.get(listUserInfo.size() - 1).getMemberName(),listUserInfo.get(listUserInfo.size() - 1).getPassword());
                break;

            case R.id.no_say_hello:

                startIntent();


                break;
        }
    }

    private void startIntent() {
        Intent i = new Intent(FateActivity.this, FragmentHomeActivity.class);
        startActivity(i);
        // Finishing after starting the home screen removes this screen from the back stack, so
        // Back does not return to the greeting offer.
        finish();
    }

    private class SayHelloTask extends AsyncTask<String, Void, SayHelloAfterRegisterBean> {
        /**
         * Carries a failure from doInBackground on the worker thread to onPostExecute, which runs
         * on the UI thread afterwards.
         */
        private Exception mException;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SayHelloAfterRegisterBean doInBackground(String... params) {

            final AppApi api = ((ZalvavikApplication) getApplication()).getAppApi();
            SayHelloAfterRegisterBean sh = null;

            try {
                // Any exception is stored instead of rethrown, leaving the result null;
                // onPostExecute checks mException before touching the result.
                sh = api.httpsSayHello(params[0],params[1]);
            } catch (Exception e) {
                mException = e;
            }

            return sh;
        }

        @Override
        protected void onPostExecute(SayHelloAfterRegisterBean sh) {
            if (!isCancelled()) {
                if (mException == null) {
                    // Only info code 000000 counts as success; any other code shows the failure
                    // toast but still moves on to the home screen.
                    if ("000000".equals(sh.getInfocode())) {
                        try {
                            Toast.makeText(FateActivity.this, R.string.say_hello_success, Toast.LENGTH_SHORT).show();
                            startIntent();
                        } catch (Exception e) {
                            // If the toast or navigation throws here, the user stays on this
                            // screen with the reg_fail message.
                            Log.d("58", "" + e.getMessage());
                            Toast.makeText(FateActivity.this, R.string.reg_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FateActivity.this, R.string.say_hello_failed, Toast.LENGTH_SHORT).show();
                        startIntent();
                    }
                } else {
                    ExceptionUtil.ToastReasonForFailure(FateActivity.this, mException);
                    startIntent();
                }

            }
        }
    }



}
