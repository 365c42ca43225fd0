// Stand-in for DisplayManagerView of the vendor display library (com.microembed.displaymodule),
// whose native renderer is not available. A plain View: each YUV420 (I420) frame handed to its
// current display is turned into a bitmap and drawn scaled over the whole view.
package com.microembed.displaymodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DisplayManagerView extends View {
	private final Display display = new Display();

	public DisplayManagerView(Context context) {
		super(context);
	}

	public DisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// This stand-in has one pane that always fills the view, which is what the app asks for (one
	// display, exclusive), so the three pane settings change nothing.
	public void setLayout(int layout) {
	}

	public void setDisplayNum(int num) {
	}

	public void setExclusive(boolean exclusive) {
	}

	public Display currentDisplay() {
		return display;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap frame = display.frame;
		if (frame != null) {
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	public class Display {
		private volatile Bitmap frame;

		// Called from the decoding thread; the view is redrawn on the UI thread.
		public void displayVideo(byte[] yuv, int width, int height, int type) {
			int[] argb = new int[width * height];
			int uStart = width * height;
			int vStart = uStart + uStart / 4;
			for (int j = 0; j < height; j++) {
				for (int i = 0; i < width; i++) {
					int c = (yuv[j * width + i] & 0xff) - 16;
					int uv = (j / 2) * (width / 2) + i / 2;
					int d = (yuv[uStart + uv] & 0xff) - 128;
					int e = (yuv[vStart + uv] & 0xff) - 128;
					// BT.601 video range to RGB
					int r = clamp((298 * c + 409 * e + 128) >> 8);
					int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
					int b = clamp((298 * c + 516 * d + 128) >> 8);
					argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
			postInvalidate();
		}

		public void clear() {
			frame = null;
			postInvalidate();
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
