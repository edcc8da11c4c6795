package com.next.stub;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the device's microphone: the recorder hears a steady level that a run sets.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
	public static int amplitude;

	@Implementation
	protected int getMaxAmplitude() {
		return amplitude;
	}
}
