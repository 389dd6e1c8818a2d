/*
 * Sends one of the two support forms to the server as a URL-encoded POST on a background thread.
 * onPreExecute shows the activity's loading panel, and doInBackground reads the fields straight
 * from the activity. It posts either the signup to support.php or the in-app form to tripod.php,
 * and onPostExecute restores the form and reports the result. The two requests are linked through
 * the "Support" shared preferences: a successful signup stores the response body as sid, and the
 * in-app request sends it back. The server base comes from the "server" key, with a built-in
 * default when that key is absent.
 */
package com.jalsalio.lloyd.fittests.run.controllers.support;

import android.content.Context;
import android.os.AsyncTask;

import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.XML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class ThreadRequeteHTTP extends AsyncTask<Object, Object, Object> {

	/**
	 * Supplies the form fields, the shared preferences and the loading panel.
	 */
	private Support _activity;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
	 * doInBackground returns, so it sees the final value.
	 */
	private boolean requestOk = false;
	/**
	 * Chooses between the in-app request and the signup request.
	 */
	private boolean _inApp = false;

	public ThreadRequeteHTTP(Support activity){
		_activity = activity;
	}
	
	/**
	 * Support passes true here only for the in-app form.
	 */
	public ThreadRequeteHTTP(Support activity, boolean inApp){
		_activity = activity;
		_inApp = inApp;
	}
	
	/**
	 * Runs on the UI thread before the request starts.
	 */
	protected void onPreExecute(){
		_activity.screenLoad();
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		if(_inApp){
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			// The base URL and the endpoint name are joined directly, so a stored base has to end
			// with a slash to form a valid path.
			HttpPost httppost = new HttpPost(_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).getString("server", "https://app-backend.example/") + "tripod.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				// The sid from the last successful signup, or an empty string if none has been
				// stored.
				nameValuePairs.add(new BasicNameValuePair("sid", _activity.getSharedPreferences("Support", Context.MODE_PRIVATE).getString("sid", "")));
				nameValuePairs.add(new BasicNameValuePair("app", "ft"));
				// Device language from the default locale, for example "fr" on a French device.
				nameValuePairs.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
				nameValuePairs.add(new BasicNameValuePair("name", _activity.et_support_nom_inapp.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("address", _activity.et_support_adresse_inapp.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("country", _activity.et_support_pays_inapp.getText().toString()));

				// The pairs are encoded as form data and sent as the POST body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				// requestOk becomes true when the server accepts the form with a 2xx status. An error
				// status, a ClientProtocolException or an IOException leaves it false.
				requestOk = httpclient.execute(httppost).getStatusLine().getStatusCode() / 100 == 2;

			} catch (ClientProtocolException e) {

			} catch (IOException e) {
			}
		}else{
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).getString("server", "https://app-backend.example/") + "support.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				nameValuePairs.add(new BasicNameValuePair("app", "ft"));
				nameValuePairs.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
				nameValuePairs.add(new BasicNameValuePair("name", _activity.et_support_name.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("orga", _activity.et_support_organisation.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("phone", _activity.et_support_telephone.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("mail", _activity.et_support_mail.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("function", _activity.et_support_fonction.getText().toString()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				// The body is read before the status is checked, so an error response's body is
				// also consumed, and convertStreamToString closes its stream.
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				String sid = convertStreamToString(is);
				// The whole response body of an accepted (2xx) signup is kept as sid, including the
				// newline that convertStreamToString adds. A body "abc" is stored as "abc\n". An
				// error page is no sid.
				if (response.getStatusLine().getStatusCode() / 100 == 2) {
					// commit writes synchronously on this background thread, so the sid is stored
					// before onPostExecute runs.
					_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putString("sid", sid).commit();
					requestOk = true;
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {
			}
		}

		// The result is not used; onPostExecute reads requestOk instead.
		return null;
	}

	/**
	 * Reads the stream line by line with the platform default charset and appends a newline after
	 * every line, so "a\r\nb" becomes "a\nb\n" and an empty body gives "". A read error keeps the
	 * lines read so far, and the stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Runs on the UI thread after doInBackground, whether the request succeeded or not.
	 */
	protected void onPostExecute(Object _requete){

		_activity.screenStopLoad();

		if (_inApp) {
			if(requestOk){
				Alert alert = new Alert(_activity, "", XML.getString("support_TrepiedSuccess_title"));
				alert.show();
				// The saved flag makes onStart lock the form on later visits, and
				// disableInappSupport locks it right away.
				_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putBoolean("SupportSubmitInapp", true).commit();
				_activity.disableInappSupport();
			}else{
				Alert alert = new Alert(_activity, XML.getString("support_TrepiedFail_title"), XML.getString("support_TrepiedFail_message"));
				alert.show();
			}
		}else{
			if(requestOk){
				Alert alert = new Alert(_activity, XML.getString("support_SubscriptionSuccess_title"), XML.getString("support_SubscriptionSuccess_message"));
				alert.show();
				// SupportSubmit opens the in-app button in onClick, and the values saved below
				// refill the signup form when a new instance starts.
				_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putBoolean("SupportSubmit", true).commit();

				// Each value is committed in its own edit, read from the fields as they stand when
				// the request finishes.
				_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putString("Nom", _activity.et_support_name.getText().toString()).commit();
				_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putString("Organisation", _activity.et_support_organisation.getText().toString()).commit();
				_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putString("Telephone", _activity.et_support_telephone.getText().toString()).commit();
				_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putString("Mail", _activity.et_support_mail.getText().toString()).commit();
				_activity.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putString("Fonction", _activity.et_support_fonction.getText().toString()).commit();
			}else{
				Alert alert = new Alert(_activity, "", XML.getString("support_SubscriptionFail_title"));
				alert.show();
			}
		}

		super.onPostExecute(_requete);
	}

}
