/*
 * Shows a white vertical box with two text lines: the title in bold black at child 0 and the
 * snippet in dark gray at child 1. setData refills both on each tap, and tests read the lines by
 * those child indexes.
 */
package com.solvimex.mapviewballons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * The balloon over a tapped marker: the item's title and snippet
 */
public class BalloonOverlayView extends LinearLayout {

	private final TextView title;
	private final TextView snippet;

	/**
	 * @param context
	 * @param balloonBottomOffset
	 *            the marker's height, kept free under the balloon
	 */
	public BalloonOverlayView(final Context context, final int balloonBottomOffset) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// The bottom padding grows by the offset, so an offset of 30 gives 38 pixels and the text
		// sits above the marker it would cover.
		setPadding(12, 8, 12, 8 + balloonBottomOffset);

		title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		snippet = new TextView(context);
		snippet.setTextColor(Color.DKGRAY);
		addView(title);
		addView(snippet);
	}

	/**
	 * Shows the item's title and snippet
	 */
	public void setData(final OverlayItem item) {
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
	}
}
