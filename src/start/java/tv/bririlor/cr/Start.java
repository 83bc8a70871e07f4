/*
 * Launches the app under Robolectric as a phone's launcher would and prints the screen it lands
 * on. Meanwhile the local web service from WebServiceStub runs on its default port with the points
 * file stubs/webservice/puntos.txt, resolved against the working directory. MainActivity only
 * picks a screen and finishes, so the run builds the activity it started and lists that screen's
 * visible texts.
 */
package tv.bririlor.cr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.bririlor.cr.stubs.WebServiceStub;

/**
 * The start: runs the web-service stand-in, launches the app from its launcher activity
 * under Robolectric, as a phone's launcher does, and prints the screen that opens.
 *
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WebServiceStub service = WebServiceStub.start(WebServiceStub.DEFAULT_PORT, new java.io.File("stubs/webservice/puntos.txt"));
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			Intent next = shadowOf(main).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity opened = Robolectric.buildActivity(screen, next).setup().get();

			StringBuilder shown = new StringBuilder();
			collect(opened.getWindow().getDecorView(), shown);
			System.out.println("La aplicación abrió " + screen.getSimpleName() + ":\n" + shown);
		} finally {
			// In finally, so the port is released even when launching fails.
			service.stop();
		}
	}

	private static void collect(View view, StringBuilder shown) {
		// An invisible view hides its whole subtree, so none of its children are listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons are TextViews too and are set apart in brackets, e.g. "  [Activar]"; each
			// text gets its own line.
			shown.append(view instanceof android.widget.Button ? "  [" : "  ").append(((TextView) view).getText())
					.append(view instanceof android.widget.Button ? "]\n" : "\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
