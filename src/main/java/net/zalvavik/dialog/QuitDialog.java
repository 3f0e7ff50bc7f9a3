/*
 * Shows a quit confirmation built on TransitionDialog, with this object listening to both its
 * Cancel and OK buttons. Cancel only closes the dialog; OK closes it, sends the quit broadcast,
 * stores "isClose" as false and then calls the application's exit.
 */
package net.zalvavik.dialog;

import android.content.Context;
import android.view.View;

import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.utils.BroadcastUtils;
import net.zalvavik.utils.SharePersistentUtil;

public class QuitDialog implements View.OnClickListener {
    Context mContext;
    TransitionDialog mDialog;

    public QuitDialog(Context context){
        mContext = context;
    }

    /**
     * Each call builds a new dialog and replaces mDialog, so onClick acts on the most recently
     * shown one.
     */
    public void show(){
        mDialog = new TransitionDialog(mContext, R.style.Theme_Dialog_Generic);
        mDialog.setContentView(R.layout.menu_quit_dialog);
        mDialog.findViewById(R.id.MenuQuitDialogCancel).setOnClickListener(this);
        mDialog.findViewById(R.id.MenuQuitDialogOK).setOnClickListener(this);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.MenuQuitDialogCancel:
                mDialog.dismiss();
                break;
            case R.id.MenuQuitDialogOK:
                mDialog.dismiss();
                BroadcastUtils.sendQuitBroadcast(mContext);
                SharePersistentUtil.saveSharePersistent(mContext,"isClose",false);
                ZalvavikApplication.getInstance().exit();
                break;
        }
    }
}
