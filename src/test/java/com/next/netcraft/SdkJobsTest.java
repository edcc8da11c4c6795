/*
 * Checks how the activity's share, push-token and analytics entry points reach the SDK classes,
 * whose calls are read from static lists such as HiidoSDK.reports and MobclickAgent.events. Setup
 * builds and resumes the activity and drains the main looper, so work posted during start is done
 * before a test acts. Each test clears the lists it checks before acting, so setup's calls are not
 * compared.
 */
package com.next.netcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The QQ share, the push token and the analytics calls, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	/**
	 * Kept so that a test can move the same activity on to pause.
	 */
	private ActivityController<NCNativeActivity> controller;
	private NCNativeActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(NCNativeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.get();
	}

	/** Shares, lets the QQ app answer with resultCode, and returns the toast that followed. */
	private String shareAnswered(int resultCode) {
		// Share type 1 is expected to come back as the cflag extra on the intent started under
		// request code 10103.
		activity.ShareRecruitCode("Join me", "code 42", "http://share.example/42", "http://share.example/42.png", "", 1);
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10103, share.requestCode);
		assertEquals("code 42", share.intent.getStringExtra("summary"));
		assertEquals(1, share.intent.getIntExtra("cflag", 0));
		// Replays the reply with an empty data intent; the toast is read afterwards from whatever
		// the result handler showed.
		shadowOf(activity).receiveResult(share.intent, resultCode, new Intent());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void qqShareOutcomesComeBackThroughOnActivityResult() {
		HiidoSDK.reports.clear();
		// Only the successful share adds the share_QZone report; cancel and other codes each show
		// their own toast and add none.
		assertEquals("分享成功！", shareAnswered(Activity.RESULT_OK));
		assertTrue(HiidoSDK.reports.contains("[0, share_QZone]"));

		HiidoSDK.reports.clear();
		assertEquals("分享取消！", shareAnswered(Activity.RESULT_CANCELED));
		assertEquals("分享失败！", shareAnswered(Activity.RESULT_FIRST_USER));
		assertFalse(HiidoSDK.reports.contains("[0, share_QZone]"));
	}

	@Test
	public void pushTokenIsMadeOnceForTheInstall() {
		// The token must not be empty, and a second activity built afterwards must read back the
		// same value, so it is expected to be kept for the install rather than made per activity.
		String token = activity.getUmengDevtToken();
		assertFalse(token.isEmpty());
		NCNativeActivity again = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(token, again.getUmengDevtToken());
	}

	@Test
	public void analyticsCallsReachTheSdks() {
		// Cleared first, so that only the calls below and the pause are compared, in their order.
		MobclickAgent.events.clear();
		UMGameAgent.events.clear();
		HiidoSDK.reports.clear();
		activity.umengEventTimes("open_shop");
		activity.onEvent("click_buy");
		NCNativeActivity.reportEvent("rank");
		activity.umeng_pay(6, 60, 1);
		activity.umeng_pay(6, "sword", 1, 6, 1);
		activity.umeng_buy("sword", 2, 30);
		activity.umeng_use("potion", 1, 5);
		activity.umeng_bonus(10, 3);
		activity.reportError("boom");
		activity.setDebugMode(true);
		activity.HilldoReportCustomContent(1, "level", "5");
		activity.HilldoReportFailure(2, "login", "qq", "500", "timeout", "x=1");
		activity.HilldoReportSuccess(3, "login", "qq", 120, "x=2");
		activity.ReportLogin(4);
		activity.ReportReg("acc", "udb", "phone");
		// Pausing adds the closing onPause entries to all three lists.
		controller.pause();

		assertEquals(Arrays.asList("onEvent(open_shop)", "onEvent(click_buy)", "onEvent(rank)", "onPause"),
				MobclickAgent.events);
		assertEquals(Arrays.asList("pay(6.0, 60.0, 1)", "pay(6.0, sword, 1, 6.0, 1)", "buy(sword, 2, 30.0)",
				"use(potion, 1, 5.0)", "bonus(10.0, 3)", "reportError(boom)", "setDebugMode(true)", "onPause"),
				UMGameAgent.events);
		// ReportReg's three arguments are expected with a fourth null entry after them in its
		// report.
		assertEquals(Arrays.asList("[1, level, 5]", "[2, login, qq, 500, timeout, x=1]", "[3, login, qq, 120, x=2]",
				"[4]", "[acc, udb, phone, null]", "[pause, NCNativeActivity, REPORT_ON_FUTURE_RESUME]"),
				HiidoSDK.reports);
	}
}
