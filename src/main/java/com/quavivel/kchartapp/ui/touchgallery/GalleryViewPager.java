/*
 * Gates ViewPager paging on the page's TouchImageView held in mCurrentView. handleMotionEvent
 * gives each event's offset from the last down point. Both handlers forward the event to ViewPager
 * only when pagerCanScroll() is true, when the drag points away from the side flagged onLeftSide
 * or onRightSide, or, for events with no offset, when either flag is set. mCurrentView must be set
 * before any touch arrives.
 */
package com.quavivel.kchartapp.ui.touchgallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

	/**
	 * Latest down point; offsets for MOVE and UP are measured from it.
	 */
	PointF last;

    public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}
	
	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns {dx, dy} from the down point for MOVE and UP (MOVE falls through to UP) and null
	 * otherwise. For example, a down at x=100 followed by a move to x=60 gives dx=-40.
	 */
	private float[] handleMotionEvent(MotionEvent event){
		
		float[] d = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
			case MotionEvent.ACTION_DOWN:
				last = new PointF(event.getX(0), event.getY(0));
				break;
			
			case MotionEvent.ACTION_MOVE:
			
			case MotionEvent.ACTION_UP:
				PointF curr = new PointF(event.getX(0), event.getY(0));
				d = new float[] {curr.x-last.x, curr.y-last.y};
				
		}
		
		return d;

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Lets ViewPager see each release before the gating below, which may withhold it.
		if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			super.onTouchEvent(ev);
		}		
		float[] d = handleMotionEvent(ev);		
		boolean flag = false;
		
		if(mCurrentView.pagerCanScroll()){
			flag = super.onTouchEvent(ev);
		}
		else if(d!=null && mCurrentView.onRightSide && d[0]<0){
			flag = super.onTouchEvent(ev);
		}
		else if(d!=null && mCurrentView.onLeftSide && d[0]>0){
			flag = super.onTouchEvent(ev);
		}
		else if(d==null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
			flag = super.onTouchEvent(ev);
		}			
		
		return flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			super.onInterceptTouchEvent(ev);
		}		
		float[] d = handleMotionEvent(ev);		
		boolean flag = false;
		
		if(mCurrentView.pagerCanScroll()){
			flag = super.onInterceptTouchEvent(ev);
		}
		else if(d!=null && mCurrentView.onRightSide && d[0]<0){
			flag = super.onInterceptTouchEvent(ev);
		}
		else if(d!=null && mCurrentView.onLeftSide && d[0]>0){
			flag = super.onInterceptTouchEvent(ev);
		}
		else if(d==null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
			flag = super.onInterceptTouchEvent(ev);
		}			
		
		return flag;
	}

}
