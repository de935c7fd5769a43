/*
 * Lets the user pick a payout method and then opens SacarActivity. Six buttons share one click
 * pattern. Each copies the "pontos" and "valor" string extras from the Intent that opened this
 * screen, adds a "fina" extra naming the chosen method, and starts SacarActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. onCreate inflates the layout, wires the views and listeners, and then
 * initializes Firebase.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

public class MetodoActivity extends AppCompatActivity {
	
	private LinearLayout linear1;
	private LinearLayout linear_pal;
	private LinearLayout linear_pic;
	private LinearLayout linear_merc;
	private Button picpay;
	private Button paypal;
	private Button pix_email;
	private Button pix_celular;
	private Button pix_cpf;
	private Button mercado;
	
	private SharedPreferences data;
	/**
	 * One Intent is reused by every button. Each click resets its target class, all three extras
	 * and its flags, so a later click never carries the earlier choice's "fina" value.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be set before initialize runs, because initialize looks up views by id
		// and would get null otherwise.
		setContentView(R.layout.metodo);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds views by id and attaches the six payout listeners. Listeners only fire after onCreate
	 * returns, so the launching Intent's extras are read at click time, not here.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear_pal = findViewById(R.id.linear_pal);
		linear_pic = findViewById(R.id.linear_pic);
		linear_merc = findViewById(R.id.linear_merc);
		picpay = findViewById(R.id.picpay);
		paypal = findViewById(R.id.paypal);
		pix_email = findViewById(R.id.pix_email);
		pix_celular = findViewById(R.id.pix_celular);
		pix_cpf = findViewById(R.id.pix_cpf);
		mercado = findViewById(R.id.mercado);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		picpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Passes the points and value through unchanged. If the launching Intent lacks
				// either extra, getStringExtra returns null and that null is forwarded.
				intent.setClass(getApplicationContext(), SacarActivity.class);
				intent.putExtra("pontos", getIntent().getStringExtra("pontos"));
				intent.putExtra("valor", getIntent().getStringExtra("valor"));
				// The "fina" extra is the only value that differs between the six handlers:
				// "PicPay" here, then "PayPal", "Pix(Email)", "Pix(celular)", "Pix(cpf)" and
				// "Mercado Pago".
				intent.putExtra("fina", "PicPay");
				// setFlags replaces any earlier flags. With CLEAR_TOP, if SacarActivity is already
				// in this task's stack, the activities above it are cleared so it ends up on top
				// with these extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		paypal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SacarActivity.class);
				intent.putExtra("pontos", getIntent().getStringExtra("pontos"));
				intent.putExtra("valor", getIntent().getStringExtra("valor"));
				intent.putExtra("fina", "PayPal");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		pix_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SacarActivity.class);
				intent.putExtra("pontos", getIntent().getStringExtra("pontos"));
				intent.putExtra("valor", getIntent().getStringExtra("valor"));
				intent.putExtra("fina", "Pix(Email)");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		pix_celular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SacarActivity.class);
				intent.putExtra("pontos", getIntent().getStringExtra("pontos"));
				intent.putExtra("valor", getIntent().getStringExtra("valor"));
				intent.putExtra("fina", "Pix(celular)");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		pix_cpf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SacarActivity.class);
				intent.putExtra("pontos", getIntent().getStringExtra("pontos"));
				intent.putExtra("valor", getIntent().getStringExtra("valor"));
				intent.putExtra("fina", "Pix(cpf)");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		mercado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SacarActivity.class);
				intent.putExtra("pontos", getIntent().getStringExtra("pontos"));
				intent.putExtra("valor", getIntent().getStringExtra("valor"));
				intent.putExtra("fina", "Mercado Pago");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	private void initializeLogic() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
