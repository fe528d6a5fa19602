/*
 * Builds the whole alert in code. rootView is a dimmed full-screen FrameLayout, and
 * contentContainer holds one or two white rounded boxes with the title, message and buttons. show
 * attaches rootView to the Activity's content view and plays the in-animation chosen by gravity. A
 * button click first dismisses the alert, then reports its position to OnItemClickListener.
 * dismiss plays the out-animation, removes the view after the animation's duration and then calls
 * OnDismissListener; the context must be an Activity, since show casts it.
 */
package com.calterel.chargingpile.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style alert (centred) or action sheet (at the bottom), drawn over the Activity's content view.
 * Button positions: destructive buttons first, then the others, from 0; cancel is CANCELPOSITION.
 */
public class AlertView {

	public enum Style {
		ActionSheet, Alert
	}

	public static final int CANCELPOSITION = -1;
	/**
	 * ARGB colours: BLUE for normal and cancel buttons, RED for destructive ones.
	 */
	private static final int BLUE = 0xFF007AFF;
	private static final int RED = 0xFFFF3B30;

	private Context context;
	private Style style;
	private int gravity;
	private OnItemClickListener onItemClickListener;
	private OnDismissListener onDismissListener;
	private FrameLayout rootView;            //半透明背景
	private LinearLayout contentContainer;   //弹框本身
	private boolean isShowing;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
					 Context context, Style style, OnItemClickListener onItemClickListener) {
		this.context = context;
		this.style = style;
		this.onItemClickListener = onItemClickListener;
		// Alert is centred and ActionSheet sits at the bottom; gravity also picks the in and out
		// animations.
		gravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;
		// Null button arrays become empty ones, so the loops in initViews simply add nothing.
		initViews(title, msg, cancel, destructive == null ? new String[0] : destructive, others == null ? new String[0] : others);
	}

	private void initViews(String title, String msg, String cancel, String[] destructive, String[] others) {
		rootView = new FrameLayout(context);
		rootView.setBackgroundColor(0x60000000);
		// 点在弹框外：ActionSheet 取消，Alert 不响应
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (style == Style.ActionSheet) {
					onButtonClick(CANCELPOSITION);
				}
			}
		});
		contentContainer = new LinearLayout(context);
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		// The clickable container takes taps on the alert itself, so they do not reach rootView's
		// outside-tap handler.
		contentContainer.setClickable(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				style == Style.Alert ? dp(270) : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		params.setMargins(dp(10), dp(10), dp(10), dp(10));
		rootView.addView(contentContainer, params);

		LinearLayout box = box();
		contentContainer.addView(box);
		if (title != null) {
			TextView titleTv = text(title, Color.BLACK, 17);
			titleTv.setTypeface(Typeface.DEFAULT_BOLD);
			box.addView(titleTv);
		}
		if (msg != null) {
			box.addView(text(msg, Color.DKGRAY, 14));
		}
		// The divider under the title area is added only when a title or message exists.
		if (box.getChildCount() > 0) {
			box.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(style == Style.Alert ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		box.addView(buttons);
		// In Alert, cancel is the first button in the row; in ActionSheet it goes into its own box
		// below the others.
		if (cancel != null && style == Style.Alert) {
			addButton(buttons, cancel, CANCELPOSITION, BLUE);
		}
		// Example: destructive {"Delete"} and others {"Share","Copy"} give Delete 0, Share 1, Copy
		// 2 and cancel -1.
		for (int i = 0; i < destructive.length; i++) {
			addButton(buttons, destructive[i], i, RED);
		}
		for (int i = 0; i < others.length; i++) {
			addButton(buttons, others[i], destructive.length + i, BLUE);
		}
		if (cancel != null && style == Style.ActionSheet) {
			LinearLayout cancelBox = box();
			((LinearLayout.LayoutParams) cancelBox.getLayoutParams()).topMargin = dp(8);
			contentContainer.addView(cancelBox);
			addButton(cancelBox, cancel, CANCELPOSITION, BLUE);
		}
	}

	private LinearLayout box() {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(10));
		box.setBackground(bg);
		box.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return box;
	}

	private TextView text(String str, int color, int sp) {
		TextView tv = new TextView(context);
		tv.setText(str);
		tv.setTextColor(color);
		tv.setTextSize(sp);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(dp(15), dp(12), dp(15), dp(12));
		return tv;
	}

	private View divider() {
		View divider = new View(context);
		divider.setBackgroundColor(0xFFDDDDDD);
		return divider;
	}

	private void addButton(LinearLayout parent, String str, final int position, int color) {
		boolean horizontal = parent.getOrientation() == LinearLayout.HORIZONTAL;
		// A separator goes before every button except the first: a 1px vertical line in a row, a
		// 1px horizontal line in a column.
		if (parent.getChildCount() > 0) {
			parent.addView(divider(), horizontal ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		TextView button = text(str, color, 17);
		if (position == CANCELPOSITION) {
			button.setTypeface(Typeface.DEFAULT_BOLD);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(position);
			}
		});
		// In a horizontal row each button gets width 0 and weight 1, so the buttons share the
		// width equally.
		parent.addView(button, horizontal ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void onButtonClick(int position) {
		// The alert starts closing before the listener runs, and the listener receives this
		// instance together with the position.
		dismiss();
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, position);
		}
	}

	private int dp(int dp) {
		// Converts dp to pixels with the screen density; at density 2.0, dp(10) returns 20.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void show() {
		// A second show while already showing is ignored.
		if (isShowing) {
			return;
		}
		isShowing = true;
		// The view may still be attached if show runs before an earlier dismiss has finished its
		// delayed removal, so it is detached first.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Adding to android.R.id.content lays the alert over the Activity's own layout.
		ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
		decorView.addView(rootView);
		contentContainer.startAnimation(AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true)));
	}

	/**
	 * Plays the out animation, then takes the view away and tells the OnDismissListener.
	 */
	public void dismiss() {
		if (!isShowing) {
			return;
		}
		isShowing = false;
		Animation out = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
		contentContainer.startAnimation(out);
		// Removal waits for the out-animation's duration so the animation is seen before the view
		// goes.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If show ran again during the delay, the view stays attached and no dismiss
				// callback fires.
				if (isShowing) {
					return;
				}
				if (rootView.getParent() != null) {
					((ViewGroup) rootView.getParent()).removeView(rootView);
				}
				if (onDismissListener != null) {
					onDismissListener.onDismiss(AlertView.this);
				}
			}
		}, out.getDuration());
	}
}
