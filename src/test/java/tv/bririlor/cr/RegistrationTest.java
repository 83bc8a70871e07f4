/*
 * Drives online registration from the More tab's Registro entry. The screens run from home and the
 * product spinner through the contract to three steps (person and vehicles, contacts, card),
 * ending in success or an error toast; one test covers registering by phone. The helpers chain
 * these screens, finding fields by their hints. Tests check each field's error text, the toasts,
 * and the fields of the "registrar" form as received by the fake service. Spinner position 0 gives
 * the Protege contract and position 1 the Amigo one.
 */
package tv.bririlor.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTestBase {

	private RegisterHomeActivity registerHome() {
		MoreActivity more = (MoreActivity) openTab(3);
		click(more, "Registro");
		return follow(more, RegisterHomeActivity.class);
	}

	/** Home -> type (products_array item) -> its contract, accepted -> step one. */
	private RegistryStepOneActivity stepOne(int product, String contract) {
		RegisterHomeActivity home = registerHome();
		click(home, "Registro en línea");
		RegistryTypeActivity type = follow(home, RegistryTypeActivity.class);
		((Spinner) type.findViewById(R.id.spinner1)).setSelection(product);
		click(type, "Siguiente");
		RegistryContractActivity terms = follow(type, RegistryContractActivity.class);
		// Only the start of the contract is checked, so "CONTRATO" accepts either product.
		assertTrue(texts(terms.findViewById(R.id.contract_container)).startsWith(contract));
		click(terms, "Acepto");
		return follow(terms, RegistryStepOneActivity.class);
	}

	/**
	 * Takes hint and text pairs; an odd count makes the last hint's text index run past the array
	 * and throw.
	 */
	private static void fill(Activity activity, String... hintsAndTexts) {
		for (int i = 0; i < hintsAndTexts.length; i += 2) {
			field(activity, hintsAndTexts[i]).setText(hintsAndTexts[i + 1]);
		}
	}

	private static void fillPerson(Activity activity) {
		fill(activity, "1er Nombre*", "Ana", "1er Apellido*", "Mora", "2do Apellido*", "Solís",
				"Cédula*", "112340567", "Celular*", PHONE, "e-mail*", "ana@correo.cr");
	}

	/**
	 * Passes through step two with a single contact filled.
	 */
	private static RegistryStepThreeActivity stepThree(RegistryStepOneActivity one) {
		click(one, "Siguiente");
		RegistryStepTwoActivity two = follow(one, RegistryStepTwoActivity.class);
		fill(two, "Nombre del contacto", "Luis Mora", "Teléfono del contacto", "70001111");
		click(two, "Siguiente");
		return follow(two, RegistryStepThreeActivity.class);
	}

	private static void fillCard(Activity activity, String number) {
		fill(activity, "No.tarjeta*", number, "Nombre en la tarjeta*", "ANA MORA", "Código de seguridad*", "123");
	}

	private static String error(Activity activity, String hint) {
		CharSequence error = field(activity, hint).getError();
		// Returns null when the field has no error, so missing errors can be checked with
		// assertNull.
		return error == null ? null : error.toString();
	}

	@Test
	public void registerByPhoneCallsTheSignUpCentre() {
		RegisterHomeActivity home = registerHome();
		click(home, "Registro por teléfono");
		// Registering by phone dials the sign-up number at once with ACTION_CALL.
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:22001400", call.getDataString());
	}

	@Test
	public void onlineRegistrationOfAProtegeSendsEverythingAndSucceeds() throws Exception {
		RegistryStepOneActivity one = stepOne(0, "CONTRATO DE SERVICIO BRIRILOR PROTEGE");
		fillPerson(one);
		fill(one, "Marca*", "Toyota", "Modelo*", "Yaris", "Color*", "Rojo", "Año*", "2015", "Placa*", "BCD123");
		RegistryStepThreeActivity three = stepThree(one);
		fillCard(three, "4111111111111111");
		click(three, "Enviar");

		// The send is asynchronous, so the test waits for the next screen before reading the form.
		waitFor(() -> shadowOf(three).peekNextStartedActivity() != null);
		RegistrySuccessActivity success = follow(three, RegistrySuccessActivity.class);
		Map<String, List<String>> sent = service.lastForm("registrar");
		assertEquals(Arrays.asList("BririLor Protege"), sent.get("serviceType"));
		assertEquals(Arrays.asList("BCD123"), sent.get("plate"));
		assertEquals(Arrays.asList("Luis Mora"), sent.get("contactName"));
		assertEquals(Arrays.asList("VISA"), sent.get("cardType"));
		// The monthly payment depends on the product: "₡6.500" for Protege here and "₡2.500" for
		// Amigo below. The card type is VISA although the test never picks one.
		assertEquals(Arrays.asList("₡6.500"), sent.get("monthlyPayment"));
		assertEquals("506", sent.get("mobileCountryCode").get(0));
		assertTrue(service.codeFor(PHONE) != null);

		click(success, "Cerrar");
		// Cerrar leads back to the registration home.
		follow(success, RegisterHomeActivity.class);
	}

	@Test
	public void anAmigoHasNoVehiclesAndItsOwnPayments() throws Exception {
		RegistryStepOneActivity one = stepOne(1, "CONTRATO DE SERVICIO BRIRILOR AMIGO");
		// An Amigo's step one has no add-vehicle button and no vehicle section, and no brand is
		// sent.
		assertNull(one.findViewById(R.id.imageButtonAgregar));
		assertFalse(texts(one.getWindow().getDecorView()).contains("REGISTRO VEHICULO"));
		fillPerson(one);
		RegistryStepThreeActivity three = stepThree(one);
		fillCard(three, "4111111111111111");
		// the terms open before the first send too
		click(three, "Ver términos y condiciones");
		follow(three, RegistryContractActivity.class);
		click(three, "Enviar");
		waitFor(() -> shadowOf(three).peekNextStartedActivity() != null);
		Map<String, List<String>> sent = service.lastForm("registrar");
		assertEquals(Arrays.asList("₡2.500"), sent.get("monthlyPayment"));
		assertNull(sent.get("brand"));
	}

	@Test
	public void stepOneMarksEveryMissingOrMalformedField() {
		RegistryStepOneActivity one = stepOne(0, "CONTRATO");
		// the phone comes filled in from the stored one
		assertEquals(PHONE, field(one, "Celular*").getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, field(one, "e-mail*").getInputType() & InputType.TYPE_MASK_CLASS);
		// a photo that comes back without a URI is ignored
		click(one, "Tomar foto");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(one).getNextStartedActivity().getAction());
		// An OK result whose intent carries no data must be ignored without an error.
		one.onActivityResult(1, Activity.RESULT_OK, new Intent());
		// Clearing the phone leaves every required field empty. Each one gets "Este campo es
		// requerido.", while the optional "2do Nombre" gets no error.
		fill(one, "Celular*", "");
		click(one, "Siguiente");
		for (String required : new String[] { "1er Nombre*", "1er Apellido*", "2do Apellido*", "Cédula*", "Celular*",
				"e-mail*", "Marca*", "Modelo*", "Color*", "Año*", "Placa*" }) {
			assertEquals(required, "Este campo es requerido.", error(one, required));
		}
		assertNull(error(one, "2do Nombre"));

		fillPerson(one);
		// Each value breaks its own field: an 8-digit cédula where fillPerson gives 9, a phone
		// with a hyphen, a 4-digit other phone, letters for the friend's phone, an e-mail with no
		// dot after the '@', a 2-digit year, plate "ABC123" where "BCD123" passes, and a 3-digit
		// VIN.
		fill(one, "Cédula*", "12345678", "Celular*", "8888-1234", "Otro Teléfono", "2222", "Cel. Amigo", "abc",
				"e-mail*", "ana@correo", "Marca*", "Toyota", "Modelo*", "Yaris", "Color*", "Rojo", "Año*", "15",
				"Placa*", "ABC123", "Código VIN", "123");
		click(one, "Siguiente");
		assertEquals("El formato de su cédula es incorrecto.", error(one, "Cédula*"));
		assertEquals("El formato del teléfono es incorrecto.", error(one, "Celular*"));
		assertEquals("El formato del teléfono es incorrecto.", error(one, "Otro Teléfono"));
		assertEquals("El formato del teléfono es incorrecto.", error(one, "Cel. Amigo"));
		assertEquals("El formato de su correo es incorrecto.", error(one, "e-mail*"));
		assertEquals("El formato del año es incorrecto.", error(one, "Año*"));
		assertEquals("El formato de su placa es incorrecto.", error(one, "Placa*"));
		assertEquals("El formato del código VIN es incorrecto.", error(one, "Código VIN"));
		// With any error, step two is not opened.
		assertNull(shadowOf(one).getNextStartedActivity());

		// a second vehicle is only checked for its format
		fillPerson(one);
		// The optional fields are emptied and the year and plate are made valid, with "CL123456"
		// accepted as a plate, so only the blank added vehicle is left to check.
		fill(one, "Otro Teléfono", "", "Cel. Amigo", "", "Año*", "2015", "Placa*", "CL123456", "Código VIN", "");
		one.findViewById(R.id.imageButtonAgregar).performClick();
		click(one, "Siguiente");
		follow(one, RegistryStepTwoActivity.class);
	}

	@Test
	public void stepTwoChecksContactPhonesAndAllowsThreeContacts() {
		RegistryStepOneActivity one = stepOne(1, "CONTRATO");
		fillPerson(one);
		click(one, "Siguiente");
		RegistryStepTwoActivity two = follow(one, RegistryStepTwoActivity.class);
		click(two, "Agregar contacto");
		// Two added contacts make three in all, after which the add area is removed from the
		// layout.
		click(two, "Agregar contacto");
		assertNull(two.findViewById(R.id.agregarArea));

		EditText phone = field(two, "Teléfono del contacto");
		// A 7-digit phone with a hyphen is rejected; emptying the optional phone lets the step
		// pass.
		phone.setText("2222-333");
		click(two, "Siguiente");
		assertEquals("El formato del teléfono es incorrecto.", phone.getError().toString());
		assertNull(shadowOf(two).getNextStartedActivity());

		phone.setText("");
		click(two, "Siguiente");
		follow(two, RegistryStepThreeActivity.class);
	}

	@Test
	public void stepThreeChecksTheCardWithLuhnAndItsType() {
		RegistryStepOneActivity one = stepOne(1, "CONTRATO");
		fillPerson(one);
		RegistryStepThreeActivity three = stepThree(one);

		click(three, "Enviar");
		for (String required : new String[] { "No.tarjeta*", "Nombre en la tarjeta*", "Código de seguridad*" }) {
			assertEquals(required, "Este campo es requerido.", error(three, required));
		}

		// A 5-digit card number and a 2-digit security code fail their format checks.
		fillCard(three, "41111");
		field(three, "Código de seguridad*").setText("12");
		click(three, "Enviar");
		assertEquals("El formato de la tarjeta es incorrecto.", error(three, "No.tarjeta*"));
		assertEquals("El formato del código de seguridad es incorrecto.", error(three, "Código de seguridad*"));

		// Sixteen digits with a wrong Luhn check digit pass the format check but are refused with
		// a toast.
		fillCard(three, "4111111111111112");
		click(three, "Enviar");
		assertEquals("El número de la tarjeta es inválido.", ShadowToast.getTextOfLatestToast());

		// valid for Luhn, but a MasterCard number while VISA is chosen
		fillCard(three, "5500000000000004");
		click(three, "Enviar");
		assertEquals("El número de la tarjeta no corresponde al tipo de tarjeta.", ShadowToast.getTextOfLatestToast());
		// None of the refusals opens a screen.
		assertNull(shadowOf(three).getNextStartedActivity());

		// with every field right the terms open
		fillCard(three, "4111111111111111");
		click(three, "Ver términos y condiciones");
		follow(three, RegistryContractActivity.class);
	}

	@Test
	public void aFailedRegistrationShowsTheError() throws Exception {
		RegistryStepOneActivity one = stepOne(1, "CONTRATO");
		fillPerson(one);
		RegistryStepThreeActivity three = stepThree(one);
		fillCard(three, "4111111111111111");
		// With the service stopped, the send ends in the error toast and no screen is started.
		service.stop();
		click(three, "Enviar");
		waitFor(() -> "Error en el registro.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Error en el registro.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(three).getNextStartedActivity());
	}
}
