/*
 * Shows the promotion's terms by reading a raw resource as UTF-8 into one string and placing it in
 * a TextView inside the layout's ScrollView. acceptDisclaimer records acceptance on
 * RegistryPromo3Activity's static flag and closes this screen, so the form's onResume ticks its
 * box.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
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

public class RegistryPromo4Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_registry_promo4);
			int current = getRequestedOrientation();
			if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		InputStream is = App.getContext().getResources().openRawResource(R.raw.contrato_promo);
		
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		
		try 
		{
	        Reader reader = new BufferedReader(
	                new InputStreamReader(is, "UTF-8"));
	        int n;
	        // Reads up to 1024 characters per pass until read returns -1; if an IOException stops
	        // the loop, the text copied so far is still shown.
	        while ((n = reader.read(buffer)) != -1) 
	        {
	            writer.write(buffer, 0, n);
	        }
	    }
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
	    } catch (IOException e) {
			e.printStackTrace();
		} finally {
		    // The stream is closed in finally whether or not the reading succeeded.
		    try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		TextView content = new TextView( this );
		content.setText(writer.toString());
		ScrollView contractContainer = (ScrollView)findViewById(R.id.contract_container);
		contractContainer.addView(content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo4, menu);
		return true;
	}
	
	public void acceptDisclaimer( View view )
	{
		RegistryPromo3Activity.setAccepted();
		finish();
	}
}
