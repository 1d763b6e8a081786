package com.lanlanex.app.center.videomgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Draws the decoded RGB565 frames of one channel, scaled to the view; shows the channel name
 * while no picture has arrived. Taps, double taps and long presses go to the listener.
 */
public class MonitorView extends View {

	public interface MonitorActionListener {
		void onClickMonitorView(View v);

		void onDividerItemSecected(View view);

		void onLongClickMonitorView(View v);

		void setMonitorType(com.mivino.monitor.util.CM_Channel channel);

		void onClickCloseBtn();

		void onDoubleClickMonitorView(View v);
	}

	/**
	 * Two taps less than 300 ms apart, by uptime, make a double tap.
	 */
	private static final long DOUBLE_CLICK_TIME = 300;

	private MonitorActionListener listener;
	private long lastClickTime = 0;
	private boolean resetFlag = false;
	private Bitmap frame = null;
	private String text = "";
	private final Paint paint = new Paint();
	private final Rect dst = new Rect();

	public MonitorView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		paint.setFilterBitmap(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null)
					return;
				long now = SystemClock.uptimeMillis();
				// The first tap of a double tap has already been reported as a single tap.
				if (now - lastClickTime < DOUBLE_CLICK_TIME) {
					// Reset so a third quick tap starts a new pair instead of making a second
					// double tap.
					lastClickTime = 0;
					listener.onDoubleClickMonitorView(v);
				} else {
					lastClickTime = now;
					listener.onClickMonitorView(v);
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null)
					listener.onLongClickMonitorView(v);
				// true consumes the press, so no click follows it.
				return true;
			}
		});
	}

	public void setOnClickMonitorListener(MonitorActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Set when the view was given a new size, so the next draw recomputes the picture area.
	 */
	public void setResetFlag(boolean reset) {
		this.resetFlag = reset;
		// postInvalidate, so it can be called from any thread.
		postInvalidate();
	}

	/** The text shown while there is no picture (the channel name or a status). */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	/** Clears the picture and text (no channel bound). */
	public void clear() {
		// Same lock as showFrame and onDraw, so the bitmap is not dropped halfway through a copy
		// or draw.
		synchronized (this) {
			frame = null;
		}
		setText("");
	}

	/**
	 * Takes one decoded frame: width*height pixels, 2 bytes each (RGB565). Called from the draw
	 * thread.
	 */
	public void showFrame(byte[] rgb565, int width, int height) {
		// Short buffers are dropped: e.g. 640x480 needs 640*480*2 = 614400 bytes.
		if (rgb565 == null || width <= 0 || height <= 0 || rgb565.length < width * height * 2)
			return;
		synchronized (this) {
			// The bitmap is reused while the size stays the same; a new size makes a new one.
			if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
				frame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
			frame.copyPixelsFromBuffer(ByteBuffer.wrap(rgb565, 0, width * height * 2));
		}
		// postInvalidate because this runs on the draw thread, not the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		synchronized (this) {
			if (frame != null) {
				// dst spans the whole view, so the picture is stretched to fill it, not kept to
				// its ratio.
				if (resetFlag || dst.isEmpty()) {
					dst.set(0, 0, getWidth(), getHeight());
					resetFlag = false;
				}
				// A null source draws the whole bitmap.
				canvas.drawBitmap(frame, null, dst, paint);
				return;
			}
		}
		if (text.length() > 0) {
			// Text starts at x 10 with its baseline at half the height.
			canvas.drawText(text, 10, getHeight() / 2f, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps dst in step with the size even when setResetFlag is never called.
		dst.set(0, 0, w, h);
	}
}
