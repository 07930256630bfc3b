/*
 * Stand-in for the swipe-to-dismiss library de.timroes.swipetodismiss, which no registry serves,
 * written for this project from its callers: a row dragged toward the start by more than half the
 * list's width is dismissed, and an Undo popup offers it back until it hides.
 */
package de.timroes.swipetodismiss;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

public class SwipeDismissList implements View.OnTouchListener {

	public enum UndoMode {
		SINGLE_UNDO
	}

	public enum SwipeDirection {
		START
	}

	public interface OnDismissCallback {
		Undoable onDismiss(AbsListView listView, int position);
	}

	public abstract static class Undoable {
		public abstract void undo();

		public void discard() {
		}
	}

	private final AbsListView list;
	private final OnDismissCallback callback;
	private final PopupWindow popup;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable hide = new Runnable() {
		public void run() {
			discardPending();
		}
	};
	private Undoable pending;
	private int autoHideDelay = 5000;
	private boolean requireTouch, waitingForTouch;
	private float downX;
	private int downPosition;

	public SwipeDismissList(AbsListView list, OnDismissCallback callback, UndoMode mode) {
		this.list = list;
		this.callback = callback;
		Button undo = new Button(list.getContext());
		undo.setText("Undo");
		undo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Undoable undoable = pending;
				clearPending();
				undoable.undo();
			}
		});
		popup = new PopupWindow(undo, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		list.setOnTouchListener(this);
	}

	/** START, toward the start of the layout direction, is the only direction there is. */
	public void setSwipeDirection(SwipeDirection direction) {
	}

	public void setAutoHideDelay(int milliseconds) {
		autoHideDelay = milliseconds;
	}

	public void setRequireTouchBeforeDismiss(boolean require) {
		requireTouch = require;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (waitingForTouch) {
				waitingForTouch = false;
				handler.postDelayed(hide, autoHideDelay);
			}
			downX = event.getX();
			downPosition = list.pointToPosition((int) event.getX(), (int) event.getY());
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float towardStart = downX - event.getX();
			if (list.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
				towardStart = -towardStart;
			}
			if (downPosition != AdapterView.INVALID_POSITION && towardStart > list.getWidth() / 2) {
				// The list sees a cancel, so the drag is not taken for a tap.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				list.onTouchEvent(cancel);
				cancel.recycle();
				dismiss(downPosition);
				return true;
			}
		}
		return false;
	}

	private void dismiss(int position) {
		discardPending();
		pending = callback.onDismiss(list, position);
		if (pending != null) {
			popup.showAtLocation(list, Gravity.BOTTOM, 0, 0);
			if (requireTouch) {
				waitingForTouch = true;
			} else {
				handler.postDelayed(hide, autoHideDelay);
			}
		}
	}

	private void discardPending() {
		Undoable undoable = pending;
		clearPending();
		if (undoable != null) {
			undoable.discard();
		}
	}

	private void clearPending() {
		handler.removeCallbacks(hide);
		waitingForTouch = false;
		pending = null;
		popup.dismiss();
	}
}
