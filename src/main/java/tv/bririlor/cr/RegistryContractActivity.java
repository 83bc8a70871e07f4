/*
 * Shows the contract for the user's service type and opens the first registry step once the user
 * accepts. onCreate picks a raw resource from the RegistryData service type, reads all of it as
 * UTF-8 and shows it in a TextView inside the scroll container. A flag can swallow every touch.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import tv.bririlor.cr.utilities.RegistryData;

public class RegistryContractActivity extends Activity {

	private boolean stopUserInteractions = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registry_contract);
		
		/* Get contract strings */
		int resId;
		// Case is ignored here. Any other value, null included, selects the protege contract,
		// because the call is made on the literal.
		if("BririLor Amigo".equalsIgnoreCase(RegistryData.getInstance().getServiceType())) {
			resId = R.raw.contrato_amigo;
		} else {
			resId = R.raw.contrato_protege;
		}
		
		InputStream inputStream = App.getContext().getResources().openRawResource(resId);
		 
	    Writer writer = new StringWriter();
	 
	    char[] buffer = new char[1024];
	    try {
	        Reader reader = new BufferedReader(
	                new InputStreamReader(inputStream, "UTF-8"));
	        int n;
	        // Only the n chars just read are copied, so a short final read adds no stale buffer
	        // data.
	        while ((n = reader.read(buffer)) != -1) {
	            writer.write(buffer, 0, n);
	        }
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
		
		// A ScrollView takes only one direct child, so addView throws if the layout already gives
		// contract_container one. After a read error, the text is whatever was read before the
		// failure.
		TextView tv = new TextView(this);
		tv.setText(writer.toString());
		
		ScrollView container = (ScrollView) findViewById(R.id.contract_container);
		container.addView(tv);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_contract, menu);
		return true;
	}

	
	public void acceptDisclaimer(View view) {
		Intent myIntent = new Intent(this, RegistryStepOneActivity.class);
		this.startActivity(myIntent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // While the flag is true, every touch is reported as handled and never reaches any view.
	    return stopUserInteractions ? true : super.dispatchTouchEvent(ev);
	}
}
