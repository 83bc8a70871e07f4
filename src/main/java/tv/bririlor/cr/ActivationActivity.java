/*
 * Collects a phone number and a numeric code on a form built at runtime, and posts them with the
 * configured country code to the activation service. activar sends the request through
 * WebServiceAsyncConnection and passes processResponse by name to receive the JSON answer. On
 * status 200, processResponse stores the returned key, the phone number and the active flag
 * through PreferencesManager, then moves to MainActivity. sentPhone carries the number from
 * activar to processResponse, so processResponse depends on an earlier activar call.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.WebServiceAsyncConnection;

public class ActivationActivity extends Activity {
	/**
	 * Both fields are created in onCreate and read by activar when the request is built.
	 */
	private EditText phoneField;
	private EditText codeField;
	/**
	 * The phone number as it was sent, stored when the answer accepts the code.
	 */
	private String sentPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activation);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.validation_container);

		LinearLayout sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 35, 15, 7);
		mainLayout.addView(sectionToAdd, layoutParams);
		
		// One LayoutParams object (200 pixels wide, aligned right) is shared by both fields, so a
		// change to it affects both.
		RelativeLayout.LayoutParams layoutField = new RelativeLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 7);
		
		TextView phoneTxt = new TextView(this);
		phoneTxt.setText("Teléfono:");
		phoneTxt.setTextSize(16);
		phoneTxt.setPadding(15, 15, 0, 5);

		phoneField = new EditText(this);
		phoneField.setSingleLine();
		phoneField.setHint("Teléfono");
		phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneField.setTextSize(16);
		phoneField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
	
		RelativeLayout relativePhone = new RelativeLayout(this);
		relativePhone.addView(phoneTxt);
		relativePhone.addView(phoneField, layoutField);

		sectionToAdd.addView(relativePhone);
		
		TextView codeTxt = new TextView(this);
		codeTxt.setText("Código:");
		codeTxt.setTextSize(16);
		codeTxt.setPadding(15, 15, 0, 5);

		codeField = new EditText(this);
		codeField.setSingleLine();
		codeField.setHint("Código");
		codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeField.setTextSize(16);
		codeField.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		codeField.setPadding(0, 0, 0, 7);
		
		RelativeLayout relativeCode = new RelativeLayout(this);
		relativeCode.addView(codeTxt);
		relativeCode.addView(codeField, layoutField);

		sectionToAdd.addView(relativeCode);
	
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_activation, menu);
		return true;
	}
	
	public void activar(View v)
	{
		String serviceURL = ConfigurationManager.getInstance().getServiceURLActivation();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // Prefixing with "" turns the country code and the Editable text into Strings; an empty
        // field sends an empty value.
        nameValuePairs.add(new BasicNameValuePair("countryCode", "" + ConfigurationManager.getInstance().getCountryCode()));
        // The number is kept at send time, so processResponse stores what was actually submitted
        // even if the field changes while the request runs.
        sentPhone = "" + this.phoneField.getText();
        nameValuePairs.add(new BasicNameValuePair("phoneNumber", sentPhone));
        nameValuePairs.add(new BasicNameValuePair("validationCode", "" + this.codeField.getText()));

        // Made off the main thread, so the screen does not freeze; processResponse gets the answer.
        WebServiceAsyncConnection conn = new WebServiceAsyncConnection(serviceURL, nameValuePairs, this, "processResponse");
        conn.execute();
	}
	
	public void processResponse(JSONObject response)
	{
        try {
        	// Only status 200 has an effect; any other status leaves this screen as it is, with no
        	// message.
        	if (response.getInt("status") == 200) {
				PreferencesManager.setAppKey(response.getString("activationCode"));
				PreferencesManager.setPhoneNumber(sentPhone);
				PreferencesManager.setActive();

	            Intent myIntent = new Intent(this, MainActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// finish() runs right after, which removes this screen from the back stack behind
				// MainActivity.
				this.startActivityForResult(myIntent, 2);
				this.finish();
        	}
        } catch (JSONException e) {
			e.printStackTrace();
			// A failed request, or an answer without status or key
			Toast toast = Toast.makeText(this, "No se pudo activar. Intente de nuevo.", Toast.LENGTH_LONG);
			toast.show();
		} catch (Exception e) {
			// Any other exception, including a NullPointerException from a null response, is only
			// printed.
			e.printStackTrace();
		}
	}
}
