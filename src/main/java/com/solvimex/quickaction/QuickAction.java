/*
 * Shows action items in a popup window. Each added item gets a TextView in a LinearLayout at the
 * same index it has in the item list, and a click goes to the item listener with that index and
 * the item's id. refresh copies an item's current title and icon onto its view, so changes made
 * through ActionItem appear only after a refresh. Listeners can be set at any time, because the
 * click and dismiss handlers read the fields when they fire.
 */
package com.solvimex.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup under an anchor view listing action items, each with its icon and title
 */
public class QuickAction {

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	/**
	 * Kept in step with track's children: item i here is child i there, which refresh and the
	 * click positions rely on, and items are never removed.
	 */
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * @param context
	 * @param orientation
	 *            0 lays the items side by side, 1 one under the other
	 */
	public QuickAction(final Context context, final int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		// Only 1 gives a vertical list; 0 and every other value lay the items side by side.
		track.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		// The window is focusable, so it takes key input such as Back while it is open.
		window = new PopupWindow(track, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// The background drawable, together with setOutsideTouchable, lets a touch outside the
		// window close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Read when the popup closes rather than at construction, so a listener set later
				// is still called.
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Adds an item at the next position
	 */
	public void addActionItem(final ActionItem action) {
		// The position is the list size before adding, so the first item gets 0 and the second 1.
		final int pos = actionItems.size();
		actionItems.add(action);

		final TextView view = new TextView(context);
		view.setTextColor(Color.BLACK);
		view.setPadding(16, 12, 16, 12);
		view.setCompoundDrawablePadding(12);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (itemClickListener != null) {
					// The listener hears the click before a non-sticky item closes the popup.
					itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				if (!action.isSticky()) {
					window.dismiss();
				}
			}
		});
		track.addView(view);
		// Fills in the text and icon at once, so the new view is never shown blank.
		refresh(pos);
	}

	public ActionItem getActionItem(final int index) {
		return actionItems.get(index);
	}

	/**
	 * Shows the item's current icon and title
	 */
	public void refresh(final int index) {
		final ActionItem action = actionItems.get(index);
		// Assumes the child at this index is the item's view, as addActionItem placed it.
		final TextView view = (TextView) track.getChildAt(index);
		view.setText(action.getTitle());
		view.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
	}

	/**
	 * Shows the popup under the anchor
	 */
	public void show(final View anchor) {
		window.showAsDropDown(anchor);
	}

	public void setOnActionItemClickListener(final OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * Told of each click on an item
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Told when the popup closes
	 */
	public interface OnDismissListener {
		void onDismiss();
	}
}
