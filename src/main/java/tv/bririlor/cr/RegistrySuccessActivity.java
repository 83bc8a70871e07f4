/*
 * Shows the registration success screen. Its close button and the back key both leave it for
 * RegisterHomeActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class RegistrySuccessActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registry_success);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_success, menu);
		return true;
	}
	
	public void cerrar(View view){
		Intent myIntent = new Intent(view.getContext(),RegisterHomeActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(myIntent, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent myIntent = new Intent(App.getContext(),RegisterHomeActivity.class);
	    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(myIntent, 1);
	        // Returning true consumes the back key so the default finish does not run; other keys
	        // get the default handling.
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

}
