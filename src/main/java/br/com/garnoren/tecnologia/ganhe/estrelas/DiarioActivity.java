/*
 * Runs a daily star reward that is unlocked by a rewarded video ad. While the button text is
 * anything but COLETAR, a click shows the ad. A completed ad sets the text to COLETAR, and the
 * next click adds a random reward to the stars count in the "data" preferences, records the day in
 * the "dias" list and reports the totals with a GET request. The adReady flag is set by the load
 * callback and cleared after each showing, when a new ad is loaded. initViews must run before
 * initAds, because initAds passes loadListener, which initViews creates.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.FirebaseApp;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

public class DiarioActivity extends AppCompatActivity {
	
	private Toolbar toolbar;
	private AppBarLayout appBar;
	private CoordinatorLayout coordinator;
	private LinearLayout firstLayout;
	private LinearLayout secondLayout;
	private Button collectButton;
	private TextView statusText;
	
	private SharedPreferences prefs;
	private HttpClient requester;
	private HttpClient.ResponseCallback listener;
	private IUnityAdsLoadListener loadListener;
	private IUnityAdsShowListener showListener;
	
	private double reward = 0;
	private boolean collecting = false;
	private boolean adReady = false;
	private String gameId = "YOUR_UNITY_GAME_ID";
	private String mediaType = "video";
	private String placementId = "diario";
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.diario);
		initViews(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initAds();
	}
	
	private void initViews(Bundle _savedInstanceState) {
		appBar = (AppBarLayout) findViewById(R.id._app_bar);
		coordinator = (CoordinatorLayout) findViewById(R.id._coordinator);
		toolbar = (Toolbar) findViewById(R.id._toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		firstLayout = (LinearLayout) findViewById(R.id.linear1);
		secondLayout = (LinearLayout) findViewById(R.id.linear3);
		collectButton = (Button) findViewById(R.id.button1);
		statusText = (TextView) findViewById(R.id.textview1);
		prefs = getSharedPreferences("data", Activity.MODE_PRIVATE);
		requester = new HttpClient(this);
		
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text doubles as state: only COLETAR pays out, and any other text,
				// including the "Recebido " set after paying, shows an ad instead.
				if (collectButton.getText().toString().equals("COLETAR")) {
					// only collect once per stored day
					if (!prefs.getString("dias", "").contains(prefs.getString("data", ""))) {
						if (prefs.getString("data", "").contains("not")) {
							AppUtils.showMessage(getApplicationContext(), "Erro");
						}
						else {
							// getRandom is called with 25 and 100 and the result is held as a
							// double, so a reward of 37 is shown and sent as 37.0.
							reward = AppUtils.getRandom(25, 100);
							if (prefs.getString("dias", "").contains(prefs.getString("data", ""))) {
								statusText.setText("Volte amanhã");
							}
							else {
								if (prefs.getString("data", "").contains("not")) {
									statusText.setText("Erro: 100");
								}
								else {
									statusText.setText("acabou de ganhar: ".concat(String.valueOf(reward).concat(" Estrelas")));
									// stars must already hold a numeric string: it is parsed, the
									// reward is added and the sum is cut to a long, so "120" plus
									// 37.0 is stored as "157".
									prefs.edit().putString("stars", String.valueOf((long)(Double.parseDouble(prefs.getString("stars", "")) + reward))).commit();
									// Appends ", " and the day value, so an empty dias with day d1
									// becomes ", d1", and then ", d1, d2".
									prefs.edit().putString("dias", prefs.getString("dias", "").concat(", ".concat(prefs.getString("data", "")))).commit();
									collectButton.setText("Recebido ");
									// The query is built by plain concatenation in the order a, u,
									// n, p, ad, v, c, with p holding the stars total just stored
									// and v the reward; the reply goes to listener, whose
									// callbacks do nothing.
									requester.startRequest("GET", "https://service.example/contap/relatorio?a=Ganhe nas Estrelas&u=".concat(prefs.getString("uid", "").concat("&n=".concat("Relatório de ganho unity".concat("&p=".concat(prefs.getString("stars", "").concat("&ad=".concat(prefs.getString("ads", "").concat("&v=".concat(Double.toString(reward).concat("&c=".concat(prefs.getString("code", "")))))))))))), "body", listener);
								}
							}
						}
					}
				}
				else {
					showAd();
				}
			}
		});
		
		listener = new HttpClient.ResponseCallback() {
			@Override
			public void onResponse(String tag, String responseBody, HashMap<String, Object> responseHeaders) {
			}
			
			@Override
			public void onErrorResponse(String tag, String message) {
			}
		};
		
		loadListener = new IUnityAdsLoadListener() {
			@Override
			public void onUnityAdsAdLoaded(String placementId) {
				adReady = true;
			}
			
			@Override
			public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
				adReady = false;
			}
		};
		showListener = new IUnityAdsShowListener() {
			@Override
			public void onUnityAdsShowStart(String placementId) {}
			
			@Override
			public void onUnityAdsShowClick(String placementId) {}
			
			@Override
			public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
				// Runs for every end state; only COMPLETED, on a day not yet collected and without
				// "not" in the day value, turns the button to COLETAR, so a skipped ad leaves it
				// unchanged.
				if (prefs.getString("dias", "").contains(prefs.getString("data", ""))) {
					statusText.setText("já coletou hoje, volte novamente amanhã");
				}
				else {
					if (prefs.getString("data", "").contains("not")) {
						AppUtils.showMessage(getApplicationContext(), "Erro");
					}
					else if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
						collectButton.setText("COLETAR");
					}
				}
				// Clearing the flag before reloading makes showAd refuse until the new ad's load
				// callback fires; the field is qualified because the parameter of the same name
				// hides it.
				adReady = false;
				UnityAds.load(DiarioActivity.this.placementId, loadListener);
			}
			
			@Override
			public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {}
		};
	}
	
	private void initAds() {
		collecting = false;
		gameId = "YOUR_UNITY_GAME_ID";
		mediaType = "video";
		placementId = "diario";
		collecting = false;
		UnityAds.initialize(this, gameId, false);
		UnityAds.load(placementId, loadListener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	/**
	 * Shows the ad only after a load callback has set adReady; otherwise the status text reports
	 * that the ad has not loaded.
	 */
	public void showAd() {
		if (adReady) {
			UnityAds.show(this, placementId, showListener);
		}
		else {
			statusText.setText("Anúncio não carregou ainda.");
		}
	}
}
