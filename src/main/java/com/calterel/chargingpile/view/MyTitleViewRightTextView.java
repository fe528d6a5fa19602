/*
 * Variant of the title bar that adds a right text button next to the right image. It inflates
 * my_title_layout1 into itself and reuses the MyTitleView styleable for left and right image
 * visibility. Clicks on either the right text or the right image go to the same
 * onRightClickListener, which is read at click time. Unlike MyTitleView it has no background
 * colour setter and keeps no reference to a container view.
 */
package com.calterel.chargingpile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterel.chargingpile.R;

/**
 * 所有界面应该统计的顶部标题栏.
 *
 *
 */
public class MyTitleViewRightTextView extends LinearLayout {

	private Context context;
	private TextView titleTextView;
	private ImageView rightImage;
	 /**
	  * Its visibility is not driven by the XML attributes; it keeps the layout's own value until
	  * setRightTextVisibility is called.
	  */
	 private TextView  rightTextButton;
	private ImageView leftImage;
	private TextView leftTitleTextView;

	private OnClickListener onRightClickListener;
	private OnClickListener onLeftClickListener;

	private int leftVisibity = View.VISIBLE;
	private int rightVisibity = View.INVISIBLE;

	public MyTitleViewRightTextView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MyTitleViewRightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Reads the same attributes as MyTitleView, so both bars accept the same XML settings.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTitleView, defStyle, 0);
		leftVisibity = a.getInt(R.styleable.MyTitleView_leftvisibility, View.VISIBLE);
		rightVisibity = a.getInt(R.styleable.MyTitleView_rightvisibility, View.INVISIBLE);
		a.recycle();

		initView();
	}

	public MyTitleViewRightTextView(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0 so bars inflated from XML read their visibility attributes.
		this(context, attrs, 0);
	}


	private void initView() {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.my_title_layout1, this);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		leftTitleTextView = (TextView) findViewById(R.id.lefttitle_textView);
     // Looked up before its listener is attached below; an id missing from the layout would leave
     // it null and that setOnClickListener call would fail.
     rightTextButton= (TextView) findViewById(R.id.righttext_button);
		leftImage = (ImageView) findViewById(R.id.left_image);
		leftImage.setVisibility(leftVisibity);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onLeftClickListener != null) {
					onLeftClickListener.onClick(v);
				}
			}
		});
		rightImage = (ImageView) findViewById(R.id.right_button);
        rightImage.setVisibility(rightVisibity);
		// Both right-side views forward to one listener, so a handler can tell them apart only by
		// the View passed in.
		rightTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onRightClickListener != null) {
					onRightClickListener.onClick(v);
				}
			}
		});
		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRightClickListener != null) {
					onRightClickListener.onClick(v);
				}
			}
		});
	}

	public void setTitle(String title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	public void setTitle(int resid) {
		if (titleTextView != null) {
			titleTextView.setText(resid);
		}
	}

	public void setLeftTitle(String title) {
		if (leftTitleTextView != null) {
			leftTitleTextView.setText(title);
		}
	}

	/**
	 * Sets the right text button's label; the right image is unaffected.
	 */
	public void setRightTitle(String title) {
		if (rightTextButton != null) {
			rightTextButton.setText(title);
		}
	}

	public void setRightTitle(int res) {
		if (rightTextButton != null) {
			rightTextButton.setText(res);
		}
	}
	public void setLeftTitle(int resid) {
		if (leftTitleTextView != null) {
			leftTitleTextView.setText(resid);
		}
	}

	public void setOnLeftClickListener(
			OnClickListener leftClickListener) {
		this.onLeftClickListener = leftClickListener;
	}

	public void setOnRightClickListener(
			OnClickListener rightClickListener) {
		this.onRightClickListener = rightClickListener;
	}

	/**
	 * Affects only the image; the text button has its own setRightTextVisibility.
	 */
	public void setRightVisibility(int visibity) {
		if(rightImage!=null) {
			rightImage.setVisibility(visibity);
		}
	}
	public void setRightTextVisibility(int visibity) {
		if(rightTextButton!=null) {
			rightTextButton.setVisibility(visibity);
		}
	}

	public void setRightImageRes(int res) {
		if (rightImage != null) {
			rightImage.setImageResource(res);
		}
	}
	public void setLeftVisibility(int visibity) {
		if(leftImage!=null) {
			leftImage.setVisibility(visibity);
		}
	}

	public void setLeftImageRes(int res) {
		if (leftImage != null) {
			leftImage.setImageResource(res);
		}
	}

	public ImageView getRightImage() {
		return rightImage;
	}

	/**
	 * Only swaps the field: the new view is not placed in the layout and has no click forwarding;
	 * setRightVisibility and setRightImageRes then act on it while the text button is untouched.
	 */
	public void setRightImage(ImageView rightImage) {
		this.rightImage = rightImage;
	}

}
