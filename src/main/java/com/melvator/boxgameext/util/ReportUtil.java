/*
 * Builds analytics query strings for startup, heartbeat, custom event and end-of-session events
 * and sends each as an asynchronous GET. Every query starts from buildBaseUrl's shared fields and
 * adds an event id, with a duration added for heartbeat and endup.
 */
package com.melvator.boxgameext.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportUtil {
	/**
	 * Lets up to three reports run at once on Honeycomb and later.
	 */
	private static Executor executor = Executors.newFixedThreadPool(3);
	private static void sendReport(final String query) {
		Log.i("ReportUtil", query);
		final String url = "http://stats.example/data.do?" + URLEncoder.encode(query);
		// executeOnExecutor exists from Honeycomb on; older versions fall back to AsyncTask's
		// default execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ReportTask().executeOnExecutor(executor, url);
		} else {
			new ReportTask().execute(url);
		}
	}

	public static void reportStartup(String gameid, String sessionId, String deviceId,
									 String userId, String gse, String rso) {

		String query = buildBaseUrl(gameid, sessionId, deviceId, userId, gse, rso)
				+ "&eid=startup";
		sendReport(query);
	}

	public static void reportHeartbeat(String gameid, String sessionId, String deviceId,
									   String userId, String gse, String rso, long duration) {
		StringBuilder sb = new StringBuilder();
		sb.append(buildBaseUrl(gameid,sessionId,deviceId,userId,gse,rso));
		sb.append("&eid=heartbeat").append("&dur=").append(duration);

		sendReport(sb.toString());
	}

	public static void reportEvent(String eid, String desc, String gameid, String sessionId, String deviceId,
								   String userId, String gse, String rso) {
		StringBuilder sb = new StringBuilder();
		sb.append(buildBaseUrl(gameid, sessionId, deviceId, userId, gse, rso));
		sb.append("&eid=").append(eid);
		// A null or empty desc leaves out eid_desc entirely.
		if (!TextUtils.isEmpty(desc)) {
			sb.append("&eid_desc=").append(desc);
		}
		sendReport(sb.toString());
	}

	/**
	 * 上报数据共用的部分
	 */
	private static String buildBaseUrl(String gameid, String sessionId, String deviceId,
									   String userId, String gse, String rso) {
		// Holds the fields every report shares, in a fixed order starting with "act=/event".
		StringBuilder sb = new StringBuilder();
		sb.append("act=/event");
		sb.append("&dty=gas").append("&session_type=game").append("&pro=").append("mcbox_lygame")
				.append("&session_id=").append(sessionId)
				.append("&mid=").append(deviceId);
		// A null or empty userId leaves out uid, while session_id, mid and game are always
		// appended, even when null.
		if (!TextUtils.isEmpty(userId)) {
			sb.append("&uid=").append(userId);
		}
		sb.append("&game=").append(gameid);

		// gse and rso always appear: empty values default, e.g. a null gse yields "&gse=s1" and a
		// null rso yields "&rso=from_desktop".
		if (TextUtils.isEmpty(gse)) {
			gse = "s1";
		}
		sb.append("&gse=").append(gse);

		if (TextUtils.isEmpty(rso)) {
			rso = "from_desktop";
		}
		sb.append("&rso=").append(rso);

		return sb.toString();
	}

	public static void reportEndup(String gameid, String sessionId, String deviceId,
								   String userId, String gse, String rso, long duration) {

		StringBuilder sb = new StringBuilder();
		sb.append(buildBaseUrl(gameid, sessionId, deviceId, userId, gse, rso));
		sb.append("&eid=endup").append("&dur=").append(duration);
		sendReport(sb.toString());
	}
}
