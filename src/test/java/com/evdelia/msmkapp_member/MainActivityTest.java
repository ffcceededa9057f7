/*
 * Checks the launcher entry and the state the main screen keeps on start. The first test confirms
 * the manifest's launch intent resolves to MainActivity and that setup shows the home fragment
 * with its three tab labels. The second test seeds coordinates in the application's static fields
 * and points the stubs.dir system property at an empty temporary directory while the screen
 * starts. It then restores the property and checks that the coordinates are unchanged.
 */
package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdelia.msmkapp_member.activity.MainActivity;
import com.evdelia.msmkapp_member.activity.ZSBStoreApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

/**
 * 主界面：从清单的启动入口打开，显示首页
 */
public class MainActivityTest extends AppTestBase {

	@Test
	public void launcherOpensHomeTab() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evdelia.msmkapp_member");
		// getLaunchIntentForPackage reads the manifest's launcher entry, so comparing class names
		// proves MainActivity is that entry.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isAdded());
		assertNotNull(main.findViewById(R.id.text_tabbar_home));
		assertNotNull(main.findViewById(R.id.text_tabbar_store));
		assertNotNull(main.findViewById(R.id.text_tabbar_mine));
	}

	@Test
	public void failedFixKeepsSavedPosition() throws Exception {
		ZSBStoreApplication.geoLat = 23.1;
		ZSBStoreApplication.geoLng = 113.2;
		// 没有定位设置文件：定位替身回报错误
		String dir = System.getProperty("stubs.dir");
		// The property is put back in finally, so later tests see the original directory even if
		// setup throws.
		System.setProperty("stubs.dir", Files.createTempDirectory("nofix").toString());
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// Idling the main looper runs work posted during setup before the assertions, so any
			// position update has had its chance to write the fields.
			ShadowLooper.idleMainLooper();
		} finally {
			System.setProperty("stubs.dir", dir);
		}
		// A delta of 0 demands the exact values set above, so any overwrite fails the test.
		assertEquals(23.1, ZSBStoreApplication.geoLat, 0);
		assertEquals(113.2, ZSBStoreApplication.geoLng, 0);
	}
}
