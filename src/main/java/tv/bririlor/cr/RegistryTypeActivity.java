package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;

import tv.bririlor.cr.utilities.RegistryData;

/**
 * First screen of the online registration: the user chooses the service
 * ("BririLor Protege" or "BririLor Amigo"), which decides the contract, whether
 * vehicles are asked for and the monthly payments offered.
 */
public class RegistryTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registry_type);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_type, menu);
		return true;
	}

	public void next(View view) {
		Spinner product = (Spinner) findViewById(R.id.spinner1);
		// The item text itself is the service type, as products_array spells it.
		RegistryData.getInstance().setServiceType(product.getSelectedItem().toString());

		Intent myIntent = new Intent(this, RegistryContractActivity.class);
		startActivityForResult(myIntent, 1);
	}
}
