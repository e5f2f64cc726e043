/*
 * Checks the station context menus and the ActionBarSherlock wrappers they use. A long press on a
 * search result gives three items to a guest and five to a logged-in user. Each item starts an
 * activity, opens the price editor or fills the editor tab. With the map list type, a long press
 * on a marker's info window builds the station menu from the map wrapper view. The wrapper test
 * shows that header titles, ids and click listeners pass between the platform menu interfaces and
 * the library menus.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.internal.view.menu.ContextMenuBackWrapper;
import com.actionbarsherlock.internal.view.menu.ContextMenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.internal.view.menu.SubMenuBackWrapper;
import com.actionbarsherlock.internal.view.menu.SubMenuBuilder;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.soldevan.palivoid.shadows.ShadowGeocoder;

@RunWith(RobolectricTestRunner.class)
public class MenuKontekstoweTest {

	@Before
	public void czysc() {
		ShadowGeocoder.reset();
	}

	/** The context menu a view's listener builds, in the library's own menu under the platform wrapper. */
	static ContextMenuBuilder menu(MainActivity a, View v, View.OnCreateContextMenuListener listener) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a, null);
		// The listener sees the platform ContextMenu through ContextMenuBackWrapper, while the
		// items land in the library builder. Position 0 in the menu info makes the menu refer to
		// the first result row.
		listener.onCreateContextMenu(new ContextMenuBackWrapper(menu), v, new AdapterView.AdapterContextMenuInfo(v, 0, 0));
		return menu;
	}

	static List<String> pozycje(MenuBuilder menu) {
		List<String> pozycje = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			pozycje.add(menu.getItem(i).getTitle().toString());
		}
		return pozycje;
	}

	/**
	 * Runs the item's action and idles the looper. Then it returns the next activity the item
	 * started, which is null for items that only change the screen.
	 */
	static Intent kliknij(MainActivity a, MenuBuilder menu, int i) {
		menu.performItemAction(menu.getItem(i), 0);
		Aplikacja.czekaj(null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menuWynikowINaMapie() {
		// The station lies exactly at the point the address lookup returns, so the search at that
		// address finds it.
		Aplikacja.stacja("Orlen", 50.67, 17.92, 1, 5.55);
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("opolskie", "Opole", "Rynek 1", 50.67, 17.92));
		MainActivity a = WyszukiwanieTest.naLiscie(50.67, 17.92);
		WyszukiwanieTest.szukaj(a, 8, "Opole", "Rynek 1", R.id.radio0);
		WyszukiwarkaListaStacjiFragment wyniki = WyszukiwanieTest.wyniki(a);

		// A guest gets no update items, and the header shows the text "Stacja".
		ContextMenuBuilder gosc = menu(a, wyniki.lista, shadowOf(wyniki.lista).getOnCreateContextMenuListener());
		assertEquals(Arrays.asList("Informacje o stacji", "Prowadź do", "Pokaż na mapie"), pozycje(gosc));
		assertTrue(Aplikacja.teksty(gosc.getHeaderView()).contains("Stacja"));

		Aplikacja.zaloguj();
		ContextMenuBuilder menu = menu(a, wyniki.lista, shadowOf(wyniki.lista).getOnCreateContextMenuListener());
		assertEquals(Arrays.asList("Informacje o stacji", "Aktualizuj ceny paliw", "Aktualizuj informacje", "Prowadź do",
				"Pokaż na mapie"), pozycje(menu));
		assertEquals(InformacjeOStacji.class.getName(), kliknij(a, menu, 0).getComponent().getClassName());
		kliknij(a, menu, 1);
		assertNotNull(StacjaTest.edytorCen("E95"));
		kliknij(a, menu, 2);
		// The update-information item switches the pager to the editor and preloads the station's
		// name there.
		assertEquals(AppFragmentAdapter.EDYTOR_I, a.mPager.getCurrentItem());
		assertEquals("Orlen", ((EdytorFragment) a.mAdapter.getFragment(AppFragmentAdapter.EDYTOR)).nazwaEdytor.getText().toString());
		// The navigation intent carries the station's own coordinates as latitude,longitude.
		assertEquals("google.navigation:q=50.67,17.92", kliknij(a, menu, 3).getDataString());
		assertEquals(PokazDanaStacjeNaMapieActivity.class.getName(), kliknij(a, menu, 4).getComponent().getClassName());

		// a long press on the map's info window gives the station's menu too
		Aplikacja.ustawienia().edit().putInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, WyszukiwarkaListaStacjiFragment.TYP_LISTY_MAPA).commit();
		// A new search with the map list type replaces the results fragment. The test waits until
		// the adapter returns an instance other than the list one.
		WyszukiwanieTest.szukaj(a, 8, "Opole", "Rynek 1", R.id.radio0);
		Aplikacja.czekaj(() -> WyszukiwanieTest.wyniki(a) != wyniki);
		WyszukiwarkaListaStacjiFragment naMapie = WyszukiwanieTest.wyniki(a);
		Marker orlen = ((SupportMapFragment) naMapie.getChildFragmentManager().findFragmentById(R.id.mapa_wyszukiwarki))
				.getMap().getMarkers().get(0);
		orlen.showInfoWindow();
		// The long click on the shown info window prepares the menu. The menu is then built from
		// the map wrapper view's listener and has no "Pokaż na mapie" item.
		naMapie.infoWindowLongClick(orlen);
		View mapa = naMapie.getView().findViewById(R.id.wyszukiwarka_mapa_wrapper);
		ContextMenuBuilder menuMapy = menu(a, mapa, shadowOf(mapa).getOnCreateContextMenuListener());
		assertEquals(Arrays.asList("Informacje o stacji", "Aktualizuj ceny paliw", "Aktualizuj informacje", "Prowadź do"),
				pozycje(menuMapy));
		Intent info = kliknij(a, menuMapy, 0);
		// The information item hands the station over as a serializable extra.
		assertEquals("Orlen", ((InformacjeStacji) info.getSerializableExtra("stacja")).nazwa);
	}

	@Test
	public void wrapperyNadMenuBiblioteki() {
		MainActivity a = Aplikacja.uruchom(50.0, 20.0);
		final List<String> klikniete = new ArrayList<String>();
		MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				klikniete.add(item.getTitle().toString());
				return true;
			}
		};

		ContextMenuBuilder kontekstowe = new ContextMenuBuilder(a, null);
		ContextMenuBackWrapper menu = new ContextMenuBackWrapper(kontekstowe);
		menu.setHeaderTitle("Stacja");
		menu.add(0, 7, 0, "Informacje").setOnMenuItemClickListener(listener);
		assertSame(kontekstowe, menu.unwrap());
		assertEquals("Stacja", kontekstowe.getHeaderTitle());
		assertEquals(7, menu.getItem(0).getItemId());
		kontekstowe.performItemAction(kontekstowe.findItem(7), 0);

		MenuBuilder rodzic = new MenuBuilder(a);
		SubMenuBuilder podmenu = new SubMenuBuilder(a, rodzic, (MenuItemImpl) rodzic.add("Paliwa"));
		SubMenuBackWrapper sub = new SubMenuBackWrapper(podmenu);
		sub.setHeaderTitle("Typ paliwa");
		sub.add("LPG").setOnMenuItemClickListener(listener);
		// The submenu wrapper's getItem is the parent item it was created from.
		assertEquals("Paliwa", sub.getItem().getTitle());
		assertEquals("Typ paliwa", podmenu.getHeaderTitle());
		podmenu.performItemAction(podmenu.getItem(0), 0);

		// Both clicks, made through the library builders, reached the listeners set through the
		// wrappers, in order.
		assertEquals(Arrays.asList("Informacje", "LPG"), klikniete);
	}
}
