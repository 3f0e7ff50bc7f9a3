/*
 * A RelativeLayout that inflates quit_dialog_content_view and adds it as a child with full width
 * and wrapped height. Each of the three constructors does the same setup, so the content appears
 * whether the view is built in code or from XML.
 */
package net.zalvavik.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import net.zalvavik.R;

public class QuitDialogContentView extends RelativeLayout {
    private LayoutInflater mLayoutInflater;
    
    public QuitDialogContentView(Context context) {
        super(context);
        // The inflater must be set before initUI runs, since initUI uses it.
        mLayoutInflater = LayoutInflater.from(context);
        initUI();
    }

    public QuitDialogContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
        initUI();
    }

    public QuitDialogContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutInflater = LayoutInflater.from(context);
        initUI();
    }

    private void initUI(){
        // With a null root, the layout's own root layout params are not applied, so addView
        // supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        View view = mLayoutInflater.inflate(R.layout.quit_dialog_content_view, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
