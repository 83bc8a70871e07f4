/*
 * Checks the call-centre tab against a shadowed TelephonyManager. The first test presses the
 * emergency button and follows the position-reporting service it starts: a simulated fix reaches
 * the fake service, and the service stops when the tab resumes. The second test switches the
 * reported network operator between lookups and checks which numbers ConfigurationManager returns
 * for known, unknown and absent operators.
 */
package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.bririlor.cr.services.ReportPositionService;
import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;

public class CallCenterTest extends AppTestBase {

	/**
	 * Sets the operator string that the shadow TelephonyManager reports, written as the country
	 * code followed by the network code, so "71299" keeps the country of "71204" but names an
	 * unknown network.
	 */
	private void operator(String mccMnc) {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperator(mccMnc);
	}

	@Test
	public void callDialsTheOperatorsNumberAndReportsPositionsUntilResumed() throws Exception {
		// The operator is set before the tab opens so that the dialled number follows it.
		operator("71204");
		CallCenterActivity calls = (CallCenterActivity) openTab(0);
		String key = PreferencesManager.getAppKey();

		click(calls, "Emergencia");

		// The click both starts a service and starts an activity, and each is read from its own
		// queue on the shadow.
		Intent started = shadowOf(calls).getNextStartedService();
		assertEquals(ReportPositionService.class.getName(), started.getComponent().getClassName());
		Intent call = shadowOf(calls).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call URI is the operator's number, a comma, then the stored phone number.
		assertEquals("tel:22004300," + PHONE, call.getData().toString());

		// A started service is only recorded under Robolectric, so the test builds and creates it
		// from the same intent; create is what makes isRunning true.
		ReportPositionService reporter = Robolectric.buildService(ReportPositionService.class, started).create().get();
		assertTrue(ReportPositionService.isRunning());
		shadowOf(locationManager()).simulateLocation(fix(10.0, -84.2));
		// The fix reaches the fake service asynchronously, so the test waits until this key has a
		// position, stored as "lat,lon".
		waitFor(() -> !service.positionsOf(key).isEmpty());
		assertEquals("10.0,-84.2", service.positionsOf(key).get(0));

		// Resuming the tab, as when the call ends, must stop the reporter; the stop is recorded on
		// the application's shadow.
		calls.onResume();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(ReportPositionService.class.getName(), stopped.getComponent().getClassName());
		// stopService is only recorded, so onDestroy is run by hand, and isRunning turns false
		// there.
		reporter.onDestroy();
		assertFalse(ReportPositionService.isRunning());
	}

	@Test
	public void numbersFollowTheOperatorWithTheDefaultsAsFallBack() {
		// The instance is fetched once, yet each getter follows the operator that is current at
		// the call, so the lookups are not cached at getInstance.
		ConfigurationManager config = ConfigurationManager.getInstance();
		operator("71204");
		assertEquals("22004100", config.getPhoneNumberService());
		assertEquals("22004200", config.getPhoneNumberNavigation());
		// an unknown network of a known country: that country's default operator
		operator("71299");
		assertEquals("22001200", config.getPhoneNumberNavigation());
		// an unknown country: the default country and its default operator
		operator("310260");
		assertEquals("22001400", config.getPhoneNumberSignUp());
		// no network at all
		operator("");
		// An empty operator falls back to the defaults, including the country code "506".
		assertEquals("1100", config.getPhoneNumberSMSReport());
		assertEquals("506", config.getCountryCode());
	}
}
