/*
 * Runs PayActivity with an order intent, waits for it to finish, and checks the result code and
 * the msg extra it set. assertPayResult builds the activity, then polls up to 250 times at 20 ms,
 * 5 s in all. It idles the main looper on each pass, so results posted back from other threads are
 * handled.
 */
package com.next.netcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PayActivity's ways: each ends the screen with RESULT_OK and an empty "msg", or RESULT_CANCELED
 * and the reason.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	private static void assertPayResult(Intent order, int resultCode, String msg) throws InterruptedException {
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, order).setup().get();
		for (int i = 0; i < 250 && !pay.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the 5 s ran out before the screen finished.
		assertTrue(pay.isFinishing());
		assertEquals(resultCode, shadowOf(pay).getResultCode());
		assertEquals(msg, shadowOf(pay).getResultIntent().getStringExtra("msg"));
	}

	private static Intent order(String way, String url) {
		return new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("way", way).putExtra("url", url);
	}

	@Test
	public void alipayUnpaidFailsAndPaidSucceeds() throws Exception {
		// Order 1 was never passed to PayTask.paid, so the Zfb route must cancel; once order 2 is
		// passed to it, the same route must end with RESULT_OK and an empty msg.
		assertPayResult(order("Zfb", "order_no=1"), Activity.RESULT_CANCELED, "支付失败");
		PayTask.paid("order_no=2");
		assertPayResult(order("Zfb", "order_no=2"), Activity.RESULT_OK, "");
	}

	@Test
	public void weixinWithoutWechatAndNoOrderFail() throws Exception {
		// The Weixin route points at localhost port 9 and is expected to stop at the missing-app
		// check. An intent with no extras at all is expected to fail as an order error.
		assertPayResult(order("Weixin", "http://127.0.0.1:9/pay"), Activity.RESULT_CANCELED, "没有安装微信");
		assertPayResult(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class),
				Activity.RESULT_CANCELED, "订单异常");
	}
}
