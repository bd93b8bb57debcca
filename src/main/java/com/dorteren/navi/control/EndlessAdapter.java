package com.dorteren.navi.control;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and adds one last row, the pending view, while more rows may come. When
 * that row is first shown, cacheInBackground() runs on a worker thread and appendCachedData()
 * then runs on the UI thread; a false from cacheInBackground() removes the row for good.
 */
public abstract class EndlessAdapter extends BaseAdapter {
	private final ListAdapter m_wrapped;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private View m_pendingView;
	private boolean m_bKeepOn = true;

	public EndlessAdapter(ListAdapter wrapped) {
		m_wrapped = wrapped;
	}

	/** The last row shown while the next rows load. */
	protected abstract View getPendingView(ViewGroup parent);

	/** Runs off the UI thread; false when no more rows will come. */
	protected abstract boolean cacheInBackground();

	/** Runs on the UI thread after cacheInBackground(), to add what it fetched. */
	protected abstract void appendCachedData();

	@Override
	public int getCount() {
		return m_wrapped.getCount() + (m_bKeepOn ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < m_wrapped.getCount() ? m_wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return m_wrapped.getViewTypeCount() + 1;
	}

	/** The pending row is never recycled into a wrapped row. */
	@Override
	public int getItemViewType(int position) {
		return position < m_wrapped.getCount() ? m_wrapped.getItemViewType(position)
				: IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < m_wrapped.getCount() && m_wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < m_wrapped.getCount()) {
			return m_wrapped.getView(position, convertView, parent);
		}
		// One fetch at a time: the row stays the same view until the fetch has been appended.
		if (m_pendingView == null) {
			m_pendingView = getPendingView(parent);
			new Thread() {
				public void run() {
					final boolean more = cacheInBackground();
					m_handler.post(new Runnable() {
						public void run() {
							appendCachedData();
							m_bKeepOn = more;
							m_pendingView = null;
							notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
		return m_pendingView;
	}
}
