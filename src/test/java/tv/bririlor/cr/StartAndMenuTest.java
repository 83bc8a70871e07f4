package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv.bririlor.cr.services.ReportPositionOnLoadService;
import tv.bririlor.cr.utilities.PreferencesManager;

public class StartAndMenuTest extends AppTestBase {

	@Test
	public void startSendsEachUserWhereTheyBelong() {
		MainActivity main = launch();
		follow(main, RegistryPromo1Activity.class);
		assertTrue(main.isFinishing());

		PreferencesManager.setPhoneNumber(PHONE);
		follow(launch(), RegistryPromo6Activity.class);

		PreferencesManager.setActive();
		follow(launch(), MenuActivity.class);
	}

	@Test
	public void menuOpensItsFourTabsAndReportsTheLastKnownPosition() throws Exception {
		activate();
		String key = PreferencesManager.getAppKey();
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(9.93, -84.08));

		ActivityController<MenuActivity> controller = started(launch(), MenuActivity.class);
		MenuActivity menu = controller.get();

		Intent started = shadowOf((android.app.Activity) menu).getNextStartedService();
		assertEquals(ReportPositionOnLoadService.class.getName(), started.getComponent().getClassName());
		ReportPositionOnLoadService onLoad = Robolectric.buildService(ReportPositionOnLoadService.class, started).create().startCommand(0, 1).get();
		waitFor(() -> !service.positionsOf(key).isEmpty());
		assertEquals("9.93,-84.08", service.positionsOf(key).get(0));
		waitFor(() -> shadowOf(onLoad).isStoppedBySelf());
		assertTrue(shadowOf(onLoad).isStoppedBySelf());

		TabHost tabs = menu.getTabHost();
		assertEquals(4, tabs.getTabWidget().getChildCount());
		Class<?>[] expected = { CallCenterActivity.class, MapaActivity.class, AccidentActivity.class, MoreActivity.class };
		for (int i = 0; i < expected.length; i++) {
			tabs.setCurrentTab(i);
			assertEquals(expected[i], menu.getCurrentActivity().getClass());
		}

		// the menu's end stops it
		controller.pause().stop().destroy();
		assertEquals(ReportPositionOnLoadService.class.getName(), shadowOf((android.app.Activity) menu).getNextStoppedService().getComponent().getClassName());
	}
}
