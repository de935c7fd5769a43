/*
 * Fetches a text for the user stored under "uid" in the "data" preferences and shows it. onCreate
 * binds the views and callback, then loadDiary sends one GET request. The reply goes into the text
 * view as raw text, and a connection error only shows a toast.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;

public class SorteioDActivity extends androidx.appcompat.app.AppCompatActivity {
	
	private LinearLayout rootLayout;
	private TextView titleText;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private TextView diaryText;
	
	private HttpClient client;
	private HttpClient.ResponseCallback callback;
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.sorteio_d);
		
		bindViews(state);
		
		FirebaseApp.initializeApp(this);
		
		loadDiary();
	}
	
	private void bindViews(Bundle state) {
		
		rootLayout = (LinearLayout) findViewById(R.id.linear1);
		titleText = (TextView) findViewById(R.id.textview1);
		scrollView = (ScrollView) findViewById(R.id.vscroll1);
		contentLayout = (LinearLayout) findViewById(R.id.linear2);
		diaryText = (TextView) findViewById(R.id.textview2);
		
		client = new HttpClient(this);
		prefs = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		// Created in bindViews, before loadDiary runs, so the request already has its callback.
		callback = new HttpClient.ResponseCallback() {
			@Override
			public void onResponse(String tag, String response, HashMap<String, Object> headers) {
				// No parsing is done: whatever the server returns, including an HTML page, is
				// shown as is.
				diaryText.setText(response);
			}
			
			@Override
			public void onErrorResponse(String tag, String error) {
				// The text view is left unchanged on failure.
				AppUtils.showMessage(getApplicationContext(), "Erro de conexão");
			}
		};
	}
	
	private void loadDiary() {
		// Sends the stored uid, or an empty value when none is stored, as the u parameter.
		client.startRequest("GET", "https://rewards.example/sdiario?u=".concat(prefs.getString("uid", "")), "body", callback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
