/*
 * Builds an accident report form at runtime: one section for the other driver is created on start,
 * and up to three witness sections are added on request. Each witness keeps its EditTexts in
 * parallel lists indexed by witness order. The text of every field, the witness count and the
 * photo URIs are written to the instance-state Bundle and rebuilt from it in onCreate. takePhoto
 * starts the camera, onActivityResult stores the returned URI, and loadImages refreshes the photo
 * counter. sendEmail gathers the fields into an HTML-escaped body and the photos into attachments,
 * and sends them as one send-multiple intent offered through a chooser.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tv.bririlor.cr.utilities.ConfigurationManager;

/**
 * The activity that handles a report
 */
public class AccidentActivity extends Activity
{

	/**
	 * Bundle keys for the driver fields and the witness count. They are private, and only
	 * onSaveInstanceState writes them and only onCreate reads them, so both methods must use the
	 * same names.
	 */
	final private static String driver_key_nombre = "driver_nombre";
	final private static String driver_key_telefono = "driver_telefono";
	final private static String driver_key_email = "driver_email";
	final private static String driver_key_placa = "driver_placa";
	final private static String driver_key_witness_count = "driver_count";

	// This are arrays because there could be multiple witnesses
	// This only works if they are added in order
	final private static String witness_key_nombre = "witness_nombre";
	final private static String witness_key_telefono = "witness_telefono";
	final private static String witness_key_email = "witness_email";
	final private static String witness_key_cedula = "witness_cedula";
	/**
	 * Unlike the keys above it, this key holds the whole list of photo URIs, not one entry per
	 * witness.
	 */
	final private static String witness_key_images = "witness_images";

	/**
	 * Parallel lists where index i holds the field of witness i. addWitness appends to all four in
	 * one call, so they always have the same size.
	 */
	private ArrayList<EditText> testigoNombre;
	private ArrayList<EditText> testigoTelefono;
	private ArrayList<EditText> testigoEmail;
	private ArrayList<EditText> testigoCedula;

	/**
	 * Driver fields. They stay null until addDriver creates them, which is why onCreate calls
	 * addDriver before it restores any text into them.
	 */
	private EditText nombreField;
	private EditText telefonoField;
	private EditText emailField;
	private EditText placaField;

	/**
	 * Number of witness sections shown. addWitness never changes it: addSection increments it
	 * after each call, and the restore path sets it first and then calls addWitness that many
	 * times, so in both paths it matches the size of the lists.
	 */
	private int witnessCount = 0;

	/**
	 * Photo URIs as strings, in capture order. Their count drives the counter text and the
	 * three-photo limit in loadImages, and sendEmail turns each one into an attachment.
	 */
	private ArrayList<String> imagesURIs;

