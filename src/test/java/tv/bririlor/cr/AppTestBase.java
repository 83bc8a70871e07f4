package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tv.bririlor.cr.stubs.WebServiceStub;
import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.RegistryData;
import tv.bririlor.cr.utilities.WebServiceConnection;

/**
 * Runs each test with the web-service stand-in on the configured port, the menu's real tabs,
 * location granted and the app's singletons and static screen state new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealActivityGroup.class,
		RealTabShadows.RealParentActivity.class, RealTabShadows.RealTabHost.class,
		RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class })
public abstract class AppTestBase {
	protected static final String PHONE = "88881234";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected WebServiceStub service;
	protected File points;

	@Before
	public void startService() throws Exception {
		points = folder.newFile("puntos.txt");
		service = WebServiceStub.start(WebServiceStub.DEFAULT_PORT, points);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ReflectionHelpers.setStaticField(RegistryData.class, "registryData", null);
		ReflectionHelpers.setStaticField(MapaActivity.class, "isHibridMapType", false);
		ReflectionHelpers.setStaticField(MapaActivity.class, "centerMap", false);
		ReflectionHelpers.setStaticField(MenuActivity.class, "reportServiceIntent", null);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Asserts that from started the class expected, and builds it from the intent sent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return started(from, expected).get();
	}

	/** As follow, with the controller that drives the rest of its life. */
	protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** Idles the main looper until the condition holds, or ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs PHONE up for the promotion at the stand-in: the code it sent by SMS. */
	protected String signUp() {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (String[] field : new String[][] { { "firstName", "Ana" }, { "lastName", "Mora" },
				{ "secondLastName", "Solís" }, { "mobileNumber", PHONE }, { "emailAddress", "ana@correo.cr" },
				{ "mobileCountryCode", "506" } }) {
			form.add(new BasicNameValuePair(field[0], field[1]));
		}
		WebServiceConnection.getServiceResponse(ConfigurationManager.getInstance().getServiceURLRegistryPromo(), form);
		return service.codeFor(PHONE);
	}

	/** Signs PHONE up for the promotion at the stand-in and activates it: the app key. */
	protected String activatedKey() {
		String code = signUp();
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("countryCode", "506"));
		form.add(new BasicNameValuePair("phoneNumber", PHONE));
		form.add(new BasicNameValuePair("validationCode", code));
		JSONObject answer = WebServiceConnection.getServiceResponse(ConfigurationManager.getInstance().getServiceURLActivation(), form);
		return answer.optString("activationCode");
	}

	/** An active user, as ActivationActivity leaves one. */
	protected void activate() {
		PreferencesManager.setAppKey(activatedKey());
		PreferencesManager.setPhoneNumber(PHONE);
		PreferencesManager.setActive();
	}

	/** The app started as the phone's launcher starts it. */
	protected static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** An active user's menu, from the app's start, showing tab index. */
	protected Activity openTab(int index) {
		if (!PreferencesManager.isActive()) {
			activate();
		}
		MenuActivity menu = follow(launch(), MenuActivity.class);
		shadowOf((Activity) menu).getNextStartedService();
		menu.getTabHost().setCurrentTab(index);
		return menu.getCurrentActivity();
	}

	/** The field that shows hint while empty. */
	protected static EditText field(Activity activity, String hint) {
		View found = find(activity.getWindow().getDecorView(), hint);
		assertNotNull("no field " + hint, found);
		return (EditText) found;
	}

	/** Clicks the button that shows text, as the user does. */
	protected static void click(Activity activity, String text) {
		View button = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, button);
		button.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
				|| view instanceof EditText && text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	protected static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Every text shown under a view, in order. */
	protected static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
