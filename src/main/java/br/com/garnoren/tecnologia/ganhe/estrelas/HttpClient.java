package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClient {
	
	private Activity activity;
	
	public HttpClient(Activity activity) {
		this.activity = activity;
	}
	
	// Makes the request off the UI thread and hands its answer, whatever its status, or the failure to the callback on the UI thread.
	public void startRequest(final String method, final String url, final String tag, final ResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) toUrl(url).openConnection();
					connection.setRequestMethod(method);
					// Statuses of 400 and up read the error stream, so their body also reaches
					// onResponse. getErrorStream can give null, which leaves the body empty.
					InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// read gives -1 at the end of the stream, and the loop stops on that or on 0.
					for (int n; in != null && (n = in.read(buffer)) > 0; ) {
						body.write(buffer, 0, n);
					}
					// The body is read as UTF-8 whatever charset the server names.
					final String response = body.toString("UTF-8");
					final HashMap<String, Object> headers = new HashMap<>();
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// HttpURLConnection lists the status line under a null key. That entry is
						// skipped, and a repeated header keeps only its first value.
						if (header.getKey() != null) {
							headers.put(header.getKey(), header.getValue().get(0));
						}
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(tag, response, headers);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An exception without a message reaches the callback as the text
							// "null".
							callback.onErrorResponse(tag, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
	
	// The system property "server" (such as http://127.0.0.1:8080) takes the place of each URL's scheme and host;
	// the spaces and accented letters of the URLs as written are encoded, and what the screens encoded stays as it is.
	private static URL toUrl(String url) throws Exception {
		String server = System.getProperty("server");
		if (server != null) {
			url = server.concat(url.substring(url.indexOf("/", url.indexOf("//") + 2)));
		}
		StringBuilder encoded = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so every UTF-8 byte of an accented letter is below ' ' and
			// gets escaped: 'é' becomes "%C3%A9" and a space "%20". '%' is above ' ', so escapes
			// already written pass through.
			encoded.append(b > ' ' ? String.valueOf((char) b) : String.format("%%%02X", b & 0xFF));
		}
		return new URL(encoded.toString());
	}
	
	public interface ResponseCallback {
		void onResponse(String tag, String response, HashMap<String, Object> headers);
		
		void onErrorResponse(String tag, String message);
	}
}
