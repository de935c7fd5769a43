/*
 * Robolectric tests that tap through each screen that reaches the server, with the system property
 * "server" pointing HttpClient at a BackendStub on this machine, whose requests list logs every
 * call. Replies arrive on a background thread and come back through the main looper, so the tests
 * poll with Screens.waitFor before asserting; stars are read from the "data" preferences the
 * screens write. The static completion and showError fields of UnityAds choose how an ad ends, and
 * they are reset after each test.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import static br.com.garnoren.tecnologia.ganhe.estrelas.Screens.open;
import static br.com.garnoren.tecnologia.ganhe.estrelas.Screens.prefs;
import static br.com.garnoren.tecnologia.ganhe.estrelas.Screens.text;
import static br.com.garnoren.tecnologia.ganhe.estrelas.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.unity3d.ads.UnityAds;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that call the server, each against the backend stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private BackendStub backend;

	/**
	 * A new server for each test starts with empty logs and state; port 0 lets the system choose,
	 * and the property is set before any screen opens.
	 */
	@Before
	public void startBackend() throws Exception {
		backend = new BackendStub();
		System.setProperty("server", "http://127.0.0.1:" + backend.start(0));
	}

	@After
	public void stopBackend() {
		backend.stop();
		System.clearProperty("server");
		UnityAds.completion = UnityAds.UnityAdsShowCompletionState.COMPLETED;
		UnityAds.showError = null;
	}

	/**
	 * Stars are a decimal string; this throws NumberFormatException until MainActivity has seeded
	 * them.
	 */
	private long stars() {
		return Long.parseLong(prefs().getString("stars", ""));
	}

	/**
	 * Entries are path, '?', query, so "/contap/rela?" counts spin reports without also counting
	 * "/contap/relatorio?...".
	 */
	private long requests(String path) {
		return backend.requests.stream().filter(request -> request.startsWith(path)).count();
	}

	/**
	 * The first ten spins pay 5 to 50; the tenth report's reply ends in ": sortiado", which must
	 * set the private jackpot flag, and the eleventh spin then pays 60 to 500.
	 */
	@Test
	public void prizeWheelPaysEachSliceReportsBothSpinsAndPaysTheJackpotAfterSortiado() {
		RoletaActivity roleta = open(R.id.abrir_roleta);
		Button button = roleta.findViewById(R.id.button1);
		for (int spin = 1; spin <= 11; spin++) {
			long before = stars();
			button.performClick();
			// Runs the main looper's work due within 3.1 s, so the spin is credited before it is
			// measured.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
			long prize = stars() - before;
			assertTrue(spin + ": " + prize, spin <= 10 ? prize >= 5 && prize <= 50 : prize >= 60 && prize <= 500);
			assertEquals(String.valueOf(stars()), text(roleta, R.id.coroas));
			assertEquals("DESBLOQUEAR", button.getText().toString());
			// An effectively final copy for the lambda below.
			int spins = spin;
			// Waiting for both reports of this spin keeps the counts exact for the next one.
			waitFor(() -> requests("/contap/rela?") == spins && requests("/contap/relatorio?") == spins);
			button.performClick();
			assertEquals("GIRAR", button.getText().toString());
			if (spin == 10) {
				waitFor(() -> ReflectionHelpers.<Boolean>getField(roleta, "jackpot"));
			}
		}
		// after an ad that fails to show, the next tap turns to the other network
		button.performClick();
		// Lets a twelfth spin finish, so the taps below are unlock taps on DESBLOQUEAR.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// UnityAds.show now reports a failure instead of a start and a completion.
		UnityAds.showError = UnityAds.UnityAdsShowError.INTERNAL_ERROR;
		button.performClick();
		button.performClick();
		assertEquals("Conectando por favor aguarde...", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A skipped ad leaves ASSISTIR; a completed one gives COLETAR, and collecting pays once per
	 * stored date.
	 */
	@Test
	public void dailyRewardIsPaidAfterTheAdOncePerDate() {
		DiarioActivity diario = open(R.id.abrir_diario);
		Button button = diario.findViewById(R.id.button1);
		UnityAds.completion = UnityAds.UnityAdsShowCompletionState.SKIPPED;
		button.performClick();
		assertEquals("ASSISTIR", button.getText().toString());
		UnityAds.completion = UnityAds.UnityAdsShowCompletionState.COMPLETED;
		button.performClick();
		assertEquals("COLETAR", button.getText().toString());
		button.performClick();
		long paid = stars();
		// This counts the 100 seeded stars, so the reward itself is 25 to 100.
		assertTrue(paid >= 125 && paid <= 200);
		assertTrue(text(diario, R.id.textview1).startsWith("acabou de ganhar: "));
		waitFor(() -> requests("/contap/relatorio?") == 1);
		button.performClick();
		assertEquals("já coletou hoje, volte novamente amanhã", text(diario, R.id.textview1));
		button.performClick();
		assertEquals(paid, stars());
		// A different stored date allows another claim; the two taps watch the ad and collect.
		prefs().edit().putString("data", "01-01-2030").commit();
		button.performClick();
		button.performClick();
		assertTrue(stars() >= paid + 25);
	}

	/**
	 * Both outputs are cleared first, so the wait ends on this attempt's result rather than the
	 * previous one's.
	 */
	private String say(PalavrasActivity palavras, String word) {
		EditText field = palavras.findViewById(R.id.edittext1);
		TextView status = palavras.findViewById(R.id.textview3);
		field.setError(null);
		status.setText("");
		field.setText(word);
		palavras.findViewById(R.id.button2).performClick();
		waitFor(() -> field.getError() != null || status.length() > 0);
		return field.getError() != null ? field.getError().toString() : status.getText().toString();
	}

	@Test
	public void luckyWordAddsItsStars() {
		PalavrasActivity palavras = open(R.id.abrir_palavras);
		assertEquals("Parabéns ganhou: 50 Estrelas", say(palavras, "estrela"));
		assertEquals(150, stars());
	}

	@Test
	public void luckyWordStatusesRefusalsAndNoServer() {
		PalavrasActivity palavras = open(R.id.abrir_palavras);
		// Empty input and input with two words are refused on the screen, before any request.
		assertEquals("Digite uma palavra", say(palavras, ""));
		assertEquals("Digite uma palavra", say(palavras, "duas palavras"));
		assertEquals(0, backend.requests.size());
		String uid = prefs().getString("uid", "");
		// cometa is first claimed under another uid and the real uid is then restored, so this
		// uid's own claim gets the over-limit reply.
		prefs().edit().putString("uid", "outro").commit();
		say(palavras, "cometa");
		prefs().edit().putString("uid", uid).commit();
		assertEquals("Essa palavra atingiu o limite de reivindicação, tente outra.", say(palavras, "cometa"));
		say(palavras, "sorte");
		assertEquals("Já reivindicou essa palavra, tente outra.", say(palavras, "sorte"));
		assertEquals("Essa não é uma palavra de sorte.", say(palavras, "nuvem"));
		assertEquals(100 + 80 + 30, stars()); // cometa, claimed as another user, and sorte paid; the others nothing
		// With the server down the request fails, and the failure text replaces a status.
		backend.stop();
		assertEquals("Servidor não responde", say(palavras, "estrela"));
	}

	@Test
	public void raffleTicketIsBoughtWithNameAndContactAndShownAfterwards() {
		SorteioActivity sorteio = open(R.id.abrir_sorteio);
		View form = sorteio.findViewById(R.id.compre);
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		((EditText) sorteio.findViewById(R.id.nome)).setText("Ana Souza");
		sorteio.findViewById(R.id.comprar).performClick();
		assertEquals("Coloque o seu nome e email", ShadowToast.getTextOfLatestToast());
		((EditText) sorteio.findViewById(R.id.whats)).setText("ana@mail.com");
		sorteio.findViewById(R.id.comprar).performClick();
		waitFor(() -> text(sorteio, R.id.pesquisa).equals("Bilhete nº 1 de Ana Souza (ana@mail.com)"));
		assertEquals(View.GONE, form.getVisibility());
		// The backend keys tickets by uid, which the preferences keep, so a fresh screen finds the
		// same ticket.
		SorteioActivity again = open(R.id.abrir_sorteio);
		waitFor(() -> text(again, R.id.pesquisa).equals("Bilhete nº 1 de Ana Souza (ana@mail.com)"));
	}

	@Test
	public void raffleDiaryShowsTheServersText() {
		SorteioDActivity diary = open(R.id.abrir_sorteio_d);
		waitFor(() -> text(diary, R.id.textview2).length() > 0);
		assertEquals("Bilhetes vendidos até agora: 0\nVocê ainda não tem bilhete.", text(diary, R.id.textview2));
	}

	/**
	 * Opens the payout menu from the launcher, taps a method and builds the SacarActivity that the
	 * tap started.
	 */
	private SacarActivity openSacar(int method) {
		MetodoActivity metodo = open(R.id.abrir_sacar);
		metodo.findViewById(method).performClick();
		return Screens.next(metodo);
	}

	private SacarActivity withdraw() {
		SacarActivity sacar = openSacar(R.id.picpay);
		((EditText) sacar.findViewById(R.id.edittext1)).setText("@ana");
		((EditText) sacar.findViewById(R.id.edittext2)).setText("ana@mail.com");
		sacar.findViewById(R.id.button1).performClick();
		waitFor(() -> !text(sacar, R.id.alert).equals("Processando..."));
		return sacar;
	}

	@Test
	public void withdrawalTakesTheStarsDownTo100AndKeepsTheCode() {
		// From 1050 stars, a 1000-star withdrawal is expected to leave 100, shown on screen too.
		prefs().edit().putString("stars", "1050").commit();
		SacarActivity sacar = withdraw();
		assertEquals("Solicitação enviada com sucesso, o pagamento será feito no prazo é de 1-21 dias úteis", text(sacar, R.id.alert));
		assertEquals(100, stars());
		assertEquals("100", text(sacar, R.id.stars));
		// The backend's first code, S1, comes back as "fail-code:S1" and is kept under "code".
		assertEquals("S1", prefs().getString("code", ""));
		assertTrue(backend.requests.get(0).contains("&co=@ana&em=ana@mail.com&f=PicPay&"));
	}

	@Test
	public void withdrawalRepliesAlertaHtmlPageAndNoConnection() {
		prefs().edit().putString("stars", "1000").commit();
		withdraw();
		// the same amount again while the first is still Solicitado
		prefs().edit().putString("stars", "1000").remove("sacado").commit();
		// The first R$ 1,00 request is still Solicitado for this uid, so the backend answers with
		// an alerta.
		assertEquals("Já existe um saque de R$ 1,00 aguardando pagamento.", text(withdraw(), R.id.alert));
		// toUrl joins the property with each path, so requests go to /fora/contap/sacar and get
		// the backend's 404 HTML page, which the screen shows as code 102.
		System.setProperty("server", System.getProperty("server") + "/fora");
		assertEquals("Não foi possível concluir a sua solicitação code de erro: 102", text(withdraw(), R.id.alert));
		backend.stop();
		assertEquals("Não foi possível conectar", text(withdraw(), R.id.alert));
		// Only the first withdrawal took stars; the three refused ones left the reset 1000.
		assertEquals(1000, stars());
	}

	private String error(SacarActivity sacar, int field) {
		// String.valueOf turns a missing error into "null" instead of throwing.
		return String.valueOf(((EditText) sacar.findViewById(field)).getError());
	}

	@Test
	public void withdrawalFieldErrorsPerMethodAndTooFewStars() {
		prefs().edit().putString("stars", "1000").commit();
		int[] methods = {R.id.picpay, R.id.mercado, R.id.paypal, R.id.pix_email};
		String[] errors = {"Insira seu @usuário PicPay ", "Insira seu Email Mercado Pago", "Insira o seu email PayPal", "Insira sua Chave Pix"};
		for (int i = 0; i < methods.length; i++) {
			SacarActivity sacar = openSacar(methods[i]);
			sacar.findViewById(R.id.button1).performClick();
			assertEquals(errors[i], error(sacar, R.id.edittext1));
			((EditText) sacar.findViewById(R.id.edittext1)).setText("conta@mail.com");
			((EditText) sacar.findViewById(R.id.edittext2)).setText("sem arroba");
			sacar.findViewById(R.id.button1).performClick();
			assertEquals("Insira o seu email para contato", error(sacar, R.id.edittext2));
		}
		assertEquals(0, backend.requests.size());
		// One star short of 1000: the shortfall is shown and linear2 is hidden.
		prefs().edit().putString("stars", "999").commit();
		SacarActivity poor = openSacar(R.id.picpay);
		assertEquals("Valor insuficiente ganhe mais: 1 Estrelas para sacar R$ 1,00", text(poor, R.id.alert));
		assertEquals(View.GONE, poor.findViewById(R.id.linear2).getVisibility());
	}

	@Test
	public void pixMasksShapeCpfAndPhoneAndTheRequestCarriesTheDigits() {
		prefs().edit().putString("stars", "1000").commit();
		// Only this screen's mask is checked; nothing is sent, so the CPF request is the first one
		// logged.
		EditText phone = openSacar(R.id.pix_celular).findViewById(R.id.edittext);
		phone.setText("11987654321");
		assertEquals("(11)98765-4321", phone.getText().toString());
		SacarActivity sacar = openSacar(R.id.pix_cpf);
		EditText cpf = sacar.findViewById(R.id.edittext);
		cpf.setText("12345678901");
		assertEquals("123.456.789-01", cpf.getText().toString());
		((EditText) sacar.findViewById(R.id.edittext2)).setText("ana@mail.com");
		sacar.findViewById(R.id.button1).performClick();
		waitFor(() -> text(sacar, R.id.alert).startsWith("Solicitação enviada"));
		assertTrue(backend.requests.get(0).contains("&co=12345678901&"));
		// a phone top-up, which no button offers yet, sends the phone's digits
		prefs().edit().putString("stars", "1000").commit();
		Intent topUp = new Intent(RuntimeEnvironment.getApplication(), SacarActivity.class).putExtra("pontos", "1000").putExtra("valor", "R$ 2,00").putExtra("fina", "Recarga");
		// Built straight from an Intent naming "Recarga" at R$ 2,00.
		SacarActivity recarga = Robolectric.buildActivity(SacarActivity.class, topUp).setup().get();
		((EditText) recarga.findViewById(R.id.edittext)).setText("11987654321");
		((EditText) recarga.findViewById(R.id.edittext2)).setText("ana@mail.com");
		recarga.findViewById(R.id.button1).performClick();
		waitFor(() -> text(recarga, R.id.alert).startsWith("Solicitação enviada"));
		// Index 1 is the top-up, logged after the CPF withdrawal.
		assertTrue(backend.requests.get(1).contains("&co=11987654321&"));
	}

	@Test
	public void historyListsTheWithdrawalsUnderTheCodeOrTheServersNenhumText() {
		HistoryActivity empty = open(R.id.abrir_historico);
		waitFor(() -> text(empty, R.id.textview1).length() > 0);
		assertEquals("Nenhum saque solicitado ainda.", text(empty, R.id.textview1));
		prefs().edit().putString("stars", "1000").commit();
		withdraw();
		HistoryActivity history = open(R.id.abrir_historico);
		ListView list = history.findViewById(R.id.listview1);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, list.getAdapter().getCount());
		// With no view to recycle, the adapter inflates a fresh row for the test to read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ana@mail.com", text(row, R.id.email));
		assertEquals("Solicitado", text(row, R.id.estado));
		assertEquals("R$ 1,00", text(row, R.id.valor));
	}
}
