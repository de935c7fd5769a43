/*
 * Start screen: each launch seeds the private "data" preferences with 100 stars and a random uid
 * when they are absent or empty, stores today's date, and makes seven buttons open their screens
 * through one shared Intent.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {
	
	private SharedPreferences data;
	/**
	 * Reused by every button; each click sets its target class before starting it.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		_open(R.id.abrir_roleta, RoletaActivity.class);
		_open(R.id.abrir_diario, DiarioActivity.class);
		_open(R.id.abrir_palavras, PalavrasActivity.class);
		_open(R.id.abrir_sorteio, SorteioActivity.class);
		_open(R.id.abrir_sorteio_d, SorteioDActivity.class);
		_open(R.id.abrir_sacar, MetodoActivity.class);
		_open(R.id.abrir_historico, HistoryActivity.class);
	}
	
	private void initializeLogic() {
		// A missing value and an empty one read the same; stars are kept as the string "100", not
		// as a number.
		if (data.getString("stars", "").equals("")) {
			data.edit().putString("stars", "100").commit();
		}
		if (data.getString("uid", "").equals("")) {
			data.edit().putString("uid", UUID.randomUUID().toString()).commit();
		}
		// Overwritten on every start, in day-month-year form with dashes.
		data.edit().putString("data", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
	}
	
	public void _open(int _button, final Class<?> _screen) {
		findViewById(_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), _screen);
				// Only the payout menu gets extras: 1000 points for R$ 1,00.
				if (_screen == MetodoActivity.class) {
					intent.putExtra("pontos", "1000");
					intent.putExtra("valor", "R$ 1,00");
				}
				startActivity(intent);
			}
		});
	}
}
