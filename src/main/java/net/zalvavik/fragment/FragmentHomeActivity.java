/*
 * Main screen with five tabs in a bottom bar; the content area home_midLayout holds one fragment
 * at a time. onCreate registers the activity, saves app info cookies and the logged-in flag, and
 * checks the network. It then shows IndexFragment and starts the notification service when it is
 * not among the running services. A tab click disables the chosen tab, pops one back stack entry
 * and swaps in a fresh fragment for that tab. With no network a dialog is posted through mHandler,
 * and returning from the settings screen it opens checks again. Back asks to quit once the back
 * stack is empty.
 */
package net.zalvavik.fragment;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import net.zalvavik.ManageInitAndExit;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.android.lib.util.network.NetUtils;
import net.zalvavik.dialog.QuitDialog;
import net.zalvavik.dialog.ShowDialog;
import net.zalvavik.service.ServiceManager;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.web.CookiesManager;

public class FragmentHomeActivity extends FragmentActivity implements
        View.OnClickListener {
    public static final String TAG = "ActivityHome";
    private RelativeLayout one;
    private RelativeLayout two;
    private RelativeLayout three;
    private RelativeLayout four;
    private RelativeLayout five;
    /**
     * The tab view currently disabled as selected; starts as the first tab.
     */
    private View mSelectedTab;
    private static final int HANDLER_CREATE_NETWORK_DIALOG = 1;
    private ManageInitAndExit mManageIAE;
    /**
     * -1 until a tab is clicked, then 0 to 4 for tabs one to five; a click on the tab already
     * recorded returns before any transaction is committed.
     */
    private  int index = -1;
    /**
     * onCreate shows this instance; tab clicks build a fresh fragment each time instead.
     */
    IndexFragment mIndexFragment = new IndexFragment();
    SearchFragment mSearchFragment = new SearchFragment();
    MessageFragment messageFragment = new MessageFragment();
    InfoFragment mInfoFragment = new InfoFragment();
    LoveFragment mLoveFragment = new LoveFragment();
    
    /**
     * Static, so one value is shared by all instances and by callers of the two accessors below.
     */
    public static int backFlag = 0;
    
    public static int getbackFlag()
    {
        return backFlag;
    }
    /**
     * 设置backFlag的值
     * @param flag
     */
    public static void setbackFlag(int flag)
    {
        backFlag = flag;
    }
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message can arrive after the activity has started finishing; no dialog is shown
            // then.
            if (isFinishing())
                return;
            switch (msg.what) {
                case HANDLER_CREATE_NETWORK_DIALOG :
                    createCheckNetworkDialog();
                    break;
                default :
                    break;
            }
        }
    };

    /**
     * 创建无网络的提示框
     */
    public void createCheckNetworkDialog() {
        ShowDialog.Builder customBuilder = new ShowDialog.Builder(this);
        customBuilder
                .setTitle("提示")
                .setMessage(R.string.networkerror)
                .setPositiveButton(R.string.net_unavailable_quit_msg,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                // Request code 100 makes onActivityResult check the network again
                                // on return from settings.
                                startActivityForResult(new Intent(
                                        android.provider.Settings.ACTION_WIRELESS_SETTINGS), 100);
                            }
                        })
                .setNegativeButton(R.string.net_unavailable_setting_msg,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
        Dialog dialog = customBuilder.create();
        // Only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 从无网络提示框打开的设置页返回后重新检查网络
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            checkNetDo();
        }
    }

    private void checkNetDo() {
        // Posting through the handler delays the dialog to a later pass and lets the finishing
        // check run; with a connection, ManageInitAndExit carries on instead.
        if (!NetUtils.isConnect(this)) {
            mHandler.sendEmptyMessage(HANDLER_CREATE_NETWORK_DIALOG);
        } else {
            mManageIAE.executeAfterNetSet(this, getApplication());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // 添加到Activity集合
        ZalvavikApplication.getInstance().addActivity(this);
        // 保存APP的一些信息数据
        CookiesManager.saveAppInfoCookies(this);
        //保存是否已经登陆的值
        PersistentUtils.saveIsLogin(this,true);
        mManageIAE = ManageInitAndExit.getInstance();
        checkNetDo();
        initView();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // This first transaction is not added to the back stack, so the back stack starts empty
        // and back at this point opens QuitDialog.
        transaction.replace(R.id.home_midLayout, mIndexFragment);
        transaction.commit();
        // 通知Service未运行时启动它
        List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE))
                .getRunningServices(30);
        boolean serviceRunning = isServiceRunning(serviceList,
                "net.zalvavik.service.NotificationService");
        Log.d(TAG,
                "你要判断的服务状态为:" + serviceRunning + "\n"
                        + getServiceClassName(serviceList));
        // The service is started only when no listed entry matches its full class name.
        if (!serviceRunning) {
            ServiceManager serviceManager = new ServiceManager(this);
            serviceManager.setNotificationIcon(R.drawable.ic_launcher);
            serviceManager.startService();
        }
        
    }

    /**
     * 判断一个Service是否处于启动状态
     */
    private boolean isServiceRunning(
            List<ActivityManager.RunningServiceInfo> serviceList, String className) {
        // Compares full class names one by one; an empty list yields false.
        for (int i = 0; i < serviceList.size(); i++) {
            if (className
                    .equals(serviceList.get(i).service.getClassName()) == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拼接所有运行中Service的类名
     * @param serviceList
     * @return
     */
    private String getServiceClassName(List<ActivityManager.RunningServiceInfo> serviceList) {
        // Builds the text for the log line only; an empty list yields an empty string.
        String res = "";
        for (int i = 0; i < serviceList.size(); i++) {
            res += serviceList.get(i).service.getClassName() + " \n";
        }
        return res;
    }

    private void initView() {
        one = (RelativeLayout) findViewById(R.id.one);
        two = (RelativeLayout) findViewById(R.id.two);
        three = (RelativeLayout) findViewById(R.id.three);
        four = (RelativeLayout) findViewById(R.id.four);
        five = (RelativeLayout) findViewById(R.id.five);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        // A disabled tab marks the selection and no longer receives clicks.
        one.setEnabled(false);
        mSelectedTab = one;
    }

    @Override
    public void onClick(View v) {
        // The previous tab is re-enabled and the clicked one disabled before the index check, so
        // selection state updates even when the click returns early.
        if (mSelectedTab != null && mSelectedTab != v) {
            mSelectedTab.setEnabled(true);
        }
        mSelectedTab = v;
        v.setEnabled(false);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        switch (v.getId()) {
            case R.id.one :
                if(index == 0)
                {
                    return;
                }
                if(getSupportFragmentManager() != null)
                {
                    // Pops only the top entry; with two DetailFragments pushed, one entry still
                    // remains after the switch.
                    getSupportFragmentManager().popBackStack();
                }
                index = 0;
                // The tab replacement is not added to the back stack, so back never returns to the
                // previous tab.
                transaction.replace(R.id.home_midLayout, new IndexFragment());
                break;
            case R.id.two :
                if(index == 1)
                {
                    return;
                }
                getSupportFragmentManager().popBackStack();
                index = 1;
                transaction.replace(R.id.home_midLayout, new SearchFragment());
                break;
            case R.id.three :
                if(index == 2)
                {
                    return;
                }
                getSupportFragmentManager().popBackStack();
                index = 2;
                transaction.replace(R.id.home_midLayout, new MessageFragment());
                break;
            case R.id.four :
                if(index == 3)
                {
                    return;
                }
                getSupportFragmentManager().popBackStack();
                index = 3;
                transaction.replace(R.id.home_midLayout, new InfoFragment());
                break;
            case R.id.five :
                if(index == 4)
                {
                    return;
                }
                getSupportFragmentManager().popBackStack();
                index = 4;
                transaction.replace(R.id.home_midLayout, new LoveFragment());
                break;
            default :
                break;
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG + "回退栈--->>>",
                getSupportFragmentManager().getBackStackEntryCount() + "");
        // An empty stack means a tab's root page is showing, so back asks to quit instead of
        // closing the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            new QuitDialog(this).show();
        } else {
            super.onBackPressed();
        }
    }
}
