/*
 * A registration start screen that offers three paths through button clicks: calling the sign-up
 * number from ConfigurationManager, opening RegistryTypeActivity for the form, or opening
 * ActivationActivity to unlock.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import tv.bririlor.cr.utilities.ConfigurationManager;

public class RegisterHomeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_home);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_register_home, menu);
		return true;
	}
	
	public void registerCall(View view) {
		String telNumber = ConfigurationManager.getInstance().getPhoneNumberSignUp();
		
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// For a number such as 5550100 this gives tel:5550100. ACTION_CALL places the call
		// directly rather than opening the dialer.
		String phoneURI = String.format("tel:%s", telNumber);
		callIntent.setData(Uri.parse(phoneURI));
		
		startActivity(callIntent);
		
	}
	
	public void registerForm(View view) {
		Intent myIntent = new Intent(this, RegistryTypeActivity.class);
		this.startActivityForResult(myIntent, 1);
	}
	
	public void goToUnlock(View view) {
		Intent myIntent = new Intent(view.getContext(), ActivationActivity.class);
		this.startActivityForResult(myIntent, 1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
}
