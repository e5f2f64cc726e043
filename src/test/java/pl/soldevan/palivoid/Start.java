package pl.soldevan.palivoid;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with Robolectric as its host: the stand-in server runs on
 * this machine, the device has a GPS fix, and what the first screen shows is printed.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		boolean instalacja = !new DB(RuntimeEnvironment.getApplication()).dataBaseExists();
		MainActivity a = Aplikacja.uruchom(52.2297, 21.0122);
		System.out.println("Install: " + (instalacja ? "ran (first start), database " : "skipped, database ")
				+ (new DB(a).dataBaseExists() ? "present" : "missing"));
		System.out.println("Server:  " + Dane.SERWER);
		System.out.println("Tabs:    " + a.mAdapter.getPageTitle(0) + " | " + a.mAdapter.getPageTitle(1));
		System.out.println("Screen:  " + Aplikacja.teksty(a.getWindow().getDecorView()));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("Dialog:  " + Aplikacja.teksty(d.getWindow().getDecorView()));
			}
		}
	}
}
