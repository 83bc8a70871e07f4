/*
 * Builds a portrait, code-generated registration form: a personal-data section always, plus one
 * vehicle section at start and another on each add request, unless the shared RegistryData service
 * type equals, ignoring case, the literal tested in onCreate. Every input is a label/EditText pair
 * placed by addField, and vehicle inputs are kept in six parallel lists indexed by vehicle. On
 * next, validFields flags format and required-field errors on the inputs; only when all pass are
 * the values copied into the RegistryData singleton and step two started. A camera capture can
 * also be launched, and its result is checked in onActivityResult.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.RegistryData;

/**
 * First registration screen. It collects the personal data and, unless the service type is
 * "BririLor Amigo", one or more vehicles, then copies the values into the shared RegistryData
 * before opening step two.
 */
public class RegistryStepOneActivity extends Activity {

	/**
	 * Parallel lists with one entry per vehicle section, appended together in addVehicle, so index
	 * i in all six lists refers to the same vehicle; validFields and next loop over brand.size()
	 * and rely on equal lengths.
	 */
	private ArrayList<EditText> brand;
	private ArrayList<EditText> model;
	private ArrayList<EditText> color;
	private ArrayList<EditText> year;
	private ArrayList<EditText> plate;
	private ArrayList<EditText> vinCode;

	/**
	 * Personal-data inputs are created in addDriver, so they stay null until onCreate has run;
	 * validFields and next dereference them without checks.
	 */
	private EditText firstName;
	private EditText middleName;
	private EditText lastName;
	private EditText secLastName;
	private EditText idNumber;
	private EditText phoneNumber;
	private EditText homeNumber;
	private EditText email;
	private EditText refering;

	/**
	 * Tags the camera request from takePhoto so onActivityResult can recognise its result.
	 */
	private final static int REQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this comes before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The screen is locked to portrait only when it is not already, which avoids a redundant
		// orientation request.
		int current = getRequestedOrientation();
		if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The lists must exist before addVehicle runs below, since it appends to them.
		brand = new ArrayList<EditText>();
		model = new ArrayList<EditText>();
		color = new ArrayList<EditText>();
		year = new ArrayList<EditText>();
		plate = new ArrayList<EditText>();
		vinCode = new ArrayList<EditText>();

		setContentView(R.layout.activity_registry_step_one);

		// Add driver info
		addDriver();

