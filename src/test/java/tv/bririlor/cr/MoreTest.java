/*
 * Covers the More tab and the saved-locations screen that it opens. One test follows the tab's
 * three entries to their intents. The others load the saved points through an AsyncTask whose
 * executor can be paused, and check the rows that appear, the Waze or market intent that a row
 * starts, and the invitation shown when there are no points or no service.
 */
package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MoreTest extends AppTestBase {

	@Test
	public void moreTabOpensLocationsWebSiteAndRegistration() {
		MoreActivity more = (MoreActivity) openTab(3);

		click(more, "Mis ubicaciones");
		assertEquals(MyLocationsActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		click(more, "Página web");
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost:18080/", web.getDataString());

		click(more, "Registro");
		assertEquals(RegisterHomeActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myLocationsListsTheSavedPointsAndNavigatesWithWaze() throws Exception {
		// Rows are pipe-separated as phone|title|lat|lon after a '#' header. Only rows for the
		// stored phone are shown, so the "70001111" row must be left out.
		Files.write(points.toPath(), ("# celular|título|latitud|longitud\n" + PHONE + "|Casa|9.935|-84.079\n"
				+ "70001111|Ajeno|1|2\n").getBytes("UTF-8"));
		MoreActivity more = (MoreActivity) openTab(3);
		click(more, "Mis ubicaciones");
		// Holding the background work lets the test see the loading text before any points arrive.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MyLocationsActivity locations = follow(more, MyLocationsActivity.class);
		// the screen shows while the points are fetched
		LinearLayout container = (LinearLayout) locations.findViewById(R.id.points_container);
		assertEquals("Cargando ...\n", texts(container));
		// runAll does the fetch, then idling the main looper delivers the result to the UI.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		// After loading, the list replaces the loading text as the container's first child, and
		// holds one row.
		LinearLayout list = (LinearLayout) container.getChildAt(0);
		assertEquals(1, list.getChildCount());
		assertEquals("Casa\n9.935, -84.079\n", texts(list));

		// Waze missing: the market page
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
		list.getChildAt(0).performClick();
		assertEquals("market://details?id=com.waze", shadowOf(locations).getNextStartedActivity().getDataString());

		// Waze there
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		list.getChildAt(0).performClick();
		assertEquals("waze://?ll=9.935,-84.079&navigate=yes", shadowOf(locations).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutPointsOrServiceTheInvitationShows() throws Exception {
		MoreActivity more = (MoreActivity) openTab(3);
		click(more, "Mis ubicaciones");
		MyLocationsActivity locations = follow(more, MyLocationsActivity.class);
		View container = locations.findViewById(R.id.points_container);
		// With no rows for this phone the screen shows the invitation; the assertion after the
		// wait gives a clear failure if it never appears.
		waitFor(() -> texts(container).startsWith("Lo invitamos"));
		assertTrue(texts(container).startsWith("Lo invitamos"));

		// no answer from the service
		service.stop();
		click(more, "Mis ubicaciones");
		View noAnswer = follow(more, MyLocationsActivity.class).findViewById(R.id.points_container);
		waitFor(() -> texts(noAnswer).startsWith("Lo invitamos"));
		assertTrue(texts(noAnswer).startsWith("Lo invitamos"));
	}
}
