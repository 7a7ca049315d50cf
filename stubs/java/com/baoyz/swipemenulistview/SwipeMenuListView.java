// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView library, not served):
// a ListView whose rows slide left to show the menu the SwipeMenuCreator builds. Each row is the
// app's row view with a strip of the menu items laid to its right; a left swipe scrolls the row
// to show the strip, and a tap on an item reaches OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private float downX, downY;
	private int baseScroll;
	private Row touched, opened;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			{
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}

			public int getCount() { return adapter.getCount(); }
			public Object getItem(int position) { return adapter.getItem(position); }
			public long getItemId(int position) { return adapter.getItemId(position); }
			@Override public boolean hasStableIds() { return adapter.hasStableIds(); }
			@Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
			@Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
			@Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
			@Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }

			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
				View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
				View content = adapter.getView(position, old, parent);
				if (content != old) {
					if (old != null) {
						row.removeViewAt(0);
					}
					row.addView(content, 0);
				}
				row.position = position;
				row.scrollTo(0, 0);
				if (opened == row) {
					opened = null;
				}
				return row;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				touched = rowAt(pointToPosition((int) downX, (int) downY));
				if (opened != null && opened != touched) {
					opened.scrollTo(0, 0);
					opened = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!swiping && touched != null && touched.menuWidth() > 0
						&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					baseScroll = touched.getScrollX();
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					int x = (int) (baseScroll - dx);
					touched.scrollTo(Math.max(0, Math.min(x, touched.menuWidth())), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					boolean open = touched.getScrollX() > touched.menuWidth() / 2;
					touched.scrollTo(open ? touched.menuWidth() : 0, 0);
					opened = open ? touched : null;
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private Row rowAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		View v = getChildAt(position - getFirstVisiblePosition());
		return v instanceof Row ? (Row) v : null;
	}

	/** One row: the app's row view as wide as the list, then the menu items to its right. */
	private class Row extends ViewGroup {
		int position;
		final SwipeMenu menu = new SwipeMenu();

		Row(Context context) {
			super(context);
			if (creator != null) {
				creator.create(menu);
			}
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView tv = new TextView(context);
				tv.setText(item.title);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				tv.setTextColor(item.titleColor);
				tv.setBackground(item.background);
				tv.setGravity(Gravity.CENTER);
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
						scrollTo(0, 0);
						if (opened == Row.this) {
							opened = null;
						}
					}
				});
				addView(tv, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}

		int menuWidth() {
			int w = 0;
			for (SwipeMenuItem item : menu.items) {
				w += item.width;
			}
			return w;
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int width = MeasureSpec.getSize(widthSpec);
			View content = getChildAt(0);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightSpec, 0, content.getLayoutParams() == null
							? LayoutParams.WRAP_CONTENT : content.getLayoutParams().height));
			int height = content.getMeasuredHeight();
			for (int i = 1; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(menu.items.get(i - 1).width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int x = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
				x += child.getMeasuredWidth();
			}
		}
	}
}
