package com.obvario.com.ui.SwipeMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows show a menu of buttons on the right after a swipe to the left. Each row
 * from the adapter is wrapped in a horizontal LinearLayout: the row, then the menu built by the
 * creator. A swipe to the right closes the menu. Only one row's menu is open at a time; a tap on a
 * button closes it and calls the listener with the row's position and the button's index.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownPosition;
	private boolean mSwiping;
	private int mOpenPosition = INVALID_POSITION;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Also sees the gestures that start on a clickable view inside a row; a swipe is taken
		// over from that view.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
		} else if (isSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && isSwipe(ev)) {
			// The list drops the gesture, so a swipe neither scrolls nor clicks the row.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A gesture becomes a swipe once it has moved further across than the touch slop and than
	 * down; its direction then opens or closes the menu of the row it started on.
	 */
	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mSwiping = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			showMenu(dx < 0 ? mDownPosition : INVALID_POSITION);
		}
		return mSwiping;
	}

	/**
	 * Opens the menu of the row at position and closes every other; INVALID_POSITION closes all.
	 */
	private void showMenu(int position) {
		mOpenPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			View menuView = ((ViewGroup) getChildAt(i)).getChildAt(1);
			menuView.setVisibility(getFirstVisiblePosition() + i == position ? View.VISIBLE : View.GONE);
		}
	}

	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.addView(new LinearLayout(getContext()), new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			// The wrapped adapter gets back its own view of a recycled row.
			View content = row.getChildCount() == 2 ? row.getChildAt(0) : null;
			View view = mAdapter.getView(position, content, parent);
			if (view != content) {
				if (content != null) {
					row.removeViewAt(0);
				}
				row.addView(view, 0, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}

			// The menu is built anew for each row, so a new creator takes effect on the next bind.
			final SwipeMenu menu = new SwipeMenu();
			if (mMenuCreator != null) {
				mMenuCreator.create(menu);
			}
			LinearLayout menuView = (LinearLayout) row.getChildAt(1);
			menuView.removeAllViews();
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				button.setText(item.title);
				button.setTextSize(item.titleSize);
				button.setTextColor(item.titleColor);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu(INVALID_POSITION);
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			menuView.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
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
