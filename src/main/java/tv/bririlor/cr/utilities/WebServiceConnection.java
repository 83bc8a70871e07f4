package tv.bririlor.cr.utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Cliente de los servicios web de BririLor: envía los parámetros como un
 * formulario (POST, UTF-8) y devuelve la respuesta JSON.
 */
public class WebServiceConnection
{
	private static final int TIMEOUT = 15000;

	/**
	 * Blocks until the answer arrives, so it must not run on the main thread of a
	 * newer target (WebServiceAsyncConnection runs it in the background).
	 *
	 * @return the answer as a JSONObject, or null on any failure (no connection,
	 * an HTTP error, a body that is not a JSON object)
	 */
	public static JSONObject getServiceResponse(String url, List<NameValuePair> nameValuePairs)
	{
		HttpURLConnection connection = null;
		try
		{
			StringBuilder form = new StringBuilder();
			for(NameValuePair pair : nameValuePairs)
			{
				if(form.length() > 0)
				{
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				form.append('=');
				form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);

			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while((n = in.read(buffer)) != -1)
			{
				answer.write(buffer, 0, n);
			}
			in.close();

			return new JSONObject(answer.toString("UTF-8"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
