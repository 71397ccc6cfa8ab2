/*
 * Counts down once a second from baseSeconds with a single self-reposting Runnable, and shows the
 * remaining time through DurationFormatter.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oblalio.mmv.comm.util.DurationFormatter;

/**
 * 剩余时间文本：从baseSeconds起每秒减一，到0为止，显示为mm:ss（满一小时为h:mm:ss）
 */
public class ChronometerView extends TextView {

	private long baseSeconds;
	private long seconds;
	private boolean running;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds--;
			updateText();
			// With base 3 the text shows 2, 1 and 0 one second apart, then the chain stops.
			if (seconds > 0) {
				postDelayed(this, 1000);
			} else {
				running = false;
			}
		}
	};

	public ChronometerView(Context context) {
		super(context);
	}

	public ChronometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBaseSeconds(long baseSeconds) {
		this.baseSeconds = baseSeconds;
	}

	public void start() {
		seconds = baseSeconds;
		updateText();
		// Clearing running makes resume schedule even if a countdown was already going.
		running = false;
		resume();
	}

	public void resume() {
		if (!running) {
			running = true;
			// Removing any pending tick first keeps at most one chain running.
			removeCallbacks(tick);
			postDelayed(tick, 1000);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(tick);
	}

	public void reset() {
		seconds = baseSeconds;
		updateText();
	}

	private void updateText() {
		setText(new DurationFormatter(seconds).format());
	}
}
