/*
 * Shows the user's withdrawal history: loadHistory sends a GET with the stored code, and the
 * callback fills either the list or the message text, depending on the body. A body with a "valor"
 * key is parsed by Gson into a list of maps, kept in entries and shown through HistoryAdapter,
 * which reads each row's email, data, estado and valor. A body mentioning Nenhum is shown with its
 * p and br tags stripped. Any other body, or a failed request, shows an error, and the progress
 * bar is hidden in every case. initViews must run before loadHistory so that listener is set.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends AppCompatActivity {
	
	private LinearLayout contentLayout;
	private ListView listView;
	private LinearLayout answerLayout;
	private TextView messageText;
	private ProgressBar progressBar;
	
	private HttpClient requester;
	private HttpClient.ResponseCallback listener;
	private SharedPreferences prefs;
	
	private String response = "";
	private ArrayList<HashMap<String, Object>> entries = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.history);
		initViews(_savedInstanceState);
		com.google.firebase.FirebaseApp.initializeApp(this);
		loadHistory();
	}
	
	private void initViews(Bundle _savedInstanceState) {
		contentLayout = (LinearLayout) findViewById(R.id.linear1);
		listView = (ListView) findViewById(R.id.listview1);
		answerLayout = (LinearLayout) findViewById(R.id.linear_awser);
		messageText = (TextView) findViewById(R.id.textview1);
		progressBar = (ProgressBar) findViewById(R.id.progressbar1);
		requester = new HttpClient(this);
		prefs = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		listener = new HttpClient.ResponseCallback() {
			@Override
			public void onResponse(String tag, String responseBody, HashMap<String, Object> responseHeaders) {
				// Substring checks on the raw text choose the branch, so any body containing the
				// quoted key valor is treated as a list of entries.
				if (responseBody.contains("\"valor\"")) {
					response = responseBody;
					// separate adjacent JSON objects with commas
					response = response.replace("}{", "},{");
					// With Object values Gson reads JSON numbers as Double, so a valor of 10 is
					// displayed as "10.0"; the parsed list replaces entries.
					entries = new Gson().fromJson(response, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					listView.setAdapter(new HistoryAdapter(entries));
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					messageText.setText("Atenção: os saques tem um prazo de pagamento de 1-21 dias úteis (segunda á sexta, exceto feriados).");
				}
				else {
					if (responseBody.contains("Nenhum")) {
						response = responseBody;
						// Only these exact tags are removed; any other markup stays in the shown
						// text.
						response = response.replace("<p>", "");
						response = response.replace("</p>", "");
						response = response.replace("<br>", "");
						messageText.setText(response);
					}
					else {
						messageText.setText("Erro interno tente novamente mais tarde, se persistir entre em contato com o suporte ");
					}
				}
				// Reached after all three branches, so the spinner stops whatever the body held.
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onErrorResponse(String tag, String message) {
				messageText.setText("Erro de conexão verifique se está conectado a internet");
				progressBar.setVisibility(View.GONE);
			}
		};
	}
	
	private void loadHistory() {
		// The stored code is appended as it is, and the tag "body" is passed through to the
		// callbacks, which ignore it.
		requester.startRequest("GET", "https://backend.example/contap/saques?a=GE&c=".concat(prefs.getString("code", "")), "body", listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	public class HistoryAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> items;
		/**
		 * Keeps the given list without copying it; getItem and getCount read it.
		 */
		public HistoryAdapter(ArrayList<HashMap<String,Object>> entries) {
			items = entries;
		}
		
		@Override
		public HashMap<String, Object> getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View view = convertView;
			// A recycled row is reused as it is, and only its four value fields are set below;
			// otherwise the saques row layout is inflated with no parent.
			if (view == null) {
				view = inflater.inflate(R.layout.saques, null);
			}
			
			final LinearLayout linear19 = (LinearLayout) view.findViewById(R.id.linear19);
			final LinearLayout linear13 = (LinearLayout) view.findViewById(R.id.linear13);
			final HorizontalScrollView hscroll1 = (HorizontalScrollView) view.findViewById(R.id.hscroll1);
			final LinearLayout linear18 = (LinearLayout) view.findViewById(R.id.linear18);
			final LinearLayout linear14 = (LinearLayout) view.findViewById(R.id.linear14);
			final LinearLayout linear15 = (LinearLayout) view.findViewById(R.id.linear15);
			final LinearLayout linear16 = (LinearLayout) view.findViewById(R.id.linear16);
			final LinearLayout linear17 = (LinearLayout) view.findViewById(R.id.linear17);
			final TextView textview9 = (TextView) view.findViewById(R.id.textview9);
			final TextView email = (TextView) view.findViewById(R.id.email);
			final TextView textview10 = (TextView) view.findViewById(R.id.textview10);
			final TextView data = (TextView) view.findViewById(R.id.data);
			final TextView textview12 = (TextView) view.findViewById(R.id.textview12);
			final TextView estado = (TextView) view.findViewById(R.id.estado);
			final TextView textview11 = (TextView) view.findViewById(R.id.textview11);
			final TextView valor = (TextView) view.findViewById(R.id.valor);
			
			// Rows read the activity's entries rather than items; both refer to the same list
			// because onResponse builds the adapter from entries. Each entry needs non-null email,
			// data, estado and valor, since toString is called on each.
			email.setText(entries.get(position).get("email").toString());
			data.setText(entries.get(position).get("data").toString());
			estado.setText(entries.get(position).get("estado").toString());
			valor.setText(entries.get(position).get("valor").toString());
			
			return view;
		}
	}
}
