/*
 * Stands in for StickyListHeadersAdapter of the StickyListHeaders library 1.x (package
 * com.emilsjolander.components.stickylistheaders), which no registry serves in this form.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items fall into sections: consecutive items with the same header id share one
 * header view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
