/*
 * The engine's native methods do nothing here except append a Call to the shared calls list. Calls
 * collect across runs until reset clears them, and last searches that list from newest to oldest.
 */
package com.next.stub;

import com.next.netcraft.NCNativeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native engine: each native method of NCNativeActivity records its call and
 * arguments here, so that a run can read what reached the engine.
 */
@Implements(NCNativeActivity.class)
public class ShadowNCNativeActivity extends ShadowNativeActivity {

	/** One call that reached the engine. */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			// Arrays.deepToString returns a bracketed list, and the substring drops the brackets.
			// For example, onScreenOff with 1 gives "onScreenOff(1)", and closeNetCraft with no
			// arguments turns "[]" into "closeNetCraft()".
			String list = Arrays.deepToString(args);
			return name + "(" + list.substring(1, list.length() - 1) + ")";
		}
	}

	public static final List<Call> calls = new CopyOnWriteArrayList<>();

	/** The arguments of the latest call of that name, or null when there was none. */
	public static Object[] last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).name.equals(name)) {
				return calls.get(i).args;
			}
		}
		return null;
	}

	public static void reset() {
		calls.clear();
	}

	private static void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	@Implementation
	protected static void putInputResult(String aInput) {
		record("putInputResult", aInput);
	}

	@Implementation
	protected static void setInputAction(String aAction) {
		record("setInputAction", aAction);
	}

	@Implementation
	protected static void onRechargeFinish(boolean rechargeSucc, String errorMsg, String orderId, String purchaseData, String signature) {
		record("onRechargeFinish", rechargeSucc, errorMsg, orderId, purchaseData, signature);
	}

	@Implementation
	protected static void closeNetCraft() {
		record("closeNetCraft");
	}

	@Implementation
	protected static void setIsAgreeUserAgreement(boolean result) {
		record("setIsAgreeUserAgreement", result);
	}

	@Implementation
	protected static void putMultlineEditetResult(String aInput) {
		record("putMultlineEditetResult", aInput);
	}

	@Implementation
	protected static void saveDeviceInfo(String uuid, String machineModel, String macVersion) {
		record("saveDeviceInfo", uuid, machineModel, macVersion);
	}

	@Implementation
	protected static void onScreenOff(int aScreenOff) {
		record("onScreenOff", aScreenOff);
	}

	@Implementation
	protected static void setOtherLoginParams(String aLoginCode, String aAccount, String sessionToken) {
		record("setOtherLoginParams", aLoginCode, aAccount, sessionToken);
	}

	@Implementation
	protected static void playAudioFinish(String filePath) {
		record("playAudioFinish", filePath);
	}

	@Implementation
	protected static void onCheckGoogleService(boolean result) {
		record("onCheckGoogleService", result);
	}

	@Implementation
	protected static void updateRecordInfo(int aQuantize, int aSecondCounted) {
		record("updateRecordInfo", aQuantize, aSecondCounted);
	}

	@Implementation
	protected static void saveSoftKeyboardHeight(int aKeyboardHeight) {
		record("saveSoftKeyboardHeight", aKeyboardHeight);
	}

	@Implementation
	protected static void endPlayHelpMedia(boolean isSdkPayType) {
		record("endPlayHelpMedia", isSdkPayType);
	}
}
