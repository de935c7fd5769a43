/*
 * Checks that MainActivity seeds stars, uid and date on a first start and keeps stars and uid on a
 * later one, and where the launcher and payout buttons lead, by reading the Intents Robolectric
 * records instead of starting them.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import static br.com.garnoren.tecnologia.ganhe.estrelas.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartStoresStarsUidAndDateAndALaterStartKeepsThem() {
		Robolectric.buildActivity(MainActivity.class).setup();
		String uid = prefs().getString("uid", "");
		assertEquals("100", prefs().getString("stars", ""));
		assertFalse(uid.isEmpty());
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), prefs().getString("data", ""));
		// A non-default balance shows that the second start leaves a value that is already set
		// alone.
		prefs().edit().putString("stars", "250").commit();
		// Preferences last for the whole test, so this second MainActivity sees the values the
		// first one wrote.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("250", prefs().getString("stars", ""));
		assertEquals(uid, prefs().getString("uid", ""));
	}

	@Test
	public void eachLauncherButtonOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Parallel arrays: the i-th button must start the i-th class.
		int[] buttons = {R.id.abrir_roleta, R.id.abrir_diario, R.id.abrir_palavras, R.id.abrir_sorteio, R.id.abrir_sorteio_d, R.id.abrir_historico, R.id.abrir_sacar};
		Class<?>[] screens = {RoletaActivity.class, DiarioActivity.class, PalavrasActivity.class, SorteioActivity.class, SorteioDActivity.class, HistoryActivity.class, MetodoActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes each recorded Intent off the queue, so every click is
			// checked against its own.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Built from the recorded Intent, so the extras read here are the ones the button put.
		MetodoActivity metodo = Screens.open(R.id.abrir_sacar);
		assertEquals("1000", metodo.getIntent().getStringExtra("pontos"));
		assertEquals("R$ 1,00", metodo.getIntent().getStringExtra("valor"));
	}

	@Test
	public void eachPayoutButtonOpensSacarWithItsMethodAndTheGivenAmount() {
		MetodoActivity metodo = Screens.open(R.id.abrir_sacar);
		int[] buttons = {R.id.picpay, R.id.paypal, R.id.pix_email, R.id.pix_celular, R.id.pix_cpf, R.id.mercado};
		// The method name each button is expected to pass as "fina".
		String[] methods = {"PicPay", "PayPal", "Pix(Email)", "Pix(celular)", "Pix(cpf)", "Mercado Pago"};
		for (int i = 0; i < buttons.length; i++) {
			metodo.findViewById(buttons[i]).performClick();
			Intent sacar = shadowOf(metodo).getNextStartedActivity();
			assertEquals(SacarActivity.class.getName(), sacar.getComponent().getClassName());
			assertEquals(methods[i], sacar.getStringExtra("fina"));
			// The amount the launcher gave is passed on unchanged.
			assertEquals("1000", sacar.getStringExtra("pontos"));
			assertEquals("R$ 1,00", sacar.getStringExtra("valor"));
		}
	}
}
