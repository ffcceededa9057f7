package com.evdelia.msmkapp_member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdelia.msmkapp_member.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 主界面：从清单的启动入口打开，显示首页
 */
public class MainActivityTest extends AppTestBase {

	@Test
	public void launcherOpensHomeTab() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evdelia.msmkapp_member");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isAdded());
		assertNotNull(main.findViewById(R.id.text_tabbar_home));
		assertNotNull(main.findViewById(R.id.text_tabbar_store));
		assertNotNull(main.findViewById(R.id.text_tabbar_mine));
	}
}
