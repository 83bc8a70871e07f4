/*
 * Collects a customer's name, two surnames, eight-digit mobile number and email in form rows built
 * in code, then posts them with the country code to the registry service, but only once the terms
 * box is ticked and every field passes validFields. A static isAccepted flag links this screen
 * with RegistryPromo4Activity: seeDisclaimer opens that screen, its accept button calls
 * setAccepted, and onResume ticks the box on return. While the request runs, a dialog is shown and
 * dispatchTouchEvent swallows touches. processResponse ends that state, saves the entries and
 * restarts at MainActivity on status 200, and otherwise opens RegistryPromo5Activity.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.WebServiceAsyncConnection;

public class RegistryPromo3Activity extends Activity {

	private EditText name;
	private EditText lastName;
	private EditText secondLastName;
	private EditText phone;
	private EditText email;
	/**
	 * Static so that RegistryPromo4Activity can set it through setAccepted without a reference to
	 * this instance; onCreate clears it so each new form starts unticked.
	 */
	private static boolean isAccepted;
	private AlertDialog alert;
	boolean stopUserInteractions;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			// requestWindowFeature has to run before setContentView, which is why both sit at the
			// start of this block.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_registry_promo3);
			int current = getRequestedOrientation();
			if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		stopUserInteractions = false;
		
		isAccepted = false;
		addCustomer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo3, menu);
		return true;
	}

	/**
	 * Keeps each EditText in a field so that sendData, validFields and processResponse can read it
	 * later.
	 */
	private void addCustomer()
	{
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.registry_promo_3_container);

		// Create LinearLayout
		LinearLayout sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));

		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(15, 7, 15, 7);

		mainLayout.addView(sectionToAdd, params);

		RelativeLayout.LayoutParams layoutField = new RelativeLayout.LayoutParams
				(200,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 7);

		TextView nameTxt = new TextView(this);
		nameTxt.setText("Nombre*");
		name = new EditText(this);
		// Each field gets a fixed id, from 65500 to 65504, because addField places its label with
		// a LEFT_OF rule that refers to the field by id.
		name.setId(65500);
		name.setHint("Nombre*");
		addField(sectionToAdd, nameTxt, name);
		
		TextView lastNameTxt = new TextView(this);
		lastNameTxt.setText("1er Apellido*");
		lastName = new EditText(this);
		lastName.setId(65501);
		lastName.setHint("1er Apellido*");
		addField(sectionToAdd, lastNameTxt, lastName);
		
		
		TextView secondLastNameTxt = new TextView(this);
		secondLastNameTxt.setText("2do Apellido*");
		secondLastName = new EditText(this);
		secondLastName.setId(65502);
		secondLastName.setHint("2do Apellido*");
		addField(sectionToAdd, secondLastNameTxt, secondLastName);
		
		
		TextView phoneTxt = new TextView(this);
		phoneTxt.setText("Celular*");
		phone = new EditText(this);
		phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		phone.setId(65503);
		phone.setHint("Celular*");
		addField(sectionToAdd, phoneTxt, phone);
		
		TextView emailTxt = new TextView(this);
		emailTxt.setText("Correo electrónico*");
		email = new EditText(this);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		email.setId(65504);
		email.setHint("Correo electrónico*");
		addField(sectionToAdd, emailTxt, email);
		
		email.setPadding(0, 0, 0, 7);

	}

	/**
	 * Builds one row. The field is 200 pixels wide and pinned to the right edge, and the label
	 * fills the space to its left; that rule uses field.getId(), so the field must already have an
	 * id.
	 */
	private void addField(LinearLayout section, TextView label, EditText field)
	{
		RelativeLayout relative = new RelativeLayout(this);
		section.addView(relative);

		RelativeLayout.LayoutParams layoutField = new RelativeLayout.LayoutParams
				(200,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 0);
		field.setSingleLine();
		field.setTextSize(16);
		field.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		relative.addView(field, layoutField);

		RelativeLayout.LayoutParams layoutText = new RelativeLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutText.addRule(RelativeLayout.LEFT_OF, field.getId());
		label.setTextSize(16);
		label.setPadding(15, 15, 0, 5);
		relative.addView(label, layoutText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a true flag is applied: after RegistryPromo4Activity's accept button sets it and
		// finishes, this runs on return and ticks the box.
		if(isAccepted)
		{
			CheckBox check = (CheckBox)findViewById(R.id.checkBox1);
			check.setChecked(isAccepted);
		}
	}

	public void seeDisclaimer( View view )
	{
		Intent myIntent = new Intent(this, RegistryPromo4Activity.class);
		startActivityForResult(myIntent, 0);
	}

	/**
	 * The check box is tested first, so while it is unticked validFields never runs and no field
	 * errors appear; either failure opens RegistryPromo5Activity.
	 */
	public void sendData( View view )
	{
		CheckBox check = (CheckBox)findViewById(R.id.checkBox1);
		if( check.isChecked() && validFields())
		{		
			String serviceURL = ConfigurationManager.getInstance().getServiceURLRegistryPromo();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("firstName", name.getText().toString() ));
			nameValuePairs.add(new BasicNameValuePair("lastName", lastName.getText().toString() ));
			nameValuePairs.add(new BasicNameValuePair("secondLastName", secondLastName.getText().toString() ));
			nameValuePairs.add(new BasicNameValuePair("mobileNumber", phone.getText().toString() ));
			nameValuePairs.add(new BasicNameValuePair("emailAddress", email.getText().toString() ));
			nameValuePairs.add(new BasicNameValuePair("mobileCountryCode", ConfigurationManager.getInstance().getCountryCode() ));

			// The string names this class's processResponse, and the two are tied only by that
			// text, with no compile-time check.
			WebServiceAsyncConnection async = new WebServiceAsyncConnection( serviceURL, nameValuePairs, this, "processResponse" );
			async.execute();  

			alert = new AlertDialog.Builder(this).setTitle("Enviando Registro").setMessage("Procesando solicitud ...").create();
			alert.show();
			stopUserInteractions = true;
		}
		else
		{
			Intent myIntent = new Intent(this, RegistryPromo5Activity.class);
			startActivityForResult(myIntent, 0);
		}

	}  

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Returning true without passing the event on consumes every touch while a request is
        // pending, so the form can't be edited or sent again; otherwise events reach the views as
        // usual.
        boolean dispatch=true;
        if(stopUserInteractions)
            dispatch=true;
        else
            dispatch=super.dispatchTouchEvent(ev);
        return dispatch;
    }
	
	public void processResponse( JSONObject results )
	{
		// Interaction is re-enabled and the dialog closed before the status is read, so both
		// happen on success, on refusal and on a malformed reply.
		stopUserInteractions=false;
		alert.dismiss();
		try {
			if( 200 == results.getInt("status") )
			{
				// The phone number stored here is what RegistryPromo6Activity later sends with the
				// activation code.
				PreferencesManager.setPhoneNumber(phone.getText().toString());
				PreferencesManager.setStringPreference(PreferencesManager.KEY_NAME, name.getText().toString());
				PreferencesManager.setStringPreference(PreferencesManager.KEY_1_LAST, lastName.getText().toString());
				PreferencesManager.setStringPreference(PreferencesManager.KEY_2_LAST, secondLastName.getText().toString());
				PreferencesManager.setStringPreference(PreferencesManager.KEY_EMAIL, email.getText().toString());
				
				Intent myIntent = new Intent(this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK empties the task, so MainActivity becomes its only
				// screen and Back does not return to registration.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivityForResult(myIntent, 0);
				finish();
			}
			else
			{
				// The service refused the registration: the error screen, as for a bad field.
				Intent myIntent = new Intent(this, RegistryPromo5Activity.class);
				startActivityForResult(myIntent, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Intent myIntent = new Intent(this, RegistryPromo5Activity.class);
			startActivityForResult(myIntent, 0);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			Intent myIntent = new Intent(this, RegistryPromo5Activity.class);
			startActivityForResult(myIntent, 0);
		}

	}
	
	private boolean validFields()
	{
		boolean valid = true;

		if(name.getText().toString().isEmpty())
		{
			valid = false;
			name.setError("Favor verificar que el campo Nombre tenga datos ya que es requerido.");
		}
		if(lastName.getText().toString().isEmpty())
		{
			valid = false;
			lastName.setError("Favor verificar que el campo 1er Apellido tenga datos ya que es requerido.");
		}
		if(secondLastName.getText().toString().isEmpty())
		{
			valid = false;
			secondLastName.setError("Favor verificar que el campo 2do Apellido tenga datos ya que es requerido.");
		}
		if(phone.getText().toString().isEmpty())
		{
			valid = false;
			phone.setError("Favor verificar que su teléfono sea de 8 dígitos y que no tenga caracteres especiales.");
		}
		if(email.getText().toString().isEmpty())
		{
			valid = false;
			email.setError("Formato de correo inválido. Favor verificar que tenga el formato usuario@dominio.com.");
		}
		if(!phone.getText().toString().isEmpty() &&
				!Pattern.matches("[0-9]{8}", phone.getText()))
		{
			valid = false;
			phone.setError("Favor verificar que su teléfono sea de 8 dígitos y que no tenga caracteres especiales.");
		}
		if(!email.getText().toString().isEmpty() && 
				!Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}", email.getText()))
		{
			valid = false;
			email.setError("Formato de correo inválido. Favor verificar que tenga el formato usuario@dominio.com.");
		}

		return valid;
	}

	public static void setAccepted()
	{
		isAccepted = true;
	}
}
