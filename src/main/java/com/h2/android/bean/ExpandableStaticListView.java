/*
 * Expandable list that does not scroll under the finger. It filters touch events before the list
 * sees them and lets a tap through only when it ends on the item where it began.
 */
package com.h2.android.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class ExpandableStaticListView extends ExpandableListView {


	/**
	 * Adapter position under the last ACTION_DOWN, compared against the release point on
	 * ACTION_UP.
	 */
	private int mPosition;

	public ExpandableStaticListView(Context context) {
		super(context);
	}

	public ExpandableStaticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableStaticListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mPosition = pointToPosition((int) ev.getX(),
					(int) ev.getY());

			return super.dispatchTouchEvent(ev);
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			// Swallow moves so the list does not scroll
			return true;
		}

		else if (action == MotionEvent.ACTION_UP) {
			// Released over a different item than the one pressed: cancel the press
			if (pointToPosition((int) ev.getX(), (int) ev.getY()) != mPosition) {
				
				// The up event is consumed and never passed on, so the list never registers a
				// click. setPressed and invalidate clear the pressed highlight.
				setPressed(false);

				
				invalidate();

				return true;
			}
		

		return super.dispatchTouchEvent(ev);
		
		}
		return super.dispatchTouchEvent(ev);
	}

}
