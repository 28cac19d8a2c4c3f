package com.quavivel.kchartapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
	
	ExpandableListView mParent;
	
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParent(ExpandableListView parent) {
		mParent = parent;
	}

	float lastX;
	float lastY;
	float xDistance;
	float yDistance;
	float lastDistance;

	// True when the movement since the last event is more horizontal than vertical
	public boolean horizontalSwipe(MotionEvent evt) {
		evt.getAction();
		final float curX = evt.getX();
		final float curY = evt.getY();
		// Distances cover only the step since the previous move. For example, going from (10,10)
		// to (25,14) gives 15 > 4, so it counts as horizontal. The first move is measured from
		// the point where the finger went down.
		yDistance = 0;
		xDistance = 0;
		xDistance += Math.abs(curX - lastX);
		yDistance += Math.abs(curY - lastY);
		lastDistance = xDistance;
		lastX = curX;
		lastY = curY;
		return xDistance > yDistance;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if(horizontalSwipe(ev)) {
				// setParent must be called before any move event reaches this view.
				mParent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
