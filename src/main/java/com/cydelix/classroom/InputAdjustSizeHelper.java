/*
 * Resizes the activity's first content child to follow the soft keyboard. A global layout listener
 * measures the window's visible frame and writes that height, plus the status bar height given to
 * the constructor, into the child's layout params. assist attaches the listener to the current
 * child, and unAssist detaches it and returns the child to MATCH_PARENT. The two share the child
 * reference and the last height written.
 */
package com.cydelix.classroom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Below KitKat the content is laid out under the status bar, where adjust-resize does not shrink
 * it: while assisted, the content view takes the height of the visible area as the keyboard opens
 * and closes.
 */
public class InputAdjustSizeHelper {

	private final int statusBarHeight;
	private View mChildOfContent;
	private int usableHeightPrevious;
	private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			resizeChildOfContent();
		}
	};

	public InputAdjustSizeHelper(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	public void assist(Activity activity) {
		// Detaching first keeps a second assist from leaving the old listener registered on the
		// previous child.
		unAssist(activity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		if (mChildOfContent != null) {
			mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
	}

	public void unAssist(Activity activity) {
		if (mChildOfContent != null) {
			mChildOfContent.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
			mChildOfContent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			mChildOfContent.requestLayout();
			mChildOfContent = null;
			usableHeightPrevious = 0;
		}
	}

	private void resizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top + statusBarHeight;
		// Writing only on change ends the cycle: requestLayout causes another global layout pass,
		// and so another call here.
		if (usableHeight != usableHeightPrevious) {
			mChildOfContent.getLayoutParams().height = usableHeight;
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}
}
