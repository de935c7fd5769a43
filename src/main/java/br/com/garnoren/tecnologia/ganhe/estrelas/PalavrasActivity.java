/*
 * Lets the user submit one word to a remote service and, when the service reports a lucky word,
 * adds its reward to a star total kept in the "data" preferences. Pressing send validates the
 * text, sends a GET through HttpClient whose answer arrives in responseCallback, and then shows a
 * Unity rewarded video if one has loaded. _Ads runs once from initializeLogic, after the views
 * exist. It styles two views and sets up the ad SDK and its load and show listeners, which share
 * the adReady flag.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;

public class PalavrasActivity extends AppCompatActivity {
	
	private LinearLayout rootLayout;
	private LinearLayout wordLayout;
	private TextView resultText;
	private EditText wordInput;
	private Button sendButton;
	
	private HttpClient requester;
	private HttpClient.ResponseCallback responseCallback;
	private SharedPreferences data;
	
	/**
	 * Holds the parsed reply; only its first element is read.
	 */
	private ArrayList<HashMap<String, Object>> palavras = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.palavras);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		rootLayout = findViewById(R.id.linear1);
		wordLayout = findViewById(R.id.linear4);
		resultText = findViewById(R.id.textview3);
		wordInput = findViewById(R.id.edittext1);
		sendButton = findViewById(R.id.button2);
		requester = new HttpClient(PalavrasActivity.this);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Rejects empty input and anything containing a space, so only a single word is
				// sent: "ab cd" fails, "abcd" passes.
				if ((wordInput.getText().toString().equals("") || wordInput.getText().toString().contains(" "))) {
					wordInput.setError("Digite uma palavra");
				}
				else {
					// The query carries the fixed app name, the "uid" stored in preferences and
					// the URL-encoded word. The tag "body" is handed to the callback but not
					// checked there.
					requester.startRequest("GET", "https://words-api.example/contap/palavras?a=".concat("Ganhe Estrelas".concat("&u=".concat(data.getString("uid", "").concat("&p=".concat(Uri.encode(wordInput.getText().toString())))))), "body", responseCallback);
				}
				// Runs on every click, including rejected input, but shows nothing until the load
				// listener has set adReady.
				_showAd();
			}
		});
		
		// Assigned after the click listener is created. That works because the listener reads this
		// field at click time, when it is already set.
		responseCallback =  new HttpClient.ResponseCallback() {
			@Override
			public void onResponse(String tag, String body, HashMap<String, Object> headers) {
				// A body without a quoted status key is reported as a server error without being
				// parsed.
				if (body.contains("\"status\"")) {
					palavras = new Gson().fromJson(body, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					if (palavras.get(0).get("status").toString().equals("livre")) {
						// Gson reads JSON numbers into Double, so both values are parsed as
						// doubles, added, then cast to long, which drops any fraction. A stored
						// "10" plus valor 5.0 stores "15", and 10 plus 2.7 stores "12".
						data.edit().putString("stars", String.valueOf((long)(Double.parseDouble(data.getString("stars", "")) + Double.parseDouble(palavras.get(0).get("valor").toString())))).commit();
						// The message shows valor as Gson rendered it, so a JSON 5 appears as
						// "5.0".
						resultText.setText("Parabéns ganhou: ".concat(palavras.get(0).get("valor").toString().concat(" Estrelas")));
					}
					else {
						// Status "esgotado" means the word's claim limit is reached, "esgotou"
						// that it was already claimed, and any other status that it is not a
						// winning word. None of these change stars.
						if (palavras.get(0).get("status").toString().equals("esgotado")) {
							wordInput.setError("Essa palavra atingiu o limite de reivindicação, tente outra.");
						}
						else {
							if (palavras.get(0).get("status").toString().equals("esgotou")) {
								wordInput.setError("Já reivindicou essa palavra, tente outra.");
							}
							else {
								wordInput.setError("Essa não é uma palavra de sorte.");
							}
						}
					}
				}
				else {
					resultText.setText("Erro no servidor.");
				}
			}
			@Override
			public void onErrorResponse(String tag, String error) {
				// Called when no HTTP response arrives; the stored stars stay unchanged.
				resultText.setText("Servidor não responde");
			}
		};
	}
	
	private void initializeLogic() {
		_Ads();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A show is only attempted after a load has succeeded, and showListener is only set once _Ads
	 * has run.
	 */
	public void _showAd() {
		if (adReady) {
			UnityAds.show(this, placementId, showListener);
		}
	}
	
	
	/**
	 * Must run after initialize, because it sets backgrounds on sendButton and wordLayout. Each
	 * block builds a GradientDrawable with 25 px corners and a fixed ARGB color.
	 */
	public void _Ads() {
	{
	GradientDrawable n = new GradientDrawable() {
	public GradientDrawable build(int radius, int color) {
		setCornerRadius(radius);
		setColor(color);
		return this;
	}
	}.build(25, -14575885);
	
	sendButton.setBackground(n);     }
	
	{
	GradientDrawable n = new GradientDrawable() {
	public GradientDrawable build(int radius, int color) {
		setCornerRadius(radius);
		setColor(color);
		return this;
	}
	}.build(25, -4523);
	
	wordLayout.setBackground(n);   
	}
	// These ad values repeat the field initializers declared at the end of the class.
	isInitialized = false;
	gameId = "YOUR_UNITY_GAME_ID";
	placementId = "video";
	placementType = "rewardedVideo";
	
	isInitialized = false;   
	// Initialization starts before the first load; the false argument is the SDK's test-mode
	// switch.
	UnityAds.initialize(this, gameId, false);
	loadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			adReady = true;
		}    @Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error , String message) {
			adReady = false;    }
	};    
	// First load of the placement; adReady becomes true only when onUnityAdsAdLoaded fires.
	UnityAds.load(placementId, loadListener);    
	showListener = new IUnityAdsShowListener() {
		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
			// A failed show clears adReady, and no new load is requested here.
			adReady = false;   }
		@Override
		public void onUnityAdsShowStart(String placementId) {   }
		@Override
		public void onUnityAdsShowClick(String placementId) {    }
		@Override
		public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
			// reload the activity's placement for the next show
			adReady = false;
			UnityAds.load(PalavrasActivity.this.placementId, loadListener); 
		}
	};
	}
	
	/**
	 * Field initializers; _Ads assigns the same values again.
	 */
	private String gameId = "YOUR_UNITY_GAME_ID", placementId = "video", placementType = "rewardedVideo";
	private boolean isInitialized = false, adReady = false;
	
	private IUnityAdsLoadListener loadListener;
	private IUnityAdsShowListener showListener;
}
