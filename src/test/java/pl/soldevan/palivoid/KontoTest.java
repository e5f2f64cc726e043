/*
 * Tests the account dialogs reached from settings row 6: login with e-mail and password checks,
 * login by the Done key, logout, moving to registration, registration errors and a duplicate
 * account. Helpers fill a dialog and leave confirming to the caller. Error dialogs are awaited,
 * matched by exact text and dismissed with OK. Outcomes are read from the preferences, from the
 * second text of row 6 and from the FuelServer itself.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KontoTest {

	UstawieniaActivity u;

	static void wpisz(Dialog d, int id, String tekst) {
		((EditText) d.findViewById(id)).setText(tekst);
	}

	/**
	 * Waits up to 15 s for an error dialog with exactly this text, then presses its OK. It fails
	 * through czekaj's AssertionError when none appears.
	 */
	static String blad(String tekst) {
		Aplikacja.czekaj(() -> Aplikacja.dialog(tekst) != null);
		Dialog d = Aplikacja.dialog(tekst);
		StacjaTest.kliknij(d, DialogInterface.BUTTON_POSITIVE);
		return tekst;
	}

	String linia() {
		// Builds row 6 afresh from the adapter each call. Its second visible text is the account
		// line: "Brak powiązania" when logged out, otherwise the login.
		return Aplikacja.teksty(u.lista.getAdapter().getView(6, null, null)).get(1);
	}

	/**
	 * Opens the login dialog and fills it without confirming, so a test can press OK or use the
	 * keyboard action.
	 */
	AlertDialog logowanie(String login, String haslo) {
		AlertDialog d = UstawieniaTest.wybierz(u, 6, "Logowanie");
		wpisz(d, R.id.ustawienia_login, login);
		wpisz(d, R.id.ustawienia_haslo, haslo);
		return d;
	}

	@Test
	public void logowanieWylogowanieIPrzejscieDoRejestracji() {
		String login = Aplikacja.konto();
		Aplikacja.uruchom(50.0, 21.0);
		u = UstawieniaTest.ustawienia();

		StacjaTest.kliknij(logowanie("to nie e-mail", Aplikacja.HASLO), DialogInterface.BUTTON_POSITIVE);
		blad("Niepoprawny adres e-mail.");
		StacjaTest.kliknij(logowanie(login, "zle"), DialogInterface.BUTTON_POSITIVE);
		// The server's own reason follows the app's generic error text.
		blad("Wystąpił niespodziewany błąd, spróbuj ponownie. Błędny e-mail lub hasło");
		assertEquals("Brak powiązania", linia());

		// the password's Done key logs in, as the OK button does
		AlertDialog d = logowanie(login, Aplikacja.HASLO);
		((EditText) d.findViewById(R.id.ustawienia_haslo)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		// The login goes through the server, so the test waits for the login to land in the
		// preferences.
		Aplikacja.czekaj(() -> login.equals(Aplikacja.ustawienia().getString(Dane.S_LOGIN, "")));
		// The stored password is the hex SHA-256 hash, not the typed text.
		assertEquals(Aplikacja.hash(Aplikacja.HASLO), Aplikacja.ustawienia().getString(Dane.S_HASLO, ""));
		assertEquals(login, linia());

		AlertDialog wyloguj = UstawieniaTest.wybierz(u, 6, "Logowanie");
		wyloguj.findViewById(R.id.ustawienia_button_usun).performClick();
		assertFalse(wyloguj.isShowing());
		assertEquals("", Aplikacja.ustawienia().getString(Dane.S_LOGIN, null));
		assertEquals("Brak powiązania", linia());

		AlertDialog doRejestracji = UstawieniaTest.wybierz(u, 6, "Logowanie");
		doRejestracji.findViewById(R.id.ustawienia_button_rejestracja).performClick();
		Aplikacja.czekaj(null);
		assertFalse(doRejestracji.isShowing());
		assertNotNull(Aplikacja.dialog("Rejestracja"));
	}

	/**
	 * Reaches registration through the login dialog's button, since that is its only entry here.
	 * It fills login, password and repeat, then presses OK.
	 */
	AlertDialog rejestracja(String login, String haslo, String powtorz) {
		AlertDialog d = UstawieniaTest.wybierz(u, 6, "Logowanie");
		d.findViewById(R.id.ustawienia_button_rejestracja).performClick();
		Aplikacja.czekaj(() -> Aplikacja.dialog("Rejestracja") != null);
		AlertDialog r = (AlertDialog) Aplikacja.dialog("Rejestracja");
		wpisz(r, R.id.ustawienia_rejestracja_login, login);
		wpisz(r, R.id.ustawienia_rejestracja_haslo, haslo);
		wpisz(r, R.id.ustawienia_rejestracja_haslo_powtorz, powtorz);
		StacjaTest.kliknij(r, DialogInterface.BUTTON_POSITIVE);
		return r;
	}

	@Test
	public void rejestracjaIJejBledy() {
		Aplikacja.uruchom(50.0, 21.1);
		u = UstawieniaTest.ustawienia();
		// nanoTime makes the e-mail unique, so the server has no account for it yet.
		String login = "nowy" + System.nanoTime() + "@palivoid.pl";

		rejestracja("nowy@", "abc", "abc");
		blad("Niepoprawny adres e-mail.");
		// the error's OK brings the registration back
		Aplikacja.czekaj(() -> Aplikacja.dialog("Rejestracja") != null);
		rejestracja(login, "", "");
		blad("Hasło nie może być puste.");
		rejestracja(login, "abc", "abd");
		blad("Hasła się różnią.");

		rejestracja(login, "abc", "abc");
		Aplikacja.czekaj(() -> login.equals(Aplikacja.ustawienia().getString(Dane.S_LOGIN, "")));
		assertEquals(login, linia());
		// A direct login request to the server, answered with true, proves the account exists with
		// the hashed password.
		assertTrue(Aplikacja.serwer("action", "logowanie", "login", login, "haslo", Aplikacja.hash("abc")).contains("true"));

		// the server refuses an e-mail that has an account, and the app shows its reason
		rejestracja(login, "abc", "abc");
		blad("Wystąpił niespodziewany błąd, spróbuj ponownie. Konto o tym adresie e-mail już istnieje");
	}
}
