/*
 * A ViewFlipper used as a stack of screens. showNextView appends a view and slides to it, and
 * showPreviousView slides back and removes the last child. Before each switch, and when a slide
 * ends, KChartMain's slide panel is closed. The current child is notified if it implements
 * OnBeforeChangeListener or OnChangeListener. onChange receives true after moving back and false
 * after moving forward.
 */
package com.quavivel.kchartapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;

public class ViewChanger extends ViewFlipper {
	public static final String TAG = "KChart";

	public interface OnChangeListener {
		void onChange(boolean swipe_back);
	}

	public interface OnBeforeChangeListener {
		void onBeforeChange();
	}

	OnChangeListener mChangeListener;
	OnBeforeChangeListener mBeforeChangeListener;

	public ViewChanger(Context context) {
		super(context);
		initAnimation();
	}

	public ViewChanger(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	private Animation _animNextIn = null;
	private Animation _animNextOut = null;
	private Animation _animPrevIn = null;
	private Animation _animPrevOut = null;

	/**
	 * The listener is attached only to the forward in-animation and the back out-animation, so
	 * onChange fires once per animated switch. Switches made with no animation never call
	 * onChange.
	 */
	private void initAnimation() {
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animation does not override equals, so these are reference checks against the
				// two stored animations.
				if (animation.equals(_animPrevOut)) {
					executeOnChangeMethod(true);
				}

				if (animation.equals(_animNextIn)) {
					executeOnChangeMethod(false);
				}
			}
		};
		_animNextIn = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_left_in);
		_animNextOut = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_left_out);

		_animNextIn.setAnimationListener(listener);
		_animPrevIn = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_right_in);
		_animPrevOut = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.push_right_out);

		_animPrevOut.setAnimationListener(listener);

	}

	/**
	 * The null animations stay set until showNextView or showPreviousView installs the slides
	 * again.
	 */
	public void showNOANINext() {
		this.setInAnimation(null);
		this.setOutAnimation(null);
		executeOnBeforeChangeMethod();
		showNext();
	}

	public void setDisplayedChild(int position) {
		super.setDisplayedChild(position);

	}

	/**
	 * showNext moves to the next index, so this reaches the new view only when the displayed child
	 * is the last one.
	 */
	public void showNextView(View view) {
		this.setInAnimation(_animNextIn);
		this.setOutAnimation(_animNextOut);
		this.addView(view);
		executeOnBeforeChangeMethod();
		showNext();
	}

	/**
	 * Detaches background drawable callbacks through the whole subtree before emptying each group.
	 * removeAllViews can throw for some ViewGroup types, such as adapter views, and that is
	 * ignored.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				try {
					((ViewGroup) view).removeAllViews();
				} catch (Exception e) {
					//nop
				}
			}
		}
	}

	public void showPreviousView() {
		this.setInAnimation(_animPrevIn);
		this.setOutAnimation(_animPrevOut);
		executeOnBeforeChangeMethod();
		
		showPrevious();
		
		// A back step removes the last child only when at least two exist, so the bottom screen is
		// never removed here.
		if (getChildCount() >= 2) {
			int i = getChildCount() - 1;
			removeViewAt(i);
			unbindDrawables(getChildAt(i));
		}
		
		KChartMain.getInstance().recycleBitmap();
	}

	/**
	 * Animations are cleared first so the removal does not play the slide.
	 */
	public void removeViewNOANIAt(int i) {
		this.setInAnimation(null);
		this.setOutAnimation(null);
		View v = getChildAt(i);
		unbindDrawables(v);
		removeViewAt(i);
	}

	public void executeOnChangeMethod(boolean swipe) {
		KChartMain.getInstance().closeSlide();
		try {
			// The cast succeeds only for children that implement the interface. Other children
			// raise ClassCastException, which is ignored, so notifying them is optional.
			mChangeListener = (OnChangeListener) getCurrentView();
			mChangeListener.onChange(swipe);
		} catch (ClassCastException e) {
			//nop
		}
	}

	/**
	 * Called before showNext or showPrevious, so the current view is still the one being left. The
	 * exception is when showNextView added to an empty flipper, which makes the new view current.
	 */
	public void executeOnBeforeChangeMethod() {
		KChartMain.getInstance().closeSlide();
		try {
			mBeforeChangeListener = (OnBeforeChangeListener) getCurrentView();
			mBeforeChangeListener.onBeforeChange();
		} catch (ClassCastException e) {
			//nop
		}
	}
}
