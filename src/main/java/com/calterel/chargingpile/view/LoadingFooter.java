/*
 * Footer view for a list that shows loading text with a spinner, or an end message. It inflates
 * its layout once; callers add getView() to their list and drive the display through setState,
 * either at once or after a delay posted on the footer view itself.
 */
package com.calterel.chargingpile.view;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calterel.chargingpile.R;

public class LoadingFooter {
    protected State mState = State.Idle;
    protected View mLoadingFooter;
    ContentLoadingProgressBar mProgress;
    TextView mLoadingText;
    private long mAnimationDuration;

    public enum State {
        Idle, TheEnd, Loading
    }

    public LoadingFooter(Context context) {
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.ahedy_loading_footer, null);
        // An empty listener still makes the footer clickable, so taps on it are consumed here.
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing
            }
        });
        mLoadingText=(TextView)mLoadingFooter.findViewById(R.id.ahedy_loading_footer_tv);
        mProgress=(ContentLoadingProgressBar)mLoadingFooter.findViewById(R.id.ahedy_loading_footer_pgb);

        mAnimationDuration=context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // mState already starts as Idle, so this call returns at once and the views keep what the
        // layout defines.
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    public void setState(final State state, long delay) {
        // The Runnable runs on the footer view's handler after delay milliseconds and passes
        // through the same duplicate-state check.
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        },delay);
    }

    public void setState(State status) {

        if (mState == status) {
            return;
        }
        mState = status;

        mLoadingFooter.setVisibility(View.VISIBLE);

        switch (status) {
            case Loading:
                mLoadingText.setText(R.string.aheady_view_loading);
                mLoadingText.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                break;
            case TheEnd:
                mLoadingText.setText(R.string.aheady_view_end);
                mLoadingText.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                break;
            // Idle shows the same text and spinner as Loading; only TheEnd hides the spinner.
            case Idle:
                mLoadingText.setText(R.string.aheady_view_loading);
                mLoadingText.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                break;
            default:
                mLoadingFooter.setVisibility(View.GONE);
                break;
        }
    }

}
