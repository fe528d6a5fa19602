/*
 * A ListView whose rows can slide left to reveal buttons on their right. setAdapter wraps the
 * caller's adapter so that every row is a MenuRow. Each MenuRow holds the real item view at full
 * list width, with the menu laid out just past its right edge. dispatchTouchEvent watches every
 * gesture before the list does. It opens a row by scrolling it by its menu width, and closes the
 * open row on any tap outside that row's menu. mOpenRow is shared state: only one row is open at a
 * time, and it is reset when rows are recycled or the adapter changes.
 */
package com.calterel.chargingpile.swipmenulist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide left to show a menu made by the SwipeMenuCreator. Each row is
 * [content | menu]; an open row is scrolled by the menu's width. A tap anywhere else closes it.
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * There is at most one open row. It is null when none is open.
	 */
	private MenuRow mOpenRow;   //当前打开菜单的行
	/**
	 * The row under the finger at ACTION_DOWN, or null when there is no row there.
	 */
	private MenuRow mTouchRow;
	private float mDownX, mDownY;
	/**
	 * mSwiping marks a gesture that opened a row, and mBlocking marks one that closed a row.
	 * Either way, the rest of that gesture is consumed and never reaches the list.
	 */
	private boolean mSwiping, mBlocking;
	private int mSlop;

	public interface OnMenuItemClickListener {
		/**
		 * Return false to close the menu.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Converts 10dp to pixels. At density 3 this gives 30px of leftward drag before a swipe
		// can start.
		mSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old rows are thrown away with the old adapter, so a reference to an open row would
		// be stale.
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first pointer's down and the shared move, up and cancel actions are handled.
		// Other actions go straight to the list.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				mBlocking = false;
				// The row under the finger is found by its adapter position, then converted to a
				// child index by subtracting the first visible position.
				int position = pointToPosition((int) mDownX, (int) mDownY);
				View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
				// 菜单打开时，点在菜单以外的地方只关闭菜单
				if (mOpenRow != null && !(mTouchRow == mOpenRow && mDownX >= mOpenRow.getRight() - mOpenRow.menuWidth())) {
					// For a 1080px-wide open row with a 300px menu, a down at x ≥ 780 on that row
					// reaches the buttons. Any other down only closes the row.
					closeOpenRow();
					mBlocking = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mBlocking || mSwiping) {
					return true;
				}
				// A negative dx means the finger moved left.
				float dx = ev.getX() - mDownX;
				// A swipe needs a row with a menu that is not already open, a leftward drag beyond
				// mSlop, and more horizontal than vertical movement. For example, dx -40 with dy
				// 10 at 30px slop opens the row. A row with no menu items has width 0 and never
				// opens.
				if (mTouchRow != null && mTouchRow != mOpenRow && mTouchRow.menuWidth() > 0
						&& -dx > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					// The row opens in one jump rather than following the finger. Since a down
					// elsewhere would already have closed any other row, this is now the only open
					// row.
					mTouchRow.scrollTo(mTouchRow.menuWidth(), 0);
					mOpenRow = mTouchRow;
					// The list and its children saw the earlier down, so a cancel is sent to end
					// their press or scroll handling before the gesture is taken over.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBlocking || mSwiping) {
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void closeOpenRow() {
		if (mOpenRow != null) {
			// Scrolling back to 0 hides the menu past the row's right edge again.
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	/**
	 * A row: the adapter's view at full width, followed by the menu buttons.
	 */
	private class MenuRow extends ViewGroup {

		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		int position;

		MenuRow(Context context, View content) {
			super(context);
			// Each row gets its own SwipeMenu from the creator. Without a creator the menu is
			// empty and the row cannot be swiped.
			menu = new SwipeMenu();
			if (mMenuCreator != null) {
				mMenuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				ImageView button = new ImageView(context);
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setImageDrawable(item.getIcon());
				button.setBackground(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's current position is read at click time, so it is correct after
						// recycling. A null listener or a false return closes the row, and true
						// leaves it open.
						if (mOnMenuItemClickListener == null
								|| !mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							closeOpenRow();
						}
					}
				});
				// Each button takes its item's pixel width and the row's full height.
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			setContent(content);
			// ListView needs AbsListView.LayoutParams on its children. The height wraps the
			// content.
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		void setContent(View view) {
			// When the wrapped adapter hands back the same view it was given, nothing is removed
			// or added.
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				// Index 0 keeps the content before menuView among the children.
				addView(content, 0);
			}
		}

		int menuWidth() {
			// The sum of the item widths, for example 150 + 150 = 300. It is recomputed on each
			// call, and is 0 when there are no items.
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// A positive fixed height in the content's own layout params wins. Otherwise the
			// list's height spec is passed on.
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			// The menu is measured at exactly its total width and at the content's height, so the
			// buttons match the row height.
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			// The menu starts at x = width, just off the right edge, and scrolling the row by
			// menuWidth brings it into view.
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
	}

	/**
	 * Wraps the caller's adapter so that every row is a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				// A recycled row may be the open one. It is closed first so that the new position
				// does not appear open.
				if (row == mOpenRow) {
					closeOpenRow();
				}
				// The row's old content is passed as convertView, so the wrapped adapter can
				// rebind it in place.
				row.setContent(mAdapter.getView(position, row.content, parent));
			} else {
				row = new MenuRow(getContext(), mAdapter.getView(position, null, parent));
			}
			// The position is updated on every bind because menu clicks report it.
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
