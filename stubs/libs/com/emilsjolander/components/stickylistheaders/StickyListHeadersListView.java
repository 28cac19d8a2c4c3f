/*
 * Stands in for StickyListHeadersListView of the StickyListHeaders library 1.x (package
 * com.emilsjolander.components.stickylistheaders), which no registry serves in this form.
 * A small working replacement.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that shows a section header above the first item of each section of a
 * StickyListHeadersAdapter and keeps the current section's header drawn at the top while
 * scrolling. The header is part of its item's row, so list positions stay the adapter's.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter mAdapter;
	private View mPinnedHeader;
	private long mPinnedHeaderId;

	/**
	 * Only this constructor is declared, so the view can be inflated from XML but not built with
	 * new StickyListHeadersListView(context); the library's class also has (Context) and (Context,
	 * AttributeSet, int) constructors.
	 */
	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mAdapter = (StickyListHeadersAdapter) adapter;
			adapter = new SectionAdapter(mAdapter);
		} else {
			mAdapter = null;
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0)
			return;
		// No pinned header while the list's own header views are at the top.
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (position < 0 || position >= mAdapter.getCount())
			return;
		long id = mAdapter.getHeaderId(position);
		if (mPinnedHeader == null || id != mPinnedHeaderId) {
			mPinnedHeader = mAdapter.getHeaderView(position, mPinnedHeader, this);
			mPinnedHeaderId = id;
			mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedHeader.layout(0, 0, getWidth(), mPinnedHeader.getMeasuredHeight());
		}
		// The next section's header pushes the pinned one up as it reaches the top.
		int top = 0;
		if (getChildCount() > 1 && position + 1 < mAdapter.getCount()
				&& mAdapter.getHeaderId(position + 1) != id) {
			top = Math.min(0, getChildAt(1).getTop() - mPinnedHeader.getHeight());
		}
		canvas.save();
		canvas.translate(0, top);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Wraps each item view in a vertical row that starts with the section header when the item is
	 * the first of its section. Everything else is the wrapped adapter's.
	 */
	private static class SectionAdapter extends BaseAdapter {

		private final StickyListHeadersAdapter mAdapter;

		SectionAdapter(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View header = null, item = null;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				header = (View) row.getTag();
				item = row.getChildAt(row.getChildCount() - 1);
				row.removeAllViews();
			}
			if (position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1)) {
				header = mAdapter.getHeaderView(position, header, row);
				row.setTag(header);
				row.addView(header);
			}
			row.addView(mAdapter.getView(position, item, parent));
			return row;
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
	}
}
