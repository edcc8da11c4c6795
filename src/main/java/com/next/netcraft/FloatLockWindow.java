/*
 * A singleton overlay text window shows native heap size and allocated size, refreshed every 300
 * ms while shown. show adds the TextView to the WindowManager and starts a handler loop on the
 * main looper. dissmiss clears the flag, drops the pending tick and removes the view. The
 * isShowing flag is shared by show, dissmiss and the handler, and it is what stops the loop from
 * rescheduling.
 */
package com.next.netcraft;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class FloatLockWindow {

	private static FloatLockWindow sFloatLockWindow;
	private TextView mContentView;
	private WindowManager.LayoutParams mWindowManagerParams = new WindowManager.LayoutParams();
	private WindowManager mWindowManager = (WindowManager) YWorldApplicationLike.getDefaultApplication()
			.getSystemService(android.content.Context.WINDOW_SERVICE);
	private MemoryUpdateHandler mMemoryUpdateHandler;
	private boolean isShowing;
	private WindowManager.LayoutParams mWindowParams;

	/**
	 * The instance is created on the first call and the same one is returned after that.
	 */
	public static FloatLockWindow getInstance() {
		if (sFloatLockWindow == null) {

			sFloatLockWindow = new FloatLockWindow();
		}
		return sFloatLockWindow;
	}

	public FloatLockWindow() {
		mWindowParams = mWindowManagerParams;
		// This is a system-alert overlay. NOT_FOCUSABLE lets key input go to the windows below,
		// and NOT_TOUCH_MODAL lets touches outside the text pass through.
		mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.verticalMargin = 10.0f;
		mContentView = new TextView(YWorldApplicationLike.getDefaultApplication());
		mContentView.setTextColor(Color.parseColor("#FFFFFF"));
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mMemoryUpdateHandler = new MemoryUpdateHandler();
	}

	public void show() {
		// The guard keeps the same view from being added twice, which WindowManager rejects, and
		// keeps a second loop from starting.
		if (!isShowing) {
			mWindowManager.addView(mContentView, mWindowParams);
			isShowing = true;
			mMemoryUpdateHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The flag is cleared and the pending tick dropped before removeView, so the loop stops even
	 * when removeView throws, for example when the window was never shown.
	 */
	public void dissmiss() {
		try
		{
			isShowing = false;
			mMemoryUpdateHandler.removeMessages(0);
			mWindowManager.removeView(mContentView);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public class MemoryUpdateHandler extends Handler {

		public MemoryUpdateHandler() {
			super(YWorldApplicationLike.getDefaultApplication().getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick reschedules itself only while shown, and dissmiss drops the pending tick,
			// so a show right after it starts a single loop.
			if (isShowing) {
				StringBuffer stringBuffer = new StringBuffer();
				// Util.parse turns each byte count into a label, giving text such as
				// "A:12.5MB,U:8.25MB". Each tick also prints the text to standard output.
				stringBuffer.append(Util.parse("A", Util.getNativeHeapSize()));
				stringBuffer.append(",");
				stringBuffer.append(Util.parse("U", Util
						.getNativeHeapAllocatedSize()));
				mContentView.setText(stringBuffer.toString());
				System.out.println(stringBuffer.toString());
				mMemoryUpdateHandler.sendEmptyMessageDelayed(0, 300L);
			}

		}
	}
}
