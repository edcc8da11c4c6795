/*
 * Drives the activity's Google Play recharge calls as the engine would, and reads the callbacks
 * recorded by ShadowNCNativeActivity. StartRecharge opens the store screen for a result under
 * request code 999, and storeAnswers plays that screen's reply back into the activity, which then
 * reports onRechargeFinish. Each test clears the recorded calls and builds a fresh activity, whose
 * setup is expected to send onCheckGoogleService with true.
 */
package com.next.netcraft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.next.netcraft.util.google_play_util.IabHelper;
import com.next.stub.ShadowNCNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google Play recharge as the engine drives it: StartRecharge, the store's answer, CheckGoogleInventory. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private NCNativeActivity activity;

	@Before
	public void start() {
		ShadowNCNativeActivity.reset();
		activity = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
	}

	/** The store that StartRecharge opened answers with resultCode. */
	private void storeAnswers(int resultCode) {
		// Takes the oldest screen started for a result off the shadow's queue and requires that it
		// is the store's request.
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(999, store.requestCode);
		shadowOf(activity).receiveResult(store.intent, resultCode, new Intent());
	}

	@Test
	public void unpaidRechargeFailsAndASecondWhileOneRunsIsRefused() {
		assertArrayEquals(new Object[] {true}, ShadowNCNativeActivity.last("onCheckGoogleService"));

		// The second request comes while the first store screen is still open and must be refused
		// at once with five fields, the busy message second.
		activity.StartRecharge("coins_60", "order-1");
		activity.StartRecharge("coins_60", "order-2");
		assertArrayEquals(new Object[] {false, "Another async operation in progress", "", "", ""},
				ShadowNCNativeActivity.last("onRechargeFinish"));

		// RESULT_OK with an empty data intent is not a purchase, so the finish reports false with
		// the payment-not-completed message and an empty third field.
		storeAnswers(Activity.RESULT_OK);
		Object[] finish = ShadowNCNativeActivity.last("onRechargeFinish");
		assertEquals(false, finish[0]);
		assertEquals("Payment not completed.", finish[1]);
		assertEquals("", finish[2]);
	}

	@Test
	public void paidRechargeSucceedsAndStaysOwned() {
		// After IabHelper.paid is given gems_300, the store's reply must lead to success, with the
		// order id carried as developerPayload in the purchase JSON at index 3.
		IabHelper.paid("gems_300");
		activity.StartRecharge("gems_300", "order-3");
		storeAnswers(Activity.RESULT_OK);
		Object[] paid = ShadowNCNativeActivity.last("onRechargeFinish");
		assertEquals(true, paid[0]);
		assertTrue((String) paid[3], ((String) paid[3]).contains("\"developerPayload\":\"order-3\""));

		// The purchase is owned until the server finishes it: the inventory check reports it,
		// and a new recharge of the same goods reports it again instead of buying twice.
		ShadowNCNativeActivity.reset();
		activity.CheckGoogleInventory();
		assertArrayEquals(paid, ShadowNCNativeActivity.last("onRechargeFinish"));

		ShadowNCNativeActivity.reset();
		activity.StartRecharge("gems_300", "order-4");
		// Drains every screen the second recharge started; none may use the store's code 999, so
		// the owned purchase must come back without a second buy.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			assertNotEquals("store opened again", 999, started.requestCode);
		}
		assertArrayEquals(paid, ShadowNCNativeActivity.last("onRechargeFinish"));
	}
}
