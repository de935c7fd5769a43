/*
 * Raffle-ticket screen that asks the server for the user's ticket by the stored "uid" when it
 * opens. One callback handles both this lookup and the purchase request. A reply containing
 * "sucesso" is parsed as JSON and its first item's "texto" and "mensagem" are shown. A reply
 * containing "falha" reveals the purchase form, and anything else shows a generic error. The buy
 * button sends the name, contact and uid, and hides the form while it waits.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SorteioActivity extends androidx.appcompat.app.AppCompatActivity {
	
	private LinearLayout layoutRoot;
	private LinearLayout searchLayout;
	private LinearLayout buyLayout;
	private TextView resultText;
	private ProgressBar progressBar;
	private EditText nameInput;
	private EditText contactInput;
	private Button buyButton;
	
	private SharedPreferences prefs;
	private HttpClient client;
	private HttpClient.ResponseCallback callback;
	
	/**
	 * Parsed reply from the last "sucesso" response.
	 */
	private ArrayList<HashMap<String, Object>> tickets = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.sorteio);
		
		bindViews(state);
		
		com.google.firebase.FirebaseApp.initializeApp(this);
		
		loadTicket();
	}
	
	private void bindViews(Bundle state) {
		
		layoutRoot = (LinearLayout) findViewById(R.id.linear1);
		searchLayout = (LinearLayout) findViewById(R.id.search);
		buyLayout = (LinearLayout) findViewById(R.id.compre);
		resultText = (TextView) findViewById(R.id.pesquisa);
		progressBar = (ProgressBar) findViewById(R.id.progressbar1);
		nameInput = (EditText) findViewById(R.id.nome);
		contactInput = (EditText) findViewById(R.id.whats);
		buyButton = (Button) findViewById(R.id.comprar);
		
		prefs = getSharedPreferences("data", Activity.MODE_PRIVATE);
		client = new HttpClient(this);
		
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, so any non-empty text is accepted as name and
				// contact.
				if (!nameInput.getText().toString().equals("") && !contactInput.getText().toString().equals("")) {
					// The form is hidden while the request runs; a "falha" reply shows it again.
					buyLayout.setVisibility(View.GONE);
					client.startRequest("GET", "https://rewards.example/contap/comprarbilhete?nome=".concat(Uri.encode(nameInput.getText().toString()).concat("&contato=".concat(Uri.encode(contactInput.getText().toString()).concat("&uid=".concat(prefs.getString("uid", ""))))))
							, "body", callback);
				} else {
					AppUtils.showMessage(getApplicationContext(), "Coloque o seu nome e email");
				}
			}
		});
		
		// Assigned after the click listener is set; the listener reads this field at tap time, by
		// which point it is already assigned.
		callback = new HttpClient.ResponseCallback() {
			@Override
			public void onResponse(String tag, String response, HashMap<String, Object> headers) {
				// The bar is hidden on every reply and on errors, and nothing in this class shows
				// it again.
				progressBar.setVisibility(View.GONE);
				// Checked before "falha", so a reply containing both words is treated as success.
				if (response.contains("sucesso")) {
					// Expects a JSON array whose first object has "texto" and "mensagem" keys.
					tickets = new com.google.gson.Gson().fromJson(response, new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					buyLayout.setVisibility(View.GONE);
					resultText.setText(tickets.get(0).get("texto").toString());
					AppUtils.showMessage(getApplicationContext(), tickets.get(0).get("mensagem").toString());
				} else {
					if (response.contains("falha")) {
						buyLayout.setVisibility(View.VISIBLE);
					} else {
						resultText.setText("Erro inesperado 😔");
					}
				}
			}
			
			@Override
			public void onErrorResponse(String tag, String error) {
				AppUtils.showMessage(getApplicationContext(), "Erro de conexão");
				resultText.setText("Não foi possível conectar ao servidor tente novamente mais tarde, certifique-se de que está conectado a internet.");
				progressBar.setVisibility(View.GONE);
			}
		};
	}
	
	private void loadTicket() {
		// Anonymous subclass whose build method sets a 15 px corner radius and the opaque colour
		// 0xFF5566FF, then returns itself so the shape is made in one expression.
		GradientDrawable buttonShape = new GradientDrawable(){
		public GradientDrawable build(int radius, int color) {
			setCornerRadius(radius);setColor(color);return this;
		}}.build(15, 0xFF5566FF);
		buyButton.setBackground(buttonShape);
		// The form stays hidden until the lookup reply contains "falha".
		buyLayout.setVisibility(View.GONE);
		// Lookup request; its reply goes through the same callback as a purchase.
		client.startRequest("GET", "https://rewards.example/contap/verbilhete?a=Ganhe nas Estrelas&u=".concat(prefs.getString("uid", "")), "body", callback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
