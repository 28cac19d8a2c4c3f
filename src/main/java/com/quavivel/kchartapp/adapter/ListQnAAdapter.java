/*
 * Shows QnA entries in an expandable list. Each entry is one group whose header shows its Question
 * text and whose single child shows its Answer. Group and child views are inflated once and reused
 * through QViewHolder and AViewHolder tags. The answer goes into a LinkEnabledTextView, which
 * gathers links from the text and reports clicks back to this adapter as its
 * TextLinkClickListener. Any such click pushes a new KChartAbout view through the main singleton's
 * view changer.
 */
package com.quavivel.kchartapp.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quavivel.kchartapp.KChartAbout;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.beans.QnA;
import com.quavivel.kchartapp.ui.LinkEnabledTextView;
import com.quavivel.kchartapp.ui.TextLinkClickListener;
import com.quavivel.kchartapp.viewholder.AViewHolder;
import com.quavivel.kchartapp.viewholder.QViewHolder;

import java.util.List;

public class ListQnAAdapter extends BaseExpandableListAdapter implements TextLinkClickListener{

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<QnA> mItemList = null;

	public ListQnAAdapter(Context context, List<QnA> list){
		mContext = context;
		mItemList = list;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Each group has exactly one child, so childPosition is ignored and the whole QnA of the group
	 * is returned, the same object getGroup returns.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return mItemList.get(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The count is fixed at one, so expanding a question shows a single answer row.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		QViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_row_qna_header, parent, false);

			viewHolder = new QViewHolder();
			viewHolder.txt_q = (TextView)convertView.findViewById(R.id.txt_q);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (QViewHolder)convertView.getTag();
		}

		viewHolder.txt_q.setText(mItemList.get(groupPosition).Question);

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		AViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_row_qna_data, parent, false);

			viewHolder = new AViewHolder();
			viewHolder.txt_a = (LinkEnabledTextView)convertView.findViewById(R.id.txt_a);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (AViewHolder)convertView.getTag();
		}
		
		// Links are gathered again on every bind because a recycled child view may still hold the
		// text and links of another question.
		String strA = mItemList.get(groupPosition).Answer;
		
		viewHolder.txt_a.setOnTextLinkClickListener(this);
		viewHolder.txt_a.gatherLinksForText(strA);
		viewHolder.txt_a.setOnTextLinkClickListener(this);
		
		//Do this last, since we probably have no links to start with
	    final MovementMethod m = viewHolder.txt_a.getMovementMethod();
	    // Link taps only reach the link spans when a LinkMovementMethod is installed. This check
	    // keeps any existing one, and only installs one when the view reports that its links are
	    // clickable.
	    if ((m == null || !(m instanceof LinkMovementMethod))
	            && viewHolder.txt_a.getLinksClickable()) {
	        viewHolder.txt_a.setMovementMethod(LinkMovementMethod.getInstance());
	    }

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mItemList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mItemList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Every link click opens the same KChartAbout screen, whatever text was clicked. The view is
	 * handed to changer.showNextView first, and initView runs on it only after that.
	 */
	@Override
	public void onTextLinkClick(View textView, String clickedString) {
		KChartAbout addAboutView = new KChartAbout(mContext);
		KChartMain.getInstance().changer.showNextView(addAboutView);
		addAboutView.initView();
	}
}
