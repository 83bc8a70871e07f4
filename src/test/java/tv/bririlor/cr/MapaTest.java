/*
 * Exercises the map tab with a shadowed LocationManager, reaching MapaActivity's static
 * mapFragment field by reflection. Most tests start from openWithFix, which plants a last known
 * GPS location and waits for the address. They then press the pin, centre, map-type and position
 * buttons and read the map state, the button icons, the sent SMS and the toasts. Two tests swap or
 * clear the static fragment to cover a map restored after the process died and a map that only
 * becomes usable at resume. The last test covers the case with no fix at all.
 */
package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.bririlor.cr.utilities.PreferencesManager;

public class MapaTest extends AppTestBase {

	/**
	 * Reads the map through the static field, so it follows whatever fragment the activity holds
	 * at the time, including one set by reflection.
	 */
	private static GoogleMap map() {
		return ReflectionHelpers.<SupportMapFragment>getStaticField(MapaActivity.class, "mapFragment").getMap();
	}

	/**
	 * Icons are compared by the resource id the shadow says the button's drawable was created
	 * from.
	 */
	private static int icon(MapaActivity mapa, int id) {
		return shadowOf(((ImageButton) mapa.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private MapaActivity openWithFix() throws Exception {
		// The fix is planted before the tab opens so that the activity finds it at start.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(9.9986, -84.1165));
		MapaActivity mapa = (MapaActivity) openTab(1);
		TextView address = (TextView) mapa.findViewById(R.id.map_text_address);
		// The address arrives asynchronously from the fake service's reverse lookup, so the helper
		// waits for the place name before returning.
		waitFor(() -> address.getText().toString().contains("Heredia"));
		return mapa;
	}

	@Test
	public void mapFollowsTheDeviceAndShowsItsAddress() throws Exception {
		MapaActivity mapa = openWithFix();

		assertEquals("0.0 km de Heredia", ((TextView) mapa.findViewById(R.id.map_text_address)).getText().toString());
		assertEquals(String.format(mapa.getString(R.string.map_coords_format), 9.9986, -84.1165),
				((TextView) mapa.findViewById(R.id.map_text_coords)).getText().toString());
		// The reverse lookup sends the app key as its activationCode field.
		assertEquals(PreferencesManager.getAppKey(), service.lastForm("reverseLoc").get("activationCode").get(0));
	}

	@Test
	public void pinIsKeptAndShownOnTheNextOpen() throws Exception {
		MapaActivity mapa = openWithFix();
		mapa.findViewById(R.id.map_btn_marcar).performClick();
		assertEquals(1, map().getMarkers().size());

		// Reopening the tab must show the same pin again, so the pin outlives the activity; the
		// longitude is compared within 1e-4.
		openTab(1);
		assertEquals(1, map().getMarkers().size());
		assertEquals(-84.1165, map().getMarkers().get(0).getPosition().longitude, 1e-4);
	}

	@Test
	public void centreAndMapTypeToggleWithTheirIcons() throws Exception {
		MapaActivity mapa = openWithFix();
		// The map opens at zoom 6. The first press of centre zooms to 18 on the fix and shows the
		// embossed icon; the second press only restores the plain icon.
		assertEquals(6f, map().getCamera().zoom, 0f);

		mapa.findViewById(R.id.map_btn_centrar).performClick();
		assertEquals(R.drawable.centrar_emboss, icon(mapa, R.id.map_btn_centrar));
		assertEquals(18f, map().getCamera().zoom, 0f);
		assertEquals(9.9986, map().getCamera().target.latitude, 1e-9);
		mapa.findViewById(R.id.map_btn_centrar).performClick();
		assertEquals(R.drawable.centrar, icon(mapa, R.id.map_btn_centrar));

		// Each press of the type button flips between hybrid and normal, and the icon shows the
		// type that the next press gives: "standard" while hybrid, "hibrid" while normal.
		mapa.findViewById(R.id.map_btn_tipo).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
		assertEquals(R.drawable.standard, icon(mapa, R.id.map_btn_tipo));
		mapa.findViewById(R.id.map_btn_tipo).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
		assertEquals(R.drawable.hibrid, icon(mapa, R.id.map_btn_tipo));
	}

	@Test
	public void positionPanelSendsTheSmsAndComesBackToTheTools() throws Exception {
		MapaActivity mapa = openWithFix();
		// The position button hides the tool buttons and shows the coordinates panel.
		mapa.findViewById(R.id.map_btn_donde).performClick();
		assertEquals(View.GONE, mapa.findViewById(R.id.map_buttons).getVisibility());
		assertEquals(View.VISIBLE, mapa.findViewById(R.id.map_coords).getVisibility());

		click(mapa, "Enviar SMS");
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1100", sms.getDestinationAddress());
		// The SMS goes to "1100", the same report number checked in CallCenterTest, and carries
		// lon before lat with six decimals each, then the app key.
		assertEquals("BRIRILOR UBICACION lon:-84.116500 lat:9.998600 clave:" + PreferencesManager.getAppKey(), sms.getText());
		assertEquals("Mensaje enviado.", ShadowToast.getTextOfLatestToast());

		click(mapa, "Volver");
		assertEquals(View.VISIBLE, mapa.findViewById(R.id.map_buttons).getVisibility());
		assertEquals(View.GONE, mapa.findViewById(R.id.map_coords).getVisibility());
	}

	@Test
	public void afterTheProcessWasKilledTheRestoredMapIsUsed() {
		Bundle saved = new Bundle();
		// The first activity saves its state, then clearing the static field mimics a killed
		// process in which statics are lost.
		Robolectric.buildActivity(MapaActivity.class).setup().saveInstanceState(saved);
		ReflectionHelpers.setStaticField(MapaActivity.class, "mapFragment", null);

		MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class).setup(saved).get();
		// The recreated activity must adopt the fragment that the fragment manager restored, not
		// make a second one, and must set up its map at zoom 6.
		assertSame(mapa.getSupportFragmentManager().findFragmentById(R.id.map),
				ReflectionHelpers.getStaticField(MapaActivity.class, "mapFragment"));
		assertEquals(6f, map().getCamera().zoom, 0f);
	}

	@Test
	public void aMapNotReadyAtStartIsSetUpOnResume() {
		ActivityController<MapaActivity> controller = Robolectric.buildActivity(MapaActivity.class).create();
		SupportMapFragment fragment = ReflectionHelpers.getStaticField(MapaActivity.class, "mapFragment");
		// a fragment without its view yet has no map
		ReflectionHelpers.setStaticField(MapaActivity.class, "mapFragment", SupportMapFragment.newInstance());
		controller.start();

		// With the real fragment back before resume, resume is the step that must set up the map.
		ReflectionHelpers.setStaticField(MapaActivity.class, "mapFragment", fragment);
		controller.resume();
		assertEquals(6f, map().getCamera().zoom, 0f);
	}

	@Test
	public void withoutAFixNothingIsPinnedAndTheSmsFails() throws Exception {
		// No fix is planted here, so the address keeps its loading text and the map has no own
		// location.
		MapaActivity mapa = (MapaActivity) openTab(1);
		assertNull(map().getMyLocation());
		assertEquals(mapa.getString(R.string.map_loading), ((TextView) mapa.findViewById(R.id.map_text_address)).getText().toString());

		mapa.findViewById(R.id.map_btn_marcar).performClick();
		assertTrue(map().getMarkers().isEmpty());
		mapa.findViewById(R.id.map_btn_centrar).performClick();
		assertEquals(R.drawable.centrar, icon(mapa, R.id.map_btn_centrar));

		// Called directly with null; without a fix it shows the failure toast and no SMS is
		// recorded.
		mapa.sendReportSMS(null);
		assertEquals("No se pudo enviar mensaje.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
