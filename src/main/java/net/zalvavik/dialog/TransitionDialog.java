/*
 * A Dialog that fades a background view and slides an optional button view, both looked up by id
 * in the content. show starts or attaches the in-animations. dismissOut starts the out-animations,
 * and the dialog closes itself only when the background fade-out ends, through onAnimationEnd. The
 * Back key asks the listener first and animates the dialog out unless the listener handles it. The
 * content must contain TransitionDialogBackground before show, dismissOut or animationIsEnd are
 * called.
 */
package net.zalvavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.zalvavik.R;

public class TransitionDialog extends Dialog implements Animation.AnimationListener{
    /**
     * When this is null, Back always animates the dialog out.
     */
    TransitionDialogListener mTransitionDialogListener;
    public void setTransitionDialogListener(TransitionDialogListener transitionDialogListener) {
        mTransitionDialogListener = transitionDialogListener;
    }
    public TransitionDialog(Context context, int theme) {
        super(context, theme);
        // Only the two background animations get this listener, so only the background fade-out
        // can end the dialog; the button slides have no listener.
        mAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        mAnimationIn.setAnimationListener(this);
        mAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        mAnimationOut.setAnimationListener(this);
        mAnimationHalfIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_halfbottom);
        mAnimationHalfOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    }
    public void dismissOut(){
        mAnimationOut.reset();
        mAnimationHalfOut.reset();
        // The button view is optional and is null-checked, while the background view is required.
        // setAnimation attaches the slide-out to the buttons, and the background's startAnimation
        // begins the fade-out.
        if (null != findViewById(R.id.TransitionDialogButtons))findViewById(R.id.TransitionDialogButtons).setAnimation(mAnimationHalfOut);
        findViewById(R.id.TransitionDialogBackground).startAnimation(mAnimationOut);
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // This is a reference comparison, so after setBackgroundTransition the replacement out
        // animation is the one that dismisses.
        if( animation == mAnimationOut ) {
            dismiss();
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d("58", "dialog onKeyDown");

        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // A listener returning true consumes Back and keeps the dialog open.
            if (null == mTransitionDialogListener || !mTransitionDialogListener.onTransitionDialogBack()) {
                dismissOut();
            }
            // Back is consumed in every branch and never reaches Dialog's default handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Replaces only the background pair; the button slide animations stay as loaded in the
     * constructor.
     */
    public void setBackgroundTransition( Animation in, Animation out ) {
        mAnimationIn = in;
        mAnimationIn.setAnimationListener(this);
        mAnimationOut = out;
        mAnimationOut.setAnimationListener(this);
    }
    Animation mAnimationIn;
    Animation mAnimationOut;
    Animation mAnimationHalfIn;
    Animation mAnimationHalfOut;
    @Override
    public void show() {
        super.show();
        // Resetting lets an animation that already ran play again from its start.
        mAnimationIn.reset();
        mAnimationHalfIn.reset();
        // If the window is showing, the animations start immediately. Otherwise they are only
        // attached to the views.
        if (isShowing()){
            if (null != findViewById(R.id.TransitionDialogButtons))findViewById(R.id.TransitionDialogButtons).startAnimation(mAnimationHalfIn);
            findViewById(R.id.TransitionDialogBackground).startAnimation(mAnimationIn);
        } else {
            if (null != findViewById(R.id.TransitionDialogButtons)) findViewById(R.id.TransitionDialogButtons).setAnimation(mAnimationHalfIn);
            findViewById(R.id.TransitionDialogBackground).setAnimation(mAnimationIn);
        }

    }

    /**
     * Returns true when the background has no animation attached or its animation has finished.
     */
    public boolean animationIsEnd() {
        final Animation animation = findViewById(R.id.TransitionDialogBackground).getAnimation();
        return null == animation || animation.hasEnded();
    }

    public interface TransitionDialogListener{
        boolean onTransitionDialogBack();
    }
}
