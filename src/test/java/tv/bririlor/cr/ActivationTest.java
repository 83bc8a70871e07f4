package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import tv.bririlor.cr.utilities.PreferencesManager;

public class ActivationTest extends AppTestBase {

	private ActivationActivity unlock() {
		MoreActivity more = (MoreActivity) openTab(3);
		click(more, "Registro");
		RegisterHomeActivity home = follow(more, RegisterHomeActivity.class);
		click(home, "Desbloquear");
		return follow(home, ActivationActivity.class);
	}

	@Test
	public void theCodeUnlocksTheAppAndOpensTheMenu() {
		ActivationActivity unlock = unlock();
		String before = PreferencesManager.getAppKey();
		PreferencesManager.setPhoneNumber("");
		String code = signUp();
		field(unlock, "Teléfono").setText(PHONE);
		field(unlock, "Código").setText(code);
		click(unlock, "Activar");

		assertEquals("506", service.lastForm("validar").get("countryCode").get(0));
		assertEquals(PHONE, PreferencesManager.getPhoneNumber());
		assertNotEquals(before, PreferencesManager.getAppKey());
		assertFalse(PreferencesManager.getAppKey().isEmpty());
		assertTrue(PreferencesManager.isActive());
		assertTrue(unlock.isFinishing());
		follow(follow(unlock, MainActivity.class), MenuActivity.class);
	}

	@Test
	public void aWrongCodeOrNoAnswerKeepsTheScreen() {
		ActivationActivity unlock = unlock();
		String key = PreferencesManager.getAppKey();
		signUp();
		field(unlock, "Teléfono").setText(PHONE);
		field(unlock, "Código").setText("1");
		click(unlock, "Activar");
		service.stop();
		click(unlock, "Activar");

		assertEquals(key, PreferencesManager.getAppKey());
		assertFalse(unlock.isFinishing());
		assertNull(shadowOf(unlock).getNextStartedActivity());
	}
}
