package com.lanlanex.app.center.videomgr;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame around one MonitorView in the monitor grid; its background colour marks the
 * selected view.
 */
public class MonitorContainer extends FrameLayout {

	/**
	 * The frame colour of an unselected view; CLICK_COLOR marks the selected one.
	 */
	private static final int DEFAULT_COLOR = 0xff202020;
	private static final int CLICK_COLOR = 0xff3399ff;

	private final MonitorView monitorView;
	private int margin = 0;

	public MonitorContainer(Context context) {
		super(context);
		setBackgroundColor(DEFAULT_COLOR);
		monitorView = new MonitorView(context);
		addView(monitorView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static int getDefaultColor() {
		return DEFAULT_COLOR;
	}

	public static int getClickColor() {
		return CLICK_COLOR;
	}

	public MonitorView getMonitorView() {
		return monitorView;
	}

	/** Shows or hides the container together with its view. */
	public void setVisible(int visibility) {
		setVisibility(visibility);
		// GONE and INVISIBLE both make the view INVISIBLE.
		monitorView.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
	}

	/** The gap between the container's edge (its coloured frame) and the view. */
	public void setMonitorViewMargin(int margin) {
		// Kept so later calls to resetMonitorViewLayoutParams use the same margin.
		this.margin = margin;
		// The params are FrameLayout's, as set in the constructor.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) monitorView.getLayoutParams();
		params.setMargins(margin, margin, margin, margin);
		monitorView.setLayoutParams(params);
	}

	/** Sizes the view to the container's new size less the margins. */
	public void resetMonitorViewLayoutParams(int width, int height) {
		// E.g. 400x300 with margin 2 gives 396x296; a size smaller than the margins gives 0, not a
		// negative.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				Math.max(0, width - 2 * margin), Math.max(0, height - 2 * margin));
		params.setMargins(margin, margin, margin, margin);
		monitorView.setLayoutParams(params);
	}
}
