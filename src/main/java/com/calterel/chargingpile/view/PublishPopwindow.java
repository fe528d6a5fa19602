/*
 * Shows a full-width popup with a charging pile's name, place and state, plus action buttons that
 * all report to one caller-supplied click listener. The constructor inflates the layout, looks up
 * every child view once into fields, configures the popup, and installs a touch handler that
 * dismisses it when the user taps above the panel. The public setters then fill in text and show
 * or hide sections on those cached views.
 */
package com.calterel.chargingpile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.chargingpile.R;

/**
 * @ClassName: PublishPopwindow
 * @Description 充电桩信息弹出窗口
 */
@SuppressLint("InflateParams")
public class PublishPopwindow extends PopupWindow {

    private Context context;
    private View mMenuView;

    private TextView pile_name_tv;
    private TextView pile_place_tv;

    private final TextView searchPileBtn;
    private final TextView goTv;
    private final LinearLayout pile_state;
    private final TextView pile_state_tv;
    private final TextView detail_Tv;
    private final TextView comment_Tv;
    private final RelativeLayout comment;

    /**
     * The caller tells clicks apart by view id. Only the four text buttons get this listener, not
     * the state row or the comment container.
     */
    public PublishPopwindow(Context context, View.OnClickListener itemsOnClick) {
        this.context = context;

        //窗口布局
        LayoutInflater mLayoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent, so the layout's root size attributes are
        // ignored. The width and height set below decide the popup's size.
        mMenuView = mLayoutInflater.inflate(R.layout.publish_popwindow_newlayout, null);
        pile_name_tv = (TextView) mMenuView.findViewById(R.id.pile_name_tv);
        pile_place_tv = (TextView) mMenuView.findViewById(R.id.pile_place_tv);

        searchPileBtn = (TextView) mMenuView.findViewById(R.id.search_pile_btn);

        goTv = (TextView) mMenuView.findViewById(R.id.go_tv);

        pile_state = (LinearLayout) mMenuView.findViewById(R.id.pile_state);
        pile_state_tv = (TextView) mMenuView.findViewById(R.id.pile_state_tv);

         detail_Tv = (TextView) mMenuView.findViewById(R.id.detail_tv);
        comment_Tv = (TextView) mMenuView.findViewById(R.id.comment_tv);
        comment = (RelativeLayout) mMenuView.findViewById(R.id.comment_layout);


        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationFade);

        //设置点击事件
        goTv.setOnClickListener(itemsOnClick);
        // All four buttons share itemsOnClick, so adding a button here means adding an id branch
        // in the caller's listener.
        searchPileBtn.setOnClickListener(itemsOnClick);
        detail_Tv.setOnClickListener(itemsOnClick);
        comment_Tv.setOnClickListener(itemsOnClick);


        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top and the touch Y are both in mMenuView's coordinates. With the
                // panel top at 300, a release at y=120 dismisses the popup, while one at y=400
                // leaves it open.
                int panelTop = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < panelTop) {
                        dismiss();

                    }
                }
                // Returning true consumes ACTION_DOWN, so this view keeps receiving the gesture
                // and its ACTION_UP. Otherwise the dismiss check would never run.
                return true;
            }
        });

    }

    public void backgroundAlpha(float bgAlpha) {

    }

    public void setpileName(String pileName) {
        pile_name_tv.setText(pileName);
    }

    public void setpilePlace(String pilePlace) {
        pile_place_tv.setText(pilePlace);
    }

    public void setPileStateTv(String stan_state) {
        pile_state_tv.setText(stan_state);
    }

    /**
     * GONE removes the button from layout, so its siblings reflow. VISIBLE in the matching Show
     * method restores it.
     */
    public void setSearchPileBtnGone() {
        searchPileBtn.setVisibility(View.GONE);
    }

    public void setSearchPileBtnShow() {
        searchPileBtn.setVisibility(View.VISIBLE);
    }

    public void setGoTvGone() {
        goTv.setVisibility(View.GONE);
    }

    public void setGoTvShow() {
        goTv.setVisibility(View.VISIBLE);
    }
    /**
     * This hides the whole state row, including pile_state_tv, whose text is kept for when the row
     * is shown again.
     */
    public void setPile_stateGone() {
        pile_state.setVisibility(View.GONE);
    }

    public void setPile_stateShow() {
        pile_state.setVisibility(View.VISIBLE);
    }

    /**
     * This hides the comment container, while comment_Tv keeps its click listener.
     */
    public void setCommentGone() {
        comment.setVisibility(View.GONE);
    }

    public void setCommentShow() {
        comment.setVisibility(View.VISIBLE);
    }
}
