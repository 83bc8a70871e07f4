/*
 * Walks the promotion sign-up that launch() leads to before the app is active. The flow runs from
 * promo screen 1 to the form on screen 3, with terms on 4, an error screen on 5, code entry on 6,
 * a wrong-code screen on 7 and activation on 8. The tests fill the form, send it to the fake
 * service as "registrarPromo", and check the screen reached, what PreferencesManager stored and
 * what the service received. The code tests depend on the code that signUp() gets issued, with the
 * phone stored so that launch() goes to code entry.
 */
package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import tv.bririlor.cr.utilities.PreferencesManager;

public class PromotionTest extends AppTestBase {

	private static RegistryPromo3Activity form() {
		// Siguiente on the first promo screen goes straight to the form on screen 3.
		RegistryPromo1Activity promo = follow(launch(), RegistryPromo1Activity.class);
		click(promo, "Siguiente");
		return follow(promo, RegistryPromo3Activity.class);
	}

	/**
	 * Fills all five required fields, with both surnames fixed.
	 */
	private static void fill(Activity form, String name, String phone, String email) {
		field(form, "Nombre*").setText(name);
		field(form, "1er Apellido*").setText("Mora");
		field(form, "2do Apellido*").setText("Solís");
		field(form, "Celular*").setText(phone);
		field(form, "Correo electrónico*").setText(email);
	}

	@Test
	public void promoSignUpStoresTheUserAndLeadsToTheCodeEntry() throws Exception {
		RegistryPromo3Activity form = form();
		click(form, "Ver términos y condiciones");
		RegistryPromo4Activity terms = follow(form, RegistryPromo4Activity.class);
		assertTrue(texts(terms.findViewById(R.id.contract_container)).startsWith("TÉRMINOS Y CONDICIONES"));
		click(terms, "Acepto");
		// Accepting finishes the terms screen; the form only ticks its box when it resumes, so
		// onResume is called by hand.
		assertTrue(terms.isFinishing());
		form.onResume();
		assertTrue(((CheckBox) form.findViewById(R.id.checkBox1)).isChecked());

		fill(form, "Ana", PHONE, "ana@correo.cr");
		click(form, "Enviar");
		// The send is asynchronous, so the test waits until a next activity is queued.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

		follow(form, MainActivity.class);
		assertEquals(PHONE, PreferencesManager.getPhoneNumber());
		assertEquals("Ana", PreferencesManager.getStringPreference(PreferencesManager.KEY_NAME));
		assertEquals("Solís", PreferencesManager.getStringPreference(PreferencesManager.KEY_2_LAST));
		assertEquals("ana@correo.cr", PreferencesManager.getStringPreference(PreferencesManager.KEY_EMAIL));
		assertEquals("506", service.lastForm("registrarPromo").get("mobileCountryCode").get(0));
		assertTrue(service.codeFor(PHONE) != null);
		// Once a phone is stored but not activated, launching again opens the code entry.
		follow(launch(), RegistryPromo6Activity.class);
	}

	@Test
	public void promoFormSendsNothingUntilTheBoxAndEveryFieldAreRight() {
		RegistryPromo3Activity form = form();
		fill(form, "Ana", PHONE, "ana@correo.cr");
		// With the box unticked, Enviar opens the error screen even though every field is valid;
		// that screen's text mentions the 8-digit rule.
		click(form, "Enviar");
		RegistryPromo5Activity error = follow(form, RegistryPromo5Activity.class);
		assertTrue(texts(error.getWindow().getDecorView()).contains("8 dígitos"));
		click(error, "Volver");
		assertTrue(error.isFinishing());

		((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(true);
		// A 7-digit phone and an e-mail without a dot after the '@' fail, as does the empty name.
		// Each field gets its own message, the untouched surname gets none, and nothing reaches
		// the service.
		fill(form, "", "8888123", "ana@correo");
		click(form, "Enviar");
		follow(form, RegistryPromo5Activity.class);
		assertEquals("Favor verificar que el campo Nombre tenga datos ya que es requerido.", field(form, "Nombre*").getError().toString());
		assertEquals("Favor verificar que su teléfono sea de 8 dígitos y que no tenga caracteres especiales.", field(form, "Celular*").getError().toString());
		assertEquals("Formato de correo inválido. Favor verificar que tenga el formato usuario@dominio.com.", field(form, "Correo electrónico*").getError().toString());
		assertNull(field(form, "1er Apellido*").getError());
		assertNull(service.lastForm("registrarPromo"));
	}

	@Test
	public void aSignUpThatTheServiceRefusesShowsTheErrorScreen() throws Exception {
		RegistryPromo3Activity form = form();
		((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(true);
		// a blank name passes the form, but not the service
		fill(form, " ", PHONE, "ana@correo.cr");
		click(form, "Enviar");
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

		follow(form, RegistryPromo5Activity.class);
		// The blank name is sent unchanged, and a refused sign-up leaves the stored phone as it
		// was.
		assertEquals(" ", service.lastForm("registrarPromo").get("firstName").get(0));
		assertFalse(PHONE.equals(PreferencesManager.getPhoneNumber()));
	}

	@Test
	public void theCodeActivatesThePromotionAndOpensTheMenu() throws Exception {
		// signUp() returns the code the service issued; storing the phone is what makes launch()
		// open code entry.
		String code = signUp();
		PreferencesManager.setPhoneNumber(PHONE);
		RegistryPromo6Activity entry = follow(launch(), RegistryPromo6Activity.class);
		((EditText) entry.findViewById(R.id.editText1)).setText(code);
		click(entry, "Activar");
		waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);

		RegistryPromo8Activity done = follow(entry, RegistryPromo8Activity.class);
		// The right code activates the app and stores a non-empty app key; Continuar then passes
		// through MainActivity to the menu.
		assertTrue(PreferencesManager.isActive());
		assertFalse(PreferencesManager.getAppKey().isEmpty());
		click(done, "Continuar");
		follow(follow(done, MainActivity.class), MenuActivity.class);
	}

	@Test
	public void aWrongCodeOffersTheSignUpCall() throws Exception {
		signUp();
		PreferencesManager.setPhoneNumber(PHONE);
		RegistryPromo6Activity entry = follow(launch(), RegistryPromo6Activity.class);
		((EditText) entry.findViewById(R.id.editText1)).setText("000");
		click(entry, "Activar");
		waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);

		RegistryPromo7Activity wrong = follow(entry, RegistryPromo7Activity.class);
		assertFalse(PreferencesManager.isActive());
		click(wrong, "Llamar");
		// Llamar dials "22001400", the sign-up number that CallCenterTest gets as the fallback.
		assertEquals("tel:22001400", shadowOf(wrong).getNextStartedActivity().getDataString());
	}
}
