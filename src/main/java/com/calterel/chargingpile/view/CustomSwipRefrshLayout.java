/*
 * SwipeRefreshLayout that stops taking over a gesture once it looks horizontal, so a horizontally
 * dragging child such as a pager keeps the touch stream. A DOWN records the start point and clears
 * the flag. Each MOVE compares horizontal and vertical travel from that point, and UP or CANCEL
 * clears the flag again. All other cases fall through to the normal refresh interception.
 */
package com.calterel.chargingpile.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSwipRefrshLayout extends SwipeRefreshLayout {

    private float startY;
    private float startX;
    //用来标识viewpager在拖动 如果viewpager在拖动 那么禁止下拉刷新
    private boolean mIsVpDragger;
    public CustomSwipRefrshLayout(Context context) {
        super(context);
    }

    public CustomSwipRefrshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!mIsVpDragger){
                    float endY = ev.getY();
                    float endX = ev.getX();
                    // Travel is measured from the DOWN point, not from the previous MOVE; the test
                    // below uses >=, so a MOVE with no travel yet (0 >= 0) already counts as
                    // horizontal.
                    float distanceX = Math.abs(endX - startX);
                    float distanceY = Math.abs(endY - startY);
                    // 如果X轴位移大于Y轴位移，那么将事件交给viewPager处理。
                    if (distanceX >= distanceY) {
                        //如果X轴位移大于Y轴位移，认为是viewPager被拖动了
                        mIsVpDragger = true;
                        return false;
                    }
                }else{
                    // Once flagged, every later MOVE of the same gesture returns false without
                    // measuring again, so a refresh cannot start partway through the gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsVpDragger = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
