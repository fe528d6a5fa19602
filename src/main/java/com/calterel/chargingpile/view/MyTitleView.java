/*
 * Title bar built as a horizontal LinearLayout that inflates its own layout into itself and
 * exposes a centre title, a left title, a left and a right image and a background container.
 * Visibility of the two images comes from the leftvisibility and rightvisibility XML attributes,
 * which are read before initView so that initView can apply them. Image clicks go through inner
 * listeners that read onLeftClickListener and onRightClickListener at click time, so those setters
 * may be called at any point after construction.
 */
package com.calterel.chargingpile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.chargingpile.R;

/**
 * 所有界面应该统计的顶部标题栏.
 *
 *
 */
public class MyTitleView extends LinearLayout {

	private Context context;
	private TextView titleTextView;
	private ImageView rightImage;
	private ImageView leftImage;
	private TextView leftTitleTextView;
	private RelativeLayout relativeLayout;

	/**
	 * May be null; a click with no listener set is ignored.
	 */
	private OnClickListener onRightClickListener;
	private OnClickListener onLeftClickListener;

	/**
	 * The left image shows and the right one is hidden but keeps its space.
	 */
	private int leftVisibity = View.VISIBLE;
	/**
	 * Overwritten from the XML attributes by the attribute constructors; the plain Context
	 * constructor keeps these defaults.
	 */
	private int rightVisibity = View.INVISIBLE;

	public MyTitleView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MyTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// The attribute value is used directly as a View visibility constant, so it is expected to
		// be VISIBLE, INVISIBLE or GONE.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTitleView, defStyle, 0);
		leftVisibity = a.getInt(R.styleable.MyTitleView_leftvisibility, View.VISIBLE);
		rightVisibity = a.getInt(R.styleable.MyTitleView_rightvisibility, View.INVISIBLE);
		a.recycle();

		initView();
	}

	public MyTitleView(Context context, AttributeSet attrs) {
		// Chains with defStyle 0, so bars inflated from XML also get the attribute handling.
		this(context, attrs, 0);
	}


	private void initView() {
		setOrientation(HORIZONTAL);
		// Attaching to this view makes the layout's children direct children of the title bar.
		LayoutInflater.from(context).inflate(R.layout.my_title_layout, this);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		leftTitleTextView = (TextView) findViewById(R.id.lefttitle_textView);
        relativeLayout= (RelativeLayout) findViewById(R.id.RelativeLayout1);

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
		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onRightClickListener != null) {
					onRightClickListener.onClick(v);
				}
			}
		});
	}

    public void setBackGroundColor(int color){
        // Colours the inner RelativeLayout rather than this LinearLayout.
        relativeLayout.setBackgroundColor(color);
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

	public void setRightVisibility(int visibity) {
		if(rightImage!=null) {
			rightImage.setVisibility(visibity);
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
	 * Only the field is replaced: the new view is not added to the layout and gets no click
	 * forwarding, while the old image keeps its listener; later right-image setters act on the new
	 * view.
	 */
	public void setRightImage(ImageView rightImage) {
		this.rightImage = rightImage;
	}

}