	/**
	 * Request code given to the camera intent; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The lists must exist before the restore loop runs, because each addWitness call appends
		// to them.
		testigoNombre = new ArrayList<EditText>();
		testigoTelefono = new ArrayList<EditText>();
		testigoEmail = new ArrayList<EditText>();
		testigoCedula = new ArrayList<EditText>();
		imagesURIs = new ArrayList<String>();

		// The layout must be set first, because addDriver, addWitness and loadImages look up
		// accident_main, buttons_container and images_container in it.
		setContentView(R.layout.activity_accident);
		addDriver();
		
		// On a first launch this is null, and the form starts with an empty driver section and no
		// witnesses.
		if (savedInstanceState != null)
		{
			if(savedInstanceState.containsKey(driver_key_nombre))
			{
				String nombre = savedInstanceState.getString(driver_key_nombre);
				nombreField.setText(nombre);
			}
			if(savedInstanceState.containsKey(driver_key_telefono))
			{
				String telefono = savedInstanceState.getString(driver_key_telefono);
				telefonoField.setText(telefono);
			}
			
			if(savedInstanceState.containsKey(driver_key_email))
			{
				String email = savedInstanceState.getString(driver_key_email);
				emailField.setText(email);
			}
			if(savedInstanceState.containsKey(driver_key_placa))
			{
				String placa = savedInstanceState.getString(driver_key_placa);
				placaField.setText(placa);
			}
			if(savedInstanceState.containsKey(driver_key_witness_count))
			{
				// Worked example: a saved count of 2 gives two addWitness calls, and each call
				// appends one field to every list, so list index i lines up with array entry i.
				// The arrays need at least witnessCount entries; onSaveInstanceState writes them
				// with exactly that length.
				witnessCount = savedInstanceState.getInt(driver_key_witness_count);
				String[] testigoNombres = savedInstanceState.getStringArray(witness_key_nombre);
				String[] testigoTelefonos = savedInstanceState.getStringArray(witness_key_telefono);
				String[] testigoEmails = savedInstanceState.getStringArray(witness_key_email);
				String[] testigoCedulas = savedInstanceState.getStringArray(witness_key_cedula);
				
				for (int i = 0; i < witnessCount; i++)
				{
					addWitness();
					testigoNombre.get(i).setText(testigoNombres[i]);
					testigoTelefono.get(i).setText(testigoTelefonos[i]);
					testigoEmail.get(i).setText(testigoEmails[i]);
					testigoCedula.get(i).setText(testigoCedulas[i]);
				}			
				// As in addSection, three witnesses take the add button out.
				if (witnessCount >= 3)
				{
					((RelativeLayout) findViewById(R.id.buttons_container)).removeView(findViewById(R.id.btn_agregar));
				}
			}
			if(savedInstanceState.containsKey(witness_key_images))
			{
				// Replaces the empty list created above, so the loadImages call below counts the
				// restored photos.
				imagesURIs = savedInstanceState.getStringArrayList(witness_key_images);
			}
		}
		// Runs on every create: a first launch shows a count of 0, and a recreated screen shows
		// the restored count.
		loadImages();
	}

	/**
	 * Writes every key on each call, even when fields are empty or there are no witnesses, so the
	 * containsKey checks in onCreate find the values again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		//Save driver
		String nombre = nombreField.getText().toString();
		outState.putString(driver_key_nombre, nombre);
		
		String telefono = telefonoField.getText().toString();
		outState.putString(driver_key_telefono, telefono);
		
		String email = emailField.getText().toString();
		outState.putString(driver_key_email, email);
		
		String placa = placaField.getText().toString();
		outState.putString(driver_key_placa, placa);
		
		//Saves witnesses
		outState.putInt(driver_key_witness_count, witnessCount);
		
		// Arrays sized to witnessCount; with no witnesses they are empty and the restore loop runs
		// zero times.
		String[] testigoNombres = new String[witnessCount];
		String[] testigoTelefonos = new String[witnessCount];
		String[] testigoEmails = new String[witnessCount];
		String[] testigoCedulas = new String[witnessCount];
		
		for (int i = 0; i < witnessCount; i++)
		{
			testigoNombres[i] = testigoNombre.get(i).getText().toString();
			testigoTelefonos[i] = testigoTelefono.get(i).getText().toString();
			testigoEmails[i] = testigoEmail.get(i).getText().toString();
			testigoCedulas[i] = testigoCedula.get(i).getText().toString();
		}

		outState.putStringArray(witness_key_nombre, testigoNombres);
		outState.putStringArray(witness_key_telefono, testigoTelefonos);
		outState.putStringArray(witness_key_email, testigoEmails);
		outState.putStringArray(witness_key_cedula, testigoCedulas);
		
		outState.putStringArrayList(witness_key_images, imagesURIs);	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_accident, menu);
		return true;
	}

	/**
	 * Adds the EditTexts and TextViews of the other driver's section to the
	 * layout
	 * */
	public void addDriver()
	{
		// Adds a title, then a rounded vertical section with four rows. Each row is a
		// RelativeLayout with its label on the left and its field aligned to the right.
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.accident_main);
		TextView title = new TextView(this);
		title.setText("Otro Conductor");
		title.setTextSize(24);
		title.setTypeface(null, Typeface.BOLD);
		title.setPadding(15, 5, 0, 5);
		title.setTextColor(getResources().getColor(R.color.white));
		mainLayout.addView(title);

