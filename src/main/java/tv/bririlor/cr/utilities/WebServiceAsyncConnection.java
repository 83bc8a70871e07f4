package tv.bririlor.cr.utilities;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Calls a BririLor web service off the main thread, then hands the answer back on
 * the main thread to the method of the target that was named:
 * new WebServiceAsyncConnection(url, pairs, this, "processResponse").execute()
 * ends in this.processResponse(JSONObject).
 */
public class WebServiceAsyncConnection extends AsyncTask<Void, Void, JSONObject>
{
	private final String url;
	private final List<NameValuePair> nameValuePairs;
	private final Object target;
	private final String methodName;

	public WebServiceAsyncConnection(String url, List<NameValuePair> nameValuePairs, Object target, String methodName)
	{
		this.url = url;
		this.nameValuePairs = nameValuePairs;
		this.target = target;
		this.methodName = methodName;
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		return WebServiceConnection.getServiceResponse(url, nameValuePairs);
	}

	/**
	 * A failed request answers an empty object, without "status", so every caller
	 * takes its own error path instead of failing on null.
	 */
	@Override
	protected void onPostExecute(JSONObject response)
	{
		callBack(response != null ? response : new JSONObject());
	}

	/**
	 * Calls the named method of the target, whose one parameter has the class of value.
	 */
	protected void callBack(Object value)
	{
		try
		{
			target.getClass().getMethod(methodName, value.getClass()).invoke(target, value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
