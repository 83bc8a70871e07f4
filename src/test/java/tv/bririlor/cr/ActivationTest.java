/*
 * Drives ActivationActivity from the More tab through Registro and Desbloquear, against the local
 * web service; signUp registers PHONE there and returns the code it issued. A right code must
 * store the phone, a new app key and the active state, then restart the app into the menu. A wrong
 * code or a stopped service must change none of these.
 */
package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tv.bririlor.cr.utilities.PreferencesManager;

public class ActivationTest extends AppTestBase {

	/**
	 * openTab activates a user first, so an app key already exists before the screen is used.
	 */
	private ActivationActivity unlock() {
		MoreActivity more = (MoreActivity) openTab(3);
		click(more, "Registro");
		RegisterHomeActivity home = follow(more, RegisterHomeActivity.class);
		click(home, "Desbloquear");
		return follow(home, ActivationActivity.class);
	}

	@Test
	public void theCodeUnlocksTheAppAndOpensTheMenu() throws Exception {
		ActivationActivity unlock = unlock();
		String before = PreferencesManager.getAppKey();
		// Cleared so the later check proves the screen stored the phone.
		PreferencesManager.setPhoneNumber("");
		String code = signUp();
		field(unlock, "Teléfono").setText(PHONE);
		field(unlock, "Código").setText(code);
		click(unlock, "Activar");
		// the screen waits for the answer without blocking
		assertFalse(unlock.isFinishing());
		waitFor(unlock::isFinishing);

		assertEquals("506", service.lastForm("validar").get("countryCode").get(0));
		assertEquals(PHONE, PreferencesManager.getPhoneNumber());
		assertNotEquals(before, PreferencesManager.getAppKey());
		assertFalse(PreferencesManager.getAppKey().isEmpty());
		assertTrue(PreferencesManager.isActive());
		assertTrue(unlock.isFinishing());
		// The finished screen has started MainActivity, which now sends the active user to the
		// menu.
		follow(follow(unlock, MainActivity.class), MenuActivity.class);
	}

	@Test
	public void aWrongCodeOrNoAnswerKeepsTheScreen() {
		ActivationActivity unlock = unlock();
		String key = PreferencesManager.getAppKey();
		signUp();
		field(unlock, "Teléfono").setText(PHONE);
		field(unlock, "Código").setText("1");
		// each answer is handled before the next step
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		click(unlock, "Activar");
		shadowOf(Looper.getMainLooper()).idle();
		// With the service stopped, the second press gets no answer.
		service.stop();
		click(unlock, "Activar");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(key, PreferencesManager.getAppKey());
		assertFalse(unlock.isFinishing());
		assertNull(shadowOf(unlock).getNextStartedActivity());
	}
}