		LinearLayout sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 7, 15, 7);
		mainLayout.addView(sectionToAdd, layoutParams);

		// One LayoutParams object (200 pixels wide, aligned right) is shared by every field in
		// this section, so a change to it affects all four fields.
		RelativeLayout.LayoutParams layoutField = new RelativeLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 7);

		TextView nombreTxt = new TextView(this);
		nombreTxt.setText("Nombre");
		nombreTxt.setTextSize(16);
		nombreTxt.setPadding(15, 15, 0, 5);

		nombreField = new EditText(this);
		nombreField.setSingleLine();
		nombreField.setTextSize(16);
		nombreField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));

		RelativeLayout relativeNombre = new RelativeLayout(this);
		relativeNombre.addView(nombreTxt);
		relativeNombre.addView(nombreField, layoutField);

		sectionToAdd.addView(relativeNombre);

		TextView telefonoTxt = new TextView(this);
		telefonoTxt.setText("Teléfono");
		telefonoTxt.setTextSize(16);
		telefonoTxt.setPadding(15, 15, 0, 5);

		telefonoField = new EditText(this);
		telefonoField.setSingleLine();
		telefonoField.setInputType(InputType.TYPE_CLASS_PHONE);
		telefonoField.setTextSize(16);
		telefonoField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));

		RelativeLayout relativeTelefono = new RelativeLayout(this);
		relativeTelefono.addView(telefonoTxt);
		relativeTelefono.addView(telefonoField, layoutField);

		sectionToAdd.addView(relativeTelefono);

		TextView emailtxt = new TextView(this);
		emailtxt.setText("e-mail");
		emailtxt.setTextSize(16);
		emailtxt.setPadding(15, 15, 0, 5);

		emailField = new EditText(this);
		emailField.setSingleLine();
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailField.setTextSize(16);
		emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));


		RelativeLayout relativeEmail = new RelativeLayout(this);
		relativeEmail.addView(emailtxt);
		relativeEmail.addView(emailField, layoutField);

		sectionToAdd.addView(relativeEmail);

		TextView placa = new TextView(this);
		placa.setText("Placa");
		placa.setTextSize(16);
		placa.setPadding(15, 15, 0, 5);
		
		placaField = new EditText(this);
		placaField.setSingleLine();
		placaField.setTextSize(16);
		placaField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));


		RelativeLayout relativePlaca = new RelativeLayout(this);
		relativePlaca.addView(placa);
		relativePlaca.addView(placaField, layoutField);
		relativePlaca.setPadding(0, 0, 0, 7);

		sectionToAdd.addView(relativePlaca);


		// Removing and re-adding buttons_container moves it to the end of accident_main, so the
		// buttons stay below the newest section.
		RelativeLayout relative = (RelativeLayout) findViewById(R.id.buttons_container);
		mainLayout.removeView(relative);
		mainLayout.addView(relative);

	}

	/**
	 * Adds a EditText and TextView to the layout when the "Agregar seccion de
	 * testigo" button is used
	 * */
	public void addWitness()
	{
		// Builds the same layout as addDriver, except that the last row is a numeric Cédula field
		// instead of Placa. The fields are locals that can only be reached through the testigo
		// lists. The caller must update witnessCount.
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.accident_main);
		TextView title = new TextView(this);
		title.setText("Testigo");
		title.setTextSize(24);
		title.setTypeface(null, Typeface.BOLD);
		title.setPadding(15, 5, 0, 5);
		title.setTextColor(getResources().getColor(R.color.white));
		mainLayout.addView(title);

		LinearLayout sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 7, 15, 7);
		mainLayout.addView(sectionToAdd, layoutParams);

		RelativeLayout.LayoutParams layoutField = new RelativeLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 7);

		TextView nombreTxt = new TextView(this);
		nombreTxt.setText("Nombre");
		nombreTxt.setTextSize(16);
		nombreTxt.setPadding(15, 15, 0, 5);

		EditText nombreField = new EditText(this);
		nombreField.setSingleLine();
		nombreField.setTextSize(16);
		nombreField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		// The four fields are appended in a single call, so index i refers to the same witness in
		// every list.
		testigoNombre.add(nombreField);

		RelativeLayout relativeNombre = new RelativeLayout(this);
		relativeNombre.addView(nombreTxt);
		relativeNombre.addView(nombreField, layoutField);

		sectionToAdd.addView(relativeNombre);

		TextView telefonoTxt = new TextView(this);
		telefonoTxt.setText("Teléfono");
		telefonoTxt.setTextSize(16);
		telefonoTxt.setPadding(15, 15, 0, 5);

		EditText telefonoField = new EditText(this);
		telefonoField.setSingleLine();
		telefonoField.setInputType(InputType.TYPE_CLASS_PHONE);
		telefonoField.setTextSize(16);
		telefonoField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		testigoTelefono.add(telefonoField);

		RelativeLayout relativeTelefono = new RelativeLayout(this);
		relativeTelefono.addView(telefonoTxt);
		relativeTelefono.addView(telefonoField, layoutField);

		sectionToAdd.addView(relativeTelefono);

		TextView emailtxt = new TextView(this);
		emailtxt.setText("e-mail");
		emailtxt.setTextSize(16);
		emailtxt.setPadding(15, 15, 0, 5);

		EditText emailField = new EditText(this);
		emailField.setSingleLine();
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailField.setTextSize(16);
		emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		testigoEmail.add(emailField);

		RelativeLayout relativeEmail = new RelativeLayout(this);
		relativeEmail.addView(emailtxt);
		relativeEmail.addView(emailField, layoutField);

		sectionToAdd.addView(relativeEmail);

		TextView cedulaTxt = new TextView(this);
		cedulaTxt.setText("Cédula");
		cedulaTxt.setTextSize(16);
		cedulaTxt.setPadding(15, 15, 0, 5);

		EditText cedulaField = new EditText(this);
		cedulaField.setSingleLine();
		cedulaField.setInputType(InputType.TYPE_CLASS_NUMBER);
		cedulaField.setTextSize(16);
		cedulaField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		testigoCedula.add(cedulaField);

		RelativeLayout relativeCedula = new RelativeLayout(this);
		relativeCedula.setPadding(0, 0, 0, 7);
		relativeCedula.addView(cedulaTxt);
		relativeCedula.addView(cedulaField, layoutField);

		sectionToAdd.addView(relativeCedula);

		// As in addDriver, this keeps the buttons below the section just added.
		RelativeLayout relative = (RelativeLayout) findViewById(R.id.buttons_container);
		mainLayout.removeView(relative);
		mainLayout.addView(relative);

	}

	// Adds a witness section
	public void addSection(View v)
	{
		// Worked example: the third press raises witnessCount to 3, which removes btn_agregar from
		// buttons_container. Recreating the activity inflates the layout again and brings the
		// button back, which is why onCreate repeats the removal.
		addWitness();
		witnessCount++;
		if (witnessCount >= 3)
		{
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.buttons_container);

			ImageButton agregarBtn = (ImageButton) findViewById(R.id.btn_agregar);
			relative.removeView(agregarBtn);
		}
	}

	// Uses the fields as body of the email, the configured report address as CC and the photos as attachments
	public void sendEmail(View v)
	{

		// Builds an HTML body with the driver block first and then one block per witness, in list
		// order.
		String emailSubject = "Reporte de accidente";
		StringBuilder emailBody = new StringBuilder();
		
		// Append driver
		emailBody.append("<b>Conductor: </b><br />");
		// The body is built as HTML and turned into styled text by Html.fromHtml. Field text is
		// escaped, so it shows as typed.
		emailBody.append("<b>Nombre: </b>" + TextUtils.htmlEncode(nombreField.getText().toString()) + "<br />");
		emailBody.append("<b>Teléfono: </b>" + TextUtils.htmlEncode(telefonoField.getText().toString()) + "<br />");
		emailBody.append("<b>Correo: </b>" + TextUtils.htmlEncode(emailField.getText().toString()) + "<br />");
		emailBody.append("<b>Placa: </b>" + TextUtils.htmlEncode(placaField.getText().toString()) + "<br />");
		emailBody.append("<br />");
		
		// Loops over indexes 0 to witnessCount - 1, the same range that onSaveInstanceState uses.
		for (int i = 0; i < witnessCount; i++)
		{
			emailBody.append("<b>Testigo: </b><br />");
			emailBody.append("<b>Nombre: </b>" + TextUtils.htmlEncode(testigoNombre.get(i).getText().toString()) + "<br />");
			emailBody.append("<b>Teléfono: </b>" + TextUtils.htmlEncode(testigoTelefono.get(i).getText().toString()) + "<br />");
			emailBody.append("<b>Correo: </b>" + TextUtils.htmlEncode(testigoEmail.get(i).getText().toString()) + "<br />");
			emailBody.append("<b>Cédula: </b>" + TextUtils.htmlEncode(testigoCedula.get(i).getText().toString()) + "<br />");
			emailBody.append("<br />");
		}

		// The CC list holds the single address from ConfigurationManager. No EXTRA_EMAIL recipient
		// is set on the intent.
		String[] aEmailCCList =
		{ ConfigurationManager.getInstance().getReportCCEmail() };

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, aEmailCCList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		// EXTRA_TEXT gets the styled text produced by Html.fromHtml, not the raw markup string.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody.toString()));

		// Grants the receiving app read access to the content URIs passed in EXTRA_STREAM.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String cpath : imagesURIs)
		{
			Uri u = Uri.parse(cpath);
			String[] proj =
			{ MediaStore.Images.Media.DATA };
			// Each stored content URI is resolved to a file path through the DATA column. Without a
			// cursor, a row or a path, the content URI itself is attached.
			Cursor cursor = this.getContentResolver().query(u, proj, null, null, null);
			String fpath = null;
			// query can return null; fpath then stays null and the content URI is kept.
			if (cursor != null)
			{
				try
				{
					// The finally block closes the cursor whether or not this lookup throws.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst())
					{
						fpath = cursor.getString(column_index);
					}
				}
				finally
				{
					cursor.close();
				}
			}

			if (fpath != null)
			{
				File file = new File(fpath);
				u = Uri.parse("file://" + file.getAbsolutePath());
			}
			uris.add(u);
		}

		// Holds one Uri per stored photo, in capture order.
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		// The chooser lets the user pick which app sends the report each time.
		startActivity(Intent.createChooser(emailIntent, "Enviar correo..."));

	}

	public void takePhoto(View v)
	{
		// No output file extra is set, so onActivityResult relies on the URI the camera returns in
		// the result's data.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takePictureIntent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures, other request codes, and results without a data URI add nothing.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK
				&& data != null && data.getData() != null)
		{
			// Nothing here checks the count; loadImages hides imageButton3 once exactly three URIs
			// are stored.
			imagesURIs.add(data.getData().toString());
			loadImages();
		}
	}

	private void loadImages()
	{
		// Clears images_container before adding the counter, so repeated calls replace the text
		// instead of stacking new views.
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.images_container);
		mainLayout.removeAllViews();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(15, 25, 0, 0);
		TextView photoCounter = new TextView(this);

		// Worked example: with two stored URIs this shows "Se han tomado 2 de 3 fotos."
		photoCounter.setText("Se han tomado " + imagesURIs.size() + " de 3 fotos.");
		photoCounter.setTextColor(getResources().getColor(R.color.white));
		photoCounter.setGravity(Gravity.CENTER_HORIZONTAL);

		mainLayout.addView(photoCounter, lp);
		// Only a count of exactly 3 hides imageButton3, and nothing in this class makes it visible
		// again. After a recreate, the freshly inflated button is visible until this check runs.
		if (imagesURIs.size() == 3)
		{
			View btn = findViewById(R.id.imageButton3);
			btn.setVisibility(View.GONE);
		}
	}

}