		// Add vehicle info if needed
		if (!"BririLor Amigo".equalsIgnoreCase(RegistryData.getInstance().getServiceType())) {
			// Adds the first, mandatory vehicle section; validFields later requires brand, model,
			// color, year and plate at index 0.
			addVehicle();
		} else {
			// For the no-vehicle service type, the add button is removed so no vehicle section can
			// ever be created, leaving the vehicle lists empty.
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.registry_step_one_container);
			ImageButton agregarArea = (ImageButton) findViewById(R.id.imageButtonAgregar);
			mainLayout.removeView(agregarArea);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_step_one, menu);
		return true;
	}

	/**
	 * Add all the personal info required
	 */
	private void addDriver() {
		// The personal section is added before any vehicle section, so it always sits at the top
		// of the container.
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.registry_step_one_container);
		LinearLayout sectionToAdd;

		// Setting the title
		TextView title = new TextView(this);
		title.setText("INFORMACION PERSONAL");
		title.setTextSize(24f);
		title.setTypeface(null, Typeface.BOLD);
		title.setPadding(15, 5, 0, 5);
		mainLayout.addView(title);

		// Formatting the whole section

		sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 7, 15, 7);
		mainLayout.addView(sectionToAdd, layoutParams);

		// Layout for first name
		TextView firstNameTxt = new TextView(this);
		firstNameTxt.setText("1er Nombre*");
		firstName = new EditText(this);
		// Each EditText gets an explicit id because addField anchors its label with a LEFT_OF rule
		// on that id.
		firstName.setId(66000);
		firstName.setHint("1er Nombre*");
		// Name, last names, phone and email are prefilled from stored preferences; the other
		// fields start empty.
		firstName.setText(PreferencesManager.getStringPreference(PreferencesManager.KEY_NAME));
		addField(sectionToAdd, firstNameTxt, firstName);

		// Layout for middle name
		TextView middleNameTxt = new TextView(this);
		middleNameTxt.setText("2do Nombre");
		middleName = new EditText(this);
		middleName.setId(66001);
		middleName.setHint("2do Nombre");
		addField(sectionToAdd, middleNameTxt, middleName);

		// Layout for first lastname
		TextView lastNameTxt = new TextView(this);
		lastNameTxt.setText("1er Apellido*");
		lastName = new EditText(this);
		lastName.setId(66002);
		lastName.setHint("1er Apellido*");
		lastName.setText(PreferencesManager.getStringPreference(PreferencesManager.KEY_1_LAST));
		addField(sectionToAdd, lastNameTxt, lastName);

		// Layout for second lastname
		TextView secLastNameTxt = new TextView(this);
		secLastNameTxt.setText("2do Apellido*");
		secLastName = new EditText(this);
		secLastName.setId(66003);
		secLastName.setHint("2do Apellido*");
		secLastName.setText(PreferencesManager.getStringPreference(PreferencesManager.KEY_2_LAST));
		addField(sectionToAdd, secLastNameTxt, secLastName);

		// Layout for id number
		TextView idNumberTxt = new TextView(this);
		idNumberTxt.setText("Cédula*");
		idNumber = new EditText(this);
		idNumber.setId(66004);
		// Numeric input only limits the keyboard; the digit counts are enforced later in
		// validFields.
		idNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		idNumber.setHint("Cédula*");
		addField(sectionToAdd, idNumberTxt, idNumber);

		// Layout for phone number
		TextView phoneNumberTxt = new TextView(this);
		phoneNumberTxt.setText("Celular*");
		phoneNumber = new EditText(this);
		phoneNumber.setId(66005);
		phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneNumber.setHint("Celular*");
		phoneNumber.setText(PreferencesManager.getPhoneNumber());
		addField(sectionToAdd, phoneNumberTxt, phoneNumber);

		// Layout for home number
		TextView homeNumberTxt = new TextView(this);
		homeNumberTxt.setText("Otro Teléfono");
		homeNumber = new EditText(this);
		homeNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		homeNumber.setId(66006);
		homeNumber.setHint("Otro Teléfono");
		addField(sectionToAdd, homeNumberTxt, homeNumber);

		// Layout for email
		TextView emailTxt = new TextView(this);
		emailTxt.setText("e-mail*");
		email = new EditText(this);
		// The extra bottom padding on this last-but-one field only affects spacing inside the
		// section.
		email.setPadding(0, 0, 0, 7);
		email.setId(66007);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		email.setHint("e-mail*");
		email.setText(PreferencesManager.getStringPreference(PreferencesManager.KEY_EMAIL));
		addField(sectionToAdd, emailTxt, email);

		// Layout for refering
		TextView referingTxt = new TextView(this);
		referingTxt.setText("Cel. Amigo");
		refering = new EditText(this);
		refering.setId(66008);
		refering.setInputType(InputType.TYPE_CLASS_NUMBER);
		refering.setHint("Cel. Amigo");
		addField(sectionToAdd, referingTxt, refering);

	}

	/**
	 * Add a section for car info
	 */
	private void addVehicle() {
		// Called once per vehicle section, in step with the EditTexts appended below, so that next
		// can later set RegistryData's vehicle entries at the same index.
		RegistryData.getInstance().addVehicle();

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.registry_step_one_container);
		ImageButton agregarArea = (ImageButton) findViewById(R.id.imageButtonAgregar);
		// The add button is detached here and re-attached at the end, which keeps it below the
		// newest vehicle section.
		mainLayout.removeView(agregarArea);

		LinearLayout sectionToAdd;

		// Setting the title
		TextView title = new TextView(this);
		title.setText("REGISTRO VEHICULO");
		title.setTextSize(24f);
		title.setTypeface(null, Typeface.BOLD);
		title.setPadding(15, 5, 0, 5);
		mainLayout.addView(title);

		// Formatting the whole section
		sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 7, 15, 7);
		mainLayout.addView(sectionToAdd, layoutParams);

		// Creating the standard layout params for the fields
		RelativeLayout.LayoutParams layoutField = new RelativeLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 7);

		// Layout for car brand
		TextView brandTxt = new TextView(this);
		brandTxt.setText("Marca*");
		EditText cbrand = new EditText(this);
		// The same ids are assigned in every vehicle section; each pair sits in its own
		// RelativeLayout, where the LEFT_OF rule is resolved.
		cbrand.setId(66010);
		cbrand.setHint("Marca*");
		brand.add(cbrand);
		addField(sectionToAdd, brandTxt, cbrand);

		// Layout for car model
		TextView modelTxt = new TextView(this);
		modelTxt.setText("Modelo*");
		EditText cmodel = new EditText(this);
		cmodel.setId(66011);
		cmodel.setHint("Modelo*");
		model.add(cmodel);
		addField(sectionToAdd, modelTxt, cmodel);

		// Layout for car color
		TextView colorTxt = new TextView(this);
		colorTxt.setText("Color*");
		EditText ccolor = new EditText(this);
		ccolor.setId(66012);
		ccolor.setHint("Color*");
		color.add(ccolor);
		addField(sectionToAdd, colorTxt, ccolor);

		// Layout for car year
		TextView yearTxt = new TextView(this);
		yearTxt.setText("Año*");
		EditText cyear = new EditText(this);
		cyear.setId(66015);
		cyear.setInputType(InputType.TYPE_CLASS_NUMBER);
		cyear.setHint("Año*");
		year.add(cyear);
		addField(sectionToAdd, yearTxt, cyear);

		// Layout for car plate
		TextView plateTxt = new TextView(this);
		plateTxt.setText("Placa*");
		EditText cplate = new EditText(this);
		cplate.setId(66013);
		cplate.setHint("Placa*");
		plate.add(cplate);
		addField(sectionToAdd, plateTxt, cplate);

		// Layout for car vinCode
		TextView vinCodeTxt = new TextView(this);
		vinCodeTxt.setText("Código VIN");
		EditText cvinCode = new EditText(this);
		cvinCode.setId(66014);
		cvinCode.setPadding(0, 0, 0, 7);
		cvinCode.setHint("Código VIN");
		vinCode.add(cvinCode);
		addField(sectionToAdd, vinCodeTxt, cvinCode);

		// Add the button back
		mainLayout.addView(agregarArea);
	}

	/**
	 * Adds a label / field pair, held in a RelativeLayout, to the given section.
	 * 
	 * @param section
	 *            LinearLayout where the pair will be added
	 * @param label
	 *            The text that describes the field
	 * @param field
	 *            EditText where you put your information
	 */
	private void addField(LinearLayout section, TextView label, EditText field) {
		// RelativelLayout that will hold the label / field pair
		RelativeLayout relative = new RelativeLayout(this);
		// Each pair gets its own RelativeLayout, added to the section before being filled, so
		// pairs stack vertically in the section's order.
		section.addView(relative);

		// Defining the layout for the EditTexts
		RelativeLayout.LayoutParams layoutField = new RelativeLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 0);

		// Formatting the EditText
		field.setSingleLine();
		field.setTextSize(16f);
		field.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));

		relative.addView(field, layoutField);

		// Defining the layout for the text
		RelativeLayout.LayoutParams layoutText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Uses the field's id, so callers must call setId on the field before passing it in, as
		// every caller here does.
		layoutText.addRule(RelativeLayout.LEFT_OF, field.getId());
		label.setTextSize(16f);
		label.setPadding(15, 15, 0, 5);

		relative.addView(label, layoutText);
	}

	/**
	 * Runs every check without stopping at the first failure, so all bad fields show an error at
	 * once; returns true only if none failed.
	 */
	private boolean validFields() {
		boolean result = true;

		// Format checks run only on non-empty text, and Pattern.matches needs the whole text to
		// match: an id of 8 digits such as 12345678 fails the 9 to 24 digit rule.
		if (!idNumber.getText().toString().isEmpty() && !Pattern.matches("[0-9]{9,24}", idNumber.getText())) {
			result = false;
			idNumber.setError("El formato de su cédula es incorrecto.");
		}

		// Phone numbers must be exactly 8 digits; a 7-digit entry such as 8888123 is rejected.
		if (!phoneNumber.getText().toString().isEmpty() && !Pattern.matches("[0-9]{8}", phoneNumber.getText())) {
			result = false;
			phoneNumber.setError("El formato del teléfono es incorrecto.");
		}

		if (!refering.getText().toString().isEmpty() && !Pattern.matches("[0-9]{8}", refering.getText())) {
			result = false;
			refering.setError("El formato del teléfono es incorrecto.");
		}

		if (!homeNumber.getText().toString().isEmpty() && !Pattern.matches("[0-9]{8}", homeNumber.getText())) {
			result = false;
			homeNumber.setError("El formato del teléfono es incorrecto.");
		}

		if (!email.getText().toString().isEmpty() && !Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}", email.getText())) {
			result = false;
			email.setError("El formato de su correo es incorrecto.");
		}

		// Required checks come after the format checks, so an empty required field shows the
		// required message, while a filled but malformed one keeps its format message.
		if (firstName.getText().toString().isEmpty()) {
			result = false;
			firstName.setError("Este campo es requerido.");
		}

		if (lastName.getText().toString().isEmpty()) {
			result = false;
			lastName.setError("Este campo es requerido.");
		}

		if (secLastName.getText().toString().isEmpty()) {
			result = false;
			secLastName.setError("Este campo es requerido.");
		}

		if (idNumber.getText().toString().isEmpty()) {
			result = false;
			idNumber.setError("Este campo es requerido.");
		}

		if (phoneNumber.getText().toString().isEmpty()) {
			result = false;
			phoneNumber.setError("Este campo es requerido.");
		}

		if (email.getText().toString().isEmpty()) {
			result = false;
			email.setError("Este campo es requerido.");
		}

		// Repeats the service-type test from onCreate; for the no-vehicle type the lists are
		// empty, and this guard keeps the get(0) calls below from running.
		if (!"BririLor Amigo".equalsIgnoreCase(RegistryData.getInstance().getServiceType())) {
			for (int i = 0; i < brand.size(); i++) {
				// Year must be exactly four digits; 98 is rejected.
				if (!year.get(i).getText().toString().isEmpty() && !Pattern.matches("[0-9]{4}", year.get(i).getText())) {
					result = false;
					year.get(i).setError("El formato del año es incorrecto.");
				}

				// Accepted plates are three consonants then three digits (BCD123), 1 to 6 digits,
				// D plus 1 to 5 digits, CL plus 1 to 6 digits, or PEN or LFP plus 1 to 4 digits;
				// ABC123 fails because A is a vowel.
				if (!plate.get(i).getText().toString().isEmpty()
						&& !Pattern.matches("([BCDFGHJKLMNPQRSTVWXYZbcdfghijklmnpqrstvwxyz]{3}[0-9]{3})|([0-9]{1,6})|(D[0-9]{1,5})|(CL[0-9]{1,6})|(PEN[0-9]{1,4})|(LFP[0-9]{1,4})",
								plate.get(i).getText())) {
					result = false;
					plate.get(i).setError("El formato de su placa es incorrecto.");
				}

				if (!vinCode.get(i).getText().toString().isEmpty() && !Pattern.matches("[A-Za-z0-9]{17}", vinCode.get(i).getText())) {
					result = false;
					vinCode.get(i).setError("El formato del código VIN es incorrecto.");
				}
			}
			// Only the first vehicle's fields are required; later vehicles are checked for format
			// only, so they may be left blank.
			if (brand.get(0).getText().toString().isEmpty()) {
				result = false;
				brand.get(0).setError("Este campo es requerido.");
			}

			if (model.get(0).getText().toString().isEmpty()) {
				result = false;
				model.get(0).setError("Este campo es requerido.");
			}

			if (color.get(0).getText().toString().isEmpty()) {
				result = false;
				color.get(0).setError("Este campo es requerido.");
			}

			if (year.get(0).getText().toString().isEmpty()) {
				result = false;
				year.get(0).setError("Este campo es requerido.");
			}

			if (plate.get(0).getText().toString().isEmpty()) {
				result = false;
				plate.get(0).setError("Este campo es requerido.");
			}
		}
		return result;
	}

	/**
	 * Takes a View so it can act as a click handler; the view itself is unused.
	 */
	public void addVehicle(View view) {
		addVehicle();
	}

	public void next(View view) {
		// When validation fails, the error marks from validFields stay on the inputs and no data
		// is stored or screen opened.
		if (validFields()) {
			RegistryData data = RegistryData.getInstance();
			data.setFirstName(firstName.getText().toString());
			data.setMiddleName(middleName.getText().toString());
			data.setLastName(lastName.getText().toString());
			data.setSecLastName(secLastName.getText().toString());
			data.setIdNumber(idNumber.getText().toString());
			data.setPhoneNumber(phoneNumber.getText().toString());
			data.setHomeNumber(homeNumber.getText().toString());
			data.setEmail(email.getText().toString());
			data.setCelAmigo(refering.getText().toString());
			// Uses set rather than add, so RegistryData's vehicle lists must already hold an entry
			// at each index i, one per section created in addVehicle.
			for (int i = 0; i < brand.size(); i++) {
				data.getBrand().set(i, brand.get(i).getText().toString());
				data.getModel().set(i, model.get(i).getText().toString());
				data.getColor().set(i, color.get(i).getText().toString());
				data.getYear().set(i, year.get(i).getText().toString());
				data.getPlate().set(i, plate.get(i).getText().toString());
				data.getVinCode().set(i, vinCode.get(i).getText().toString());
			}

			// Step two starts only after every value has been copied, so it reads a complete
			// RegistryData.
			Intent myIntent = new Intent(view.getContext(), RegistryStepTwoActivity.class);
			startActivityForResult(myIntent, 1);
		}
		
	}
	
	public void takePhoto(View view) {
		// Starts the system image-capture activity; its outcome comes back to onActivityResult
		// under REQUEST_CODE.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    startActivityForResult(takePictureIntent, REQUEST_CODE); 

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a successful result for REQUEST_CODE that carries a URI is handled here; any other
	    // request code, a cancelled result or one without a URI is ignored.
	    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
	        String cpath = data.getData().toString();

	        String[] proj = { MediaStore.Images.Media.DATA };
	        // Resolves the returned URI through the content resolver, asking only for the media
	        // data column.
	        Cursor cursor = getContentResolver().query(Uri.parse(cpath), proj, null, null, null);
	        // query can return null, so the cursor is used and closed only when one was returned.
	        if (cursor != null) {
	            cursor.moveToFirst();
	            cursor.close();
	        }


	    }
	}


}
