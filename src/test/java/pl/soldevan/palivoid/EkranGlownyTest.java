/*
 * Checks the main screen and its analytics. The adapter titles its two pages and the search form
 * shows at startup. The editor becomes visible after paging to it, and the settings menu item
 * starts UstawieniaActivity. A run with one search records a screen view as the tracker's first
 * hit and the search event as its last.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.soldevan.palivoid.shadows.ShadowGeocoder;

@RunWith(RobolectricTestRunner.class)
public class EkranGlownyTest {

	@Test
	public void zakladkiIMenuUstawien() {
		MainActivity a = Aplikacja.uruchom(51.25, 22.57);
		assertEquals("Wyszukiwarka", a.mAdapter.getPageTitle(AppFragmentAdapter.KARTA_WYSZUKIWARKI_I));
		assertEquals("Edytor", a.mAdapter.getPageTitle(AppFragmentAdapter.EDYTOR_I));
		assertTrue(WyszukiwanieTest.formularz(a).isVisible());
		a.mPager.setCurrentItem(AppFragmentAdapter.EDYTOR_I);
		assertTrue(a.mAdapter.getFragment(AppFragmentAdapter.EDYTOR).isVisible());

		// The options menu is filled into a hand-made ActionBarSherlock MenuBuilder, and its
		// settings item is passed to onMenuItemSelected. A true return means the activity handled
		// it.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		assertTrue(a.onMenuItemSelected(0, menu.findItem(R.id.menu_settings)));
		assertEquals(UstawieniaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ekranyIZdarzeniaTrafiajaDoTrackera() {
		// This class has no @Before, so the geocoder is reset here before the reverse lookup
		// answer for the fix is set.
		ShadowGeocoder.reset();
		ShadowGeocoder.zPolozenia = Arrays.asList(Aplikacja.adres("lubelskie", "Lublin", "Krakowskie Przedmieście 1", 51.25, 22.57));
		MainActivity a = Aplikacja.uruchom(51.25, 22.57);
		WyszukiwanieTest.wyniki(a);
		Tracker tracker = ((PalivoidApplication) a.getApplication()).getDefaultTracker();
		// Hits are kept as field maps in send order. Index 0 is the first hit, and the last index
		// is the most recent, the search.
		Map<String, String> ekran = tracker.sentHits.get(0);
		assertEquals("screenview", ekran.get("type"));
		assertEquals("Main activity", ekran.get("screen"));
		Map<String, String> zdarzenie = tracker.sentHits.get(tracker.sentHits.size() - 1);
		assertEquals("ui_action", zdarzenie.get("category"));
		assertEquals("wyszukiwanie", zdarzenie.get("action"));
	}
}
