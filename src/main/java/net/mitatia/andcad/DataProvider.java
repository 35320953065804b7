/*
 * Sends one form-encoded POST to a stats script on a fixed server. The request carries the
 * device's ANDROID_ID and a second fixed parameter, and the response and any errors are ignored.
 */
package net.mitatia.andcad;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataProvider
{
	private static final String SERVER = "https://www.cad-stats.example/android/";
	
	public static void andcad_stats(Context context)
	{
		HttpClient httpClient = new DefaultHttpClient();

		try
		{
            // Compose a POST query that sends the phone id and the shared secret
            HttpPost httppost = new HttpPost(SERVER + "andcad_stats.php");
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair("phone_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
            nvp.add(new BasicNameValuePair("s3CR3t", "YOUR_STATS_SECRET"));
            httppost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));

			// The call blocks the calling thread until the request completes or fails. Protocol
			// and I/O errors are swallowed, and the finally block shuts down the connection
			// manager in every case.
			httpClient.execute(httppost);
		} catch (ClientProtocolException e) {} catch (IOException e) {}
		finally { httpClient.getConnectionManager().shutdown(); }
	}

}
