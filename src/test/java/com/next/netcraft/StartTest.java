/*
 * Starts the app the way the launcher would and prints what it saw. It checks the manifest's
 * application class, resolves the launcher intent to its activity class by name, and runs that
 * activity through setup before idling. Then it checks that the activity is resumed, what its
 * first window view is and which services started. BASE_URL is pointed at localhost port 9 first,
 * so requests made during start stay on the local machine.
 */
package com.next.netcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.melvator.common.AppConfig;
import com.next.stub.ShadowNCNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the program as Android does: the manifest's application, then the activity that the
 * launcher intent resolves to, created, resumed, paused and destroyed. Prints what reached the
 * engine. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsFromTheLauncher() throws Exception {
		AppConfig.BASE_URL = "http://127.0.0.1:9/";
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof NetCraftApplication);
		// The application must be the same object that YWorldApplicationLike hands out as its
		// default.
		assertSame(app, YWorldApplicationLike.getDefaultApplication());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity", launch);
		// The class comes from the resolved component, so a change of launcher activity in the
		// manifest is followed; the cast below then requires it to be an NCNativeActivity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		NCNativeActivity activity = (NCNativeActivity) controller.get();
		assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
		System.out.println(main.getName() + " created and resumed, channel " + activity.getAndroidChannel());

		// The flash page is taken to be the first view added to the window manager and is
		// recognised by its loading image.
		View flash = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews().get(0);
		assertNotNull("flash page not attached", flash.findViewById(R.id.loading_image));
		System.out.println("Flash page attached: " + flash.getWindowToken());
		List<String> services = new ArrayList<>();
		// Drains every service start queued on the application; YWorldService must be among them.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			services.add(started.getComponent().getClassName());
		}
		System.out.println("Services started: " + services);
		assertTrue(services.contains(YWorldService.class.getName()));

		// Pause, stop and destroy are run in order, so the printed calls include those made during
		// teardown.
		controller.pause().stop().destroy();
		System.out.println("Calls the engine received: " + ShadowNCNativeActivity.calls);
	}
}
