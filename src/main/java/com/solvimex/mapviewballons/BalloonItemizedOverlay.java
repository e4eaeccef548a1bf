/*
 * Adds a tap balloon to a map overlay of markers. A tap on an item first hides the balloons of
 * every balloon overlay on the same MapView. It then shows this overlay's single balloon view,
 * which is created on first use and reused after that, filled with the tapped item. The click
 * listener is replaced on each tap, so onBalloonTap always gets the latest index and item, and
 * overlays can share one view through getBallonView and setBallonView.
 */
package com.solvimex.mapviewballons;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * An ItemizedOverlay that shows a balloon over a tapped marker. A tap on the balloon calls
 * onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private BalloonOverlayView balloonView;
	/**
	 * Read only when the balloon view is created, so a change made after the first tap does not
	 * reach it.
	 */
	private int viewOffset;

	public BalloonItemizedOverlay(final Drawable defaultMarker, final MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/**
	 * @param pixels
	 *            the space kept free under the balloon, usually the marker's height
	 */
	public void setBalloonBottomOffset(final int pixels) {
		viewOffset = pixels;
	}

	/**
	 * Called when the balloon of an item is tapped
	 * 
	 * @return true when the tap is used
	 */
	protected boolean onBalloonTap(final int index, final Item item) {
		// Returns false, so a balloon tap does nothing unless a subclass overrides this.
		return false;
	}

	/**
	 * Shows the balloon of the tapped item, and hides the others
	 */
	@Override
	protected boolean onTap(final int index) {
		final Item item = getItem(index);

		// Runs before the view is shown, so this overlay's own balloon is hidden as well and only
		// the refilled one ends up visible.
		hideAllBalloons();
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), viewOffset);
			// Added once, centred, as a child of the MapView; later taps only refill it and show
			// it again.
			mapView.addView(balloonView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
		balloonView.setData(item);
		balloonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				onBalloonTap(index, item);
			}
		});
		balloonView.setVisibility(View.VISIBLE);
		// Returning true reports the tap to the map as handled.
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the balloons of every balloon overlay on the map
	 */
	public void hideAllBalloons() {
		// Walks every overlay of the MapView, not only this one, so at most one balloon is visible
		// across all of them.
		for (final Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}

	public BalloonOverlayView getBallonView() {
		return balloonView;
	}

	/**
	 * Takes over a balloon view, so that a balloon open on another overlay stays open here
	 */
	public void setBallonView(final BalloonOverlayView view) {
		balloonView = view;
	}
}
