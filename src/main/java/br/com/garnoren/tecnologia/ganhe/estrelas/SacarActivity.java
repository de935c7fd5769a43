/*
 * Withdrawal screen that turns the saved star balance into a payout request. The caller's intent
 * supplies the required points ("pontos"), the value label ("valor") and the payment method
 * ("fina"). initScreen compares the balance stored under "stars" in the "data" preferences with
 * the required points. It then either shows the one account field that method needs, or hides the
 * form and shows the shortfall. A tap on the withdraw button shows a video ad if one is loaded,
 * validates the fields into payee and sends one GET request; the response callback then deducts
 * the points and records the returned code. Unity Ads listeners track video load state and place
 * the banner view.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.ArrayList;
import java.util.HashMap;

public class SacarActivity extends androidx.appcompat.app.AppCompatActivity {
	
	private LinearLayout linearRoot;
	private LinearLayout linearSecond;
	private TextView summaryText;
	private LinearLayout formLayout;
	private TextView alertText;
	private ImageView icon;
	private TextView starsText;
	private EditText keyInput;
	private EditText accountInput;
	private EditText emailInput;
	private Button withdrawButton;
	
	private HttpClient client;
	private HttpClient.ResponseCallback callback;
	private SharedPreferences prefs;
	
	private IUnityAdsLoadListener loadListener;
	private IUnityAdsShowListener showListener;
	
	/**
	 * Text after the "fail-code:" prefix of an accepted reply; it is also saved as "code" and sent
	 * as n= in the next request.
	 */
	private String failCode = "";
	private String lastMessage = "";
	private String unityGameId = "UNITY_GAME_ID";
	private String adPlacement = "video";
	private String rewardPlacement = "";
	private boolean adShown = false;
	/**
	 * Set true by loadListener and false on a failed load; showRewardAd shows the video only while
	 * this is true.
	 */
	private boolean adLoaded = false;
	private String paymentMethod = "";
	private String payee = "";
	private String amount = "";
	private String bannerPlacement = "banner";
	/**
	 * Banner currently placed on screen, or null when none is held; toggleBanner reads it to
	 * choose between loading and destroying.
	 */
	private View bannerView;
	
	private ArrayList<HashMap<String, Object>> alertItems = new ArrayList<>();
	private Intent resultIntent = new Intent();
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.sacar);
		
		bindViews(state);
		
		com.google.firebase.FirebaseApp.initializeApp(this);
		
		// Must come after bindViews, because initScreen uses the views, prefs and loadListener
		// that bindViews sets up.
		initScreen();
	}
	
	private void bindViews(Bundle state) {
		
		linearRoot = (LinearLayout) findViewById(R.id.linear1);
		linearSecond = (LinearLayout) findViewById(R.id.linear3);
		summaryText = (TextView) findViewById(R.id.textview1);
		formLayout = (LinearLayout) findViewById(R.id.linear2);
		alertText = (TextView) findViewById(R.id.alert);
		icon = (ImageView) findViewById(R.id.imageview1);
		starsText = (TextView) findViewById(R.id.stars);
		keyInput = (EditText) findViewById(R.id.edittext);
		accountInput = (EditText) findViewById(R.id.edittext1);
		emailInput = (EditText) findViewById(R.id.edittext2);
		withdrawButton = (Button) findViewById(R.id.button1);
		
		client = new HttpClient(this);
		// The same "data" preferences file that the raffle screens read "uid" from.
		prefs = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		withdrawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on every tap, before any check, so the ad appears even when the balance is
				// too low or validation fails.
				showRewardAd();
				// Re-checks the balance at tap time; both "stars" and "pontos" must hold numeric
				// strings, or parseDouble throws NumberFormatException.
				if (Double.parseDouble(prefs.getString("stars", "")) >= Double.parseDouble(getIntent().getStringExtra("pontos"))) {
					// Pix and phone-recharge methods normally take the key from keyInput; the Pix
					// email variant keeps keyInput hidden and uses accountInput instead.
					if (getIntent().getStringExtra("fina").contains("Pix") || getIntent().getStringExtra("fina").contains("Recarga")) {
						// Only one of the two fields is visible for a given method, so both being
						// empty means the visible one is blank.
						if (accountInput.getText().toString().equals("") && keyInput.getText().toString().equals("")) {
							accountInput.setError("Insira sua Chave Pix");
							keyInput.setError("Insira sua Chave Pix");
						} else {
							if (!emailInput.getText().toString().equals("")) {
								if (emailInput.getText().toString().contains("@")) {
									// Strip the mask characters from CPF / phone keys
									payee = keyInput.getText().toString();
									// Worked example: "123.456.789-01" becomes "12345678901" and
									// "(11)98765-4321" becomes "11987654321".
									payee = payee.replace("-", "");
									payee = payee.replace(".", "");
									payee = payee.replace("(", "");
									payee = payee.replace(")", "");
									// A Pix email key comes from accountInput, so it replaces the
									// stripped keyInput value.
									if (getIntent().getStringExtra("fina").contains("Email")) {
										payee = accountInput.getText().toString();
									}
								} else {
									emailInput.setError("Insira o seu email para contato");
								}
							} else {
								emailInput.setError("Insira o seu email para contato");
							}
						}
					} else {
						// PicPay, Mercado Pago and the PayPal fallback all take the account from
						// accountInput and differ only in the error hint.
						if (getIntent().getStringExtra("fina").contains("PicPay")) {
							if (accountInput.getText().toString().equals("")) {
								accountInput.setError("Insira seu @usuário PicPay ");
							} else {
								if (!emailInput.getText().toString().equals("")) {
									if (emailInput.getText().toString().contains("@")) {
										payee = accountInput.getText().toString();
									} else {
										emailInput.setError("Insira o seu email para contato");
									}
								} else {
									emailInput.setError("Insira o seu email para contato");
								}
							}
						} else {
							if (getIntent().getStringExtra("fina").contains("Mercado")) {
								if (accountInput.getText().toString().equals("")) {
									accountInput.setError("Insira seu Email Mercado Pago");
								} else {
									if (!emailInput.getText().toString().equals("")) {
										if (emailInput.getText().toString().contains("@")) {
											payee = accountInput.getText().toString();
										} else {
											emailInput.setError("Insira o seu email para contato");
										}
									} else {
										emailInput.setError("Insira o seu email para contato");
									}
								}
							} else {
								if (accountInput.getText().toString().equals("")) {
									accountInput.setError("Insira o seu email PayPal");
								} else {
									if (!emailInput.getText().toString().equals("")) {
										if (emailInput.getText().toString().contains("@")) {
											payee = accountInput.getText().toString();
										} else {
											emailInput.setError("Insira o seu email para contato");
										}
									} else {
										emailInput.setError("Insira o seu email para contato");
									}
								}
							}
						}
					}
					// The branches above only flag field errors, so the request is gated again
					// here on a non-empty payee and a contact email containing "@".
					if (!payee.equals("")) {
						if (!emailInput.getText().toString().equals("")) {
							if (emailInput.getText().toString().contains("@")) {
								// Hiding the button blocks repeat taps while the request is in
								// flight; the callback shows it again on a non-success reply or a
								// connection error.
								withdrawButton.setVisibility(View.GONE);
								alertText.setText("Processando...");
								// Query fields in order: n = stored "code", s = stored "key", co =
								// encoded payee, em = encoded email, f = payment method, r = "0",
								// u = "uid", cp = current "stars", v = value label, av = stored
								// "versão". "br" is the tag handed back to the callback.
								client.startRequest("GET", "https://payouts.example/contap/sacar?a=Ganhe nas Estrelas&ci=N:A&es=Solicitado&n=".concat(prefs.getString("code", "").concat("&s=".concat(prefs.getString("key", "").concat("&d=N:A&co=".concat(Uri.encode(payee).concat("&em=".concat(Uri.encode(emailInput.getText().toString()).concat("&f=".concat(paymentMethod.concat("&r=".concat("0".concat("&u=".concat(prefs.getString("uid", "").concat("&cp=".concat(prefs.getString("stars", "").concat("&v=".concat(amount).concat("&av=".concat(prefs.getString("versão", ""))))))))))))))))))), "br", callback);
							}
						}
					}
				}
			}
		});
		
		// Assigned after the click listener is registered; this works because the listener reads
		// the field when tapped, not when created.
		callback = new HttpClient.ResponseCallback() {
			@Override
			public void onResponse(String tag, String response, HashMap<String, Object> headers) {
				// A "fail-code:" reply carries the next request code and means the request was accepted
				if (response.contains("fail-code:")) {
					// replace removes every "fail-code:" occurrence and keeps all the remaining
					// text as the code.
					failCode = response.replace("fail-code:", "");
					prefs.edit().putString("code", failCode).commit();
					// Deducts the required points and truncates to a whole number. For example,
					// stars "350" minus pontos "300" gives 50.0, stored as "50", which the next
					// check then raises to "100".
					prefs.edit().putString("stars", String.valueOf((long)(Double.parseDouble(prefs.getString("stars", "")) - Double.parseDouble(getIntent().getStringExtra("pontos"))))).commit();
					alertText.setText("Solicitação enviada com sucesso, o pagamento será feito no prazo é de 1-21 dias úteis");
					// Floors the balance at 100 after each accepted withdrawal.
					if (Double.parseDouble(prefs.getString("stars", "")) < 100) {
						prefs.edit().putString("stars", "100").commit();
					}
					// Marks that a withdrawal went through; initScreen reads this to hide the
					// button on the "R$ 1,00" option.
					prefs.edit().putString("sacado", "sim").commit();
					// Appends " : " plus the new code to the history string, so an empty history
					// becomes " : " followed by the code.
					prefs.edit().putString("saques", prefs.getString("saques", "").concat(" : ".concat(prefs.getString("code", "")))).commit();
					starsText.setText(prefs.getString("stars", ""));
				} else {
					withdrawButton.setVisibility(View.VISIBLE);
					if (response.contains("\"alerta\"")) {
						// Parsed as a JSON array of objects; only the first element's "alerta"
						// value is shown.
						alertItems = new com.google.gson.Gson().fromJson(response, new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						alertText.setText(alertItems.get(0).get("alerta").toString());
					} else {
						// An HTML page is replaced by a fixed message instead of being shown raw.
						if (response.contains("!DOCTYPE")) {
							alertText.setText("Não foi possível concluir a sua solicitação code de erro: 102");
						} else {
							alertText.setText(response);
						}
					}
				}
			}
			
			@Override
			public void onErrorResponse(String tag, String error) {
				withdrawButton.setVisibility(View.VISIBLE);
				alertText.setText("Não foi possível conectar");
				AppUtils.showMessage(getApplicationContext(), "Não foi possível conectar");
			}
		};
		
		loadListener = new IUnityAdsLoadListener() {
			
			@Override
			public void onUnityAdsAdLoaded(String placementId) {
				adLoaded = true;
			}
			
			@Override
			public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
				adLoaded = false;
			}
		};
		
		// All show callbacks are empty, so finishing, skipping or failing the video does not
		// affect the withdrawal flow.
		showListener = new IUnityAdsShowListener() {
			@Override
			public void onUnityAdsShowStart(String placementId) {
				
			}
			
			@Override
			public void onUnityAdsShowClick(String placementId) {
				
			}
			
			@Override
			public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
				
			}
			
			@Override
			public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
				
			}
		};
	}
	
	/**
	 * Fills the screen from the intent extras and the stored balance, then starts Unity Ads; it
	 * runs once from onCreate.
	 */
	private void initScreen() {
		starsText.setText(prefs.getString("stars", ""));
		amount = getIntent().getStringExtra("valor");
		summaryText.setText(getIntent().getStringExtra("pontos").concat(" = ").concat(getIntent().getStringExtra("valor")));
		paymentMethod = getIntent().getStringExtra("fina");
		keyInput.setVisibility(View.GONE);
		// The "R$ 1,00" option can be taken once: after an accepted withdrawal sets "sacado" to
		// "sim", the button is hidden here.
		if (amount.equals("R$ 1,00")) {
			if (prefs.getString("sacado", "").equals("sim")) {
				withdrawButton.setVisibility(View.GONE);
				AppUtils.showMessage(getApplicationContext(), "Valor já sacado feche o aplicativo e abra novamente");
			}
		}
		// Same balance check as the click handler; with enough stars, the form shows the single
		// field the method needs.
		if (Double.parseDouble(prefs.getString("stars", "")) >= Double.parseDouble(getIntent().getStringExtra("pontos"))) {
			alertText.setText("Os saques levam de 1-21 dias úteis para serem pagos, caso esse prazo seja excedido entre em contato pelo email: suporte@rewards.example ou whatsapp, clicando em suporte");
			// Methods are matched by case-sensitive substring in this order: "cpf", "Email",
			// "celular", "Recarga", "Mercado", "PicPay", then PayPal as the fallback. The first
			// match wins.
			if (getIntent().getStringExtra("fina").contains("cpf")) {
				keyInput.setVisibility(View.VISIBLE);
				keyInput.setHint("Chave Pix CPF");
				// The mask inserts punctuation while the user types; the click handler strips it
				// again before sending.
				keyInput.addTextChangedListener(InputMasks.create(keyInput, "###.###.###-##"));
				accountInput.setVisibility(View.GONE);
			} else {
				if (getIntent().getStringExtra("fina").contains("Email")) {
					accountInput.setHint("Chave Pix email");
				} else {
					if (getIntent().getStringExtra("fina").contains("celular")) {
						keyInput.setVisibility(View.VISIBLE);
						keyInput.setHint("Chave Pix celular");
						keyInput.addTextChangedListener(InputMasks.create(keyInput, "(##)#####-####"));
						accountInput.setVisibility(View.GONE);
					} else {
						if (getIntent().getStringExtra("fina").contains("Recarga")) {
							keyInput.setVisibility(View.VISIBLE);
							keyInput.setHint("Número de telefone");
							keyInput.addTextChangedListener(InputMasks.create(keyInput, "(##)#####-####"));
							accountInput.setVisibility(View.GONE);
						} else {
							if (getIntent().getStringExtra("fina").contains("Mercado")) {
								accountInput.setHint("email Mercado Pago");
							} else {
								if (getIntent().getStringExtra("fina").contains("PicPay")) {
									accountInput.setHint("@usuário PicPay");
								} else {
									accountInput.setHint("email PayPal");
								}
							}
						}
					}
				}
			}
		} else {
			formLayout.setVisibility(View.GONE);
			// Shows the shortfall as a whole number: pontos "500" with stars "320" gives "Valor
			// insuficiente ganhe mais: 180 Estrelas para sacar " followed by the value label.
			alertText.setText("Valor insuficiente ganhe mais: ".concat(String.valueOf((long)(Double.parseDouble(getIntent().getStringExtra("pontos")) - Double.parseDouble(prefs.getString("stars", "")))).concat(" Estrelas para sacar ")).concat(amount));
		}
		adShown = false;
		rewardPlacement = "rewardedVideo";
		adShown = false;
		// Initialises the SDK with test mode off before the video load that follows.
		UnityAds.initialize(this, unityGameId, false);
		UnityAds.load(adPlacement, loadListener);
		// Registered before toggleBanner, so the first banner load reports back to BannerListener.
		UnityBanners.setBannerListener(new BannerListener());
		toggleBanner();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * BannerListener keeps bannerView in step with what is shown, so the next call takes the other
	 * path.
	 */
	public void toggleBanner() {
		if (bannerView == null) {
			UnityBanners.loadBanner(this, "banner");
		} else {
			UnityBanners.destroy();
		}
	}
	
	/**
	 * Does nothing until loadListener has reported a loaded video.
	 */
	public void showRewardAd() {
		if (adLoaded) {
			UnityAds.show(this, adPlacement, showListener);
		}
	}
	
	/**
	 * Adds each loaded banner to the R.id.grupo container and requests a new one when a banner is
	 * unloaded.
	 */
	private class BannerListener implements IUnityBannerListener {
		@Override
		public void onUnityBannerLoaded(String placementId, View view) {
			// For the first banner, the view is removed from the container before being added, so
			// the same view is not added to it twice.
			if (bannerView == null) {
				((ViewGroup) findViewById(R.id.grupo)).removeView(view);
				bannerView = view;
				((ViewGroup) findViewById(R.id.grupo)).addView(view);
			} else {
				bannerView = view;
				((ViewGroup) findViewById(R.id.grupo)).addView(view);
			}
		}
		
		@Override
		public void onUnityBannerUnloaded(String placementId) {
			// Clearing bannerView makes toggleBanner take the load path, so an unload triggers a
			// fresh banner request plus a toast of the placement id followed by " Erro".
			bannerView = null;
			toggleBanner();
			AppUtils.showMessage(getApplicationContext(), placementId.concat(" Erro"));
		}
		
		@Override
		public void onUnityBannerShow(String placementId) {
			
		}
		
		@Override
		public void onUnityBannerHide(String placementId) {
			
		}
		
		@Override
		public void onUnityBannerClick(String placementId) {
			
		}
		
		@Override
		public void onUnityBannerError(String message) {
			
		}
	}
}
