/*
 * Checks AccidentActivity through its view tree: witness fields added on demand and kept across
 * recreation, the photo counter and camera button, and the mailed report. Photos is a content
 * provider registered under the authority "fotos" that answers path queries the way the media
 * store does. This lets the test see which photo URIs the screen turns into file paths.
 */
package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AccidentTest extends AppTestBase {

	/** The camera's photos: each content URI answers its file in the DATA column. */
	public static class Photos extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { "nube".equals(uri.getLastPathSegment()) ? null : "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Depth-first in layout order, so list indexes follow the form from top to bottom; the tests
	 * rely on that order.
	 */
	private static List<EditText> fields(View view, List<EditText> found) {
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				fields(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static List<EditText> fields(Activity activity) {
		return fields(activity.findViewById(R.id.accident_main), new ArrayList<EditText>());
	}

	private static String counter(Activity activity) {
		// texts ends every TextView with a newline, hence the trim.
		return texts(activity.findViewById(R.id.images_container)).trim();
	}

	@Test
	public void upToThreeWitnessesAndTheirDataSurviveRecreation() {
		ActivityController<AccidentActivity> controller = Robolectric.buildActivity(AccidentActivity.class).setup();
		AccidentActivity accident = controller.get();
		// There are four fields before any witness, and three clicks give 16, so each witness adds
		// four; the add button leaves the layout after the third.
		assertEquals(4, fields(accident).size());
		for (int i = 0; i < 3; i++) {
			accident.findViewById(R.id.btn_agregar).performClick();
		}
		assertNull(accident.findViewById(R.id.btn_agregar));
		List<EditText> fields = fields(accident);
		assertEquals(16, fields.size());
		fields.get(0).setText("Luis Vega");
		fields.get(15).setText("112223333");

		// recreate destroys and rebuilds the activity; the first and last of the 16 fields must
		// keep what was typed.
		fields = fields(controller.recreate().get());
		assertEquals(16, fields.size());
		assertEquals("Luis Vega", fields.get(0).getText().toString());
		assertEquals("112223333", fields.get(15).getText().toString());
	}

	@Test
	public void photosAreCountedUpToThree() {
		// Tab index 2 of an active user's menu is this screen.
		AccidentActivity accident = (AccidentActivity) openTab(2);
		assertEquals("Se han tomado 0 de 3 fotos.", counter(accident));

		for (int i = 1; i <= 3; i++) {
			accident.findViewById(R.id.imageButton3).performClick();
			IntentForResult camera = shadowOf(accident).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// The result goes straight to onActivityResult with the request code the capture
			// intent was started with.
			accident.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://fotos/" + i)));
			assertEquals("Se han tomado " + i + " de 3 fotos.", counter(accident));
		}
		// Once three photos are taken, the camera button is hidden.
		assertEquals(View.GONE, accident.findViewById(R.id.imageButton3).getVisibility());

		// a cancelled capture adds nothing
		accident.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals("Se han tomado 3 de 3 fotos.", counter(accident));
	}

	@Test
	public void reportIsMailedWithItsDataCopyAndPhotos() {
		Robolectric.setupContentProvider(Photos.class, "fotos");
		AccidentActivity accident = (AccidentActivity) openTab(2);
		// With one witness, fields 0 and 3 are the user's name and plate, and field 4 is the
		// witness's name, as the body checks below show.
		accident.findViewById(R.id.btn_agregar).performClick();
		List<EditText> fields = fields(accident);
		fields.get(0).setText("Luis Vega");
		fields.get(3).setText("BCD123");
		fields.get(4).setText("Marta Rojas");
		// a photo without a path, and one that no provider answers, go as their content URIs
		for (String photo : new String[] { "content://fotos/7", "content://fotos/nube", "content://ninguno/8" }) {
			// Request code 1 is passed without pressing the camera button, and the screen still
			// takes these results as photos.
			accident.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
		}

		click(accident, "Enviar reporte");

		// The mail goes through a chooser, whose wrapped intent carries the report.
		Intent chooser = shadowOf(accident).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("reportes@localhost", email.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Nombre: Luis Vega") && body.contains("Placa: BCD123")
				&& body.contains("Testigo:") && body.contains("Nombre: Marta Rojas"));
		ArrayList<Uri> photos = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("[file:///sdcard/DCIM/7.jpg, content://fotos/nube, content://ninguno/8]", photos.toString());
	}
}
