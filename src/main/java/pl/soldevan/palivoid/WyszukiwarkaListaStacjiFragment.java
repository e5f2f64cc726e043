/*
 * Shows fuel-station search results either as a list or as Google Map markers, chosen from a saved
 * preference and from whether Google Play services are available. setAdapter renders whatever
 * lista_stacji holds when it is called, while showProgressBar, hideProgressBar and showBrakWynikow
 * switch between the loader, the "no results" text and the result views. In map mode, markery maps
 * each marker to a station id and mapaStacji maps the id to the station; the info window, click
 * and long-click handlers all look stations up through these two maps. Each non-empty result set
 * also has its station names stored in the local database by a background task. Context menus on
 * list rows and on map info windows open station details, the price editor, the edit form,
 * navigation or a single-station map.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SlidingDrawer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

/**
 * Receives long clicks on map info windows through infoWindowLongClick, once setAdapter has
 * registered this fragment with MapViewLongClickWrapper.init.
 */
public class WyszukiwarkaListaStacjiFragment extends Fragment implements
		MapViewLongClickWrapper.MapInfoWindowLongClickListener {

	Context context;
	static final String FRAGMENT_TAG = "ListaStacji";
	/**
	 * Request code for the details, edit and map-results activities started here; results arrive
	 * in onActivityResult and are passed on to MainActivity. The single-station map item uses 0
	 * instead.
	 */
	static final int INFORMACJE_O_STACJI_EDYTUJ_REQUEST = 101;
	/**
	 * These are the values of the S_TYP_LISTY_WYSZUKIWARKI preference; setAdapter treats any value
	 * other than TYP_LISTY_LISTA as map mode.
	 */
	static final int TYP_LISTY_LISTA = 1;
	static final int TYP_LISTY_MAPA = 2;
	private SharedPreferences ustawienia;
	ProgressBar loader;
	ListView lista;
	SlidingDrawer wyszukiwarka;
	TextView brakWynikow;
	Button wynikiNaMape;
	/**
	 * Current results: setAdapter renders them, the show-on-map button sends the whole list, and
	 * DodajStacje stores their names.
	 */
	ArrayList<InformacjeStacji> lista_stacji = new ArrayList<InformacjeStacji>();
	/**
	 * Fuel names keyed by id, handed to the list adapter; LinkedHashMap keeps entries in insertion
	 * order.
	 */
	Map<Integer, String> paliwa = new LinkedHashMap<Integer, String>();
	private SupportMapFragment fragment;
	private GoogleMap map;
	/**
	 * Array snapshot of lista_stacji, taken only in list mode. List positions and context-menu ids
	 * index into it, and it stays null until list mode has rendered once, which keeps the
	 * show-on-map button inactive until then.
	 */
	InformacjeStacji[] lstacje = null;
	private View layoutMapy;
	private View view = null;
	private MapViewLongClickWrapper mapWrapperLayout;
	/**
	 * Marker to station id, and station id to station, both filled in map mode.
	 */
	private HashMap<Marker, Integer> markery = new HashMap<Marker, Integer>();
	private HashMap<Integer, InformacjeStacji> mapaStacji = new HashMap<Integer, InformacjeStacji>();
	/**
	 * When non-null, setAdapter adds a position marker here and includes it in the camera bounds.
	 */
	public LatLng pozycjaWyszukiwania = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map sits inside this fragment, so it is managed by the child fragment manager. An
		// existing map fragment is reused when one is found, and a new one is added only
		// otherwise.
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapa_wyszukiwarki);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapa_wyszukiwarki,
					fragment, Double.toString(Math.random()))
					.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.wyszukiwarka_lista_stacji_fragment, container, false);
		context = view.getContext();
		ustawienia = PreferenceManager.getDefaultSharedPreferences(context);
		loader = (ProgressBar) view.findViewById(R.id.stacjeListLoaderProgressBar);
		lista = (ListView) view.findViewById(R.id.lista_stacji);
		wyszukiwarka = (SlidingDrawer) view.findViewById(R.id.slidingDrawer1);
		brakWynikow = (TextView) view.findViewById(R.id.lista_stacji_brak_wynikow);
		wynikiNaMape = (Button) view
				.findViewById(R.id.lista_stacji_button_pokaz_mape);
		layoutMapy = (View) view.findViewById(R.id.mapa_wyszukiwarki);

		// Starts hidden; only setAdapter's map branch makes it visible.
		layoutMapy.setVisibility(View.GONE);

		wyszukiwarka
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
						// While the search drawer is open the list ignores taps, and closing the
						// drawer enables it again.
						lista.setEnabled(false);
					}
				});

		wyszukiwarka
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						lista.setEnabled(true);
					}
				});

		wynikiNaMape.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// lstacje is non-null only after list mode has rendered, so the button does
				// nothing before then. The list is passed serialized in the intent extras.
				if (lstacje != null) {
					Bundle info = new Bundle();
					info.putSerializable("stacje", lista_stacji);
					startActivityForResult(new Intent(context,
							PokazStacjeNaMapieActivity.class)
							.putExtras(info),
							INFORMACJE_O_STACJI_EDYTUJ_REQUEST);
				}
			}
		});

		return view;
	}

	

	/**
	 * Hides the loader and every result view, leaving setAdapter to make the list or the map
	 * visible. The map-results button appears only in list mode and only when Play services report
	 * SUCCESS.
	 */
	void hideProgressBar() {
		loader.setVisibility(View.GONE);
		if ((ustawienia.getInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, TYP_LISTY_LISTA) == TYP_LISTY_LISTA)
				&& (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS))
			wynikiNaMape.setVisibility(View.VISIBLE);
		layoutMapy.setVisibility(View.GONE);
		lista.setVisibility(View.GONE);
		brakWynikow.setVisibility(View.GONE);
	}

	void showProgressBar() {
		// This can run before onCreateView has assigned the views; in that case it returns and
		// changes nothing.
		if (loader == null || wynikiNaMape == null || layoutMapy == null
				|| brakWynikow == null)
			return;
		loader.setVisibility(View.VISIBLE);
		wynikiNaMape.setVisibility(View.GONE);
		layoutMapy.setVisibility(View.GONE);
		lista.setVisibility(View.GONE);
		brakWynikow.setVisibility(View.GONE);
	}

	/**
	 * Shows only the empty-result text and hides the button, the map and the list.
	 */
	void showBrakWynikow() {
		brakWynikow.setVisibility(View.VISIBLE);
		wynikiNaMape.setVisibility(View.GONE);
		layoutMapy.setVisibility(View.GONE);
		lista.setVisibility(View.GONE);
	}

	

	
	void setAdapter() {
		int typ_listy = ustawienia.getInt(Dane.S_TYP_LISTY_WYSZUKIWARKI,
				TYP_LISTY_LISTA);
				
		// Map mode needs all three: a non-list preference, Play services returning SUCCESS, and a
		// non-null map. Failing any one of them falls through to the list, so a map preference
		// without Play services still shows the list.
		if ((typ_listy != TYP_LISTY_LISTA)
				&& (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
				&& fragment.getMap() != null) {

			map = fragment.getMap();

			mapWrapperLayout = (MapViewLongClickWrapper) view.findViewById(R.id.wyszukiwarka_mapa_wrapper);
            // Registers this fragment as the long-click listener, with an offset of 39 dp
            // converted to pixels.
            mapWrapperLayout.init(this, map, MapViewLongClickWrapper.getPixelsFromDp(context, 39));
            
			// Removes markers from the previous render. On an empty list the method returns here,
			// so the map stays hidden and DodajStacje does not run.
			map.clear();

			if (lista_stacji == null || lista_stacji.isEmpty())
				return;

			// Finds the lowest price among prices still valid. A price is valid when S_WAZNOSC_CEN
			// is at most 0 (no age limit) or when its age in days from timestampNaDniTemu is at
			// most that setting. Example: with a setting of 3, station A at 5.20 edited 1 day ago
			// and station B at 4.90 edited 5 days ago, B is skipped and minimum becomes 5.20.
			// Prices above the starting 10000 never become the minimum.
			double minimum = 10000;
			for (InformacjeStacji stacja : lista_stacji) 
				if ((ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN) <= 0
						|| ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN) >= Dane
								.timestampNaDniTemu(stacja.dataEdycji)) && minimum >= stacja.cena)
					minimum = stacja.cena;
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int icon = R.drawable.oznaczenie1a2;
			MarkerOptions options;
			LatLng pozycja;
			Marker marker;
			for (InformacjeStacji stacja : lista_stacji) {
				mapaStacji.put(stacja.id, stacja);
				pozycja = new LatLng(stacja.szerokosc, stacja.dlugosc);
				icon = R.drawable.oznaczenie1a2;
				// Applies the same validity test as the minimum search, so a stale price equal to
				// minimum is not highlighted. Every valid station tied at the minimum gets the
				// cheapest icon.
				if (
						(ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN) <= 0
						|| ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN) >= Dane
						.timestampNaDniTemu(stacja.dataEdycji)
						) && stacja.cena == minimum)
					icon = R.drawable.oznaczenie1a2_najtansze;
				options = new MarkerOptions().position(pozycja)
						.title(stacja.nazwa).snippet(stacja.adres).visible(true)
						.icon(BitmapDescriptorFactory.fromResource(icon));

				marker = map.addMarker(options);
				// This marker-to-id entry is what the info window adapter, the click listener and
				// infoWindowLongClick use to find the station.
				markery.put(marker, stacja.id);

				builder.include(pozycja);
			}

			// The search position marker gets its own icon and is not added to markery, so no
			// station id is linked to it.
			if (pozycjaWyszukiwania != null) {
				options = new MarkerOptions().position(pozycjaWyszukiwania).visible(
						true).icon(BitmapDescriptorFactory.fromResource(R.drawable.pozycja));
				marker = map.addMarker(options);
				builder.include(pozycjaWyszukiwania);
			}
			
			// Fits every marker into a box the width of the screen and its height minus 70 pixels,
			// with 50 pixels of padding.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder
					.build(), getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels - 70, 50);
			map.moveCamera(update);

			map.setInfoWindowAdapter(new StacjaInfoWindow(
					context, getActivity().getLayoutInflater(), 
					mapaStacji,
					markery) {
				
				@Override
		        public View getInfoContents(final Marker marker) {

	                // Setting up the infoWindow with current's marker info
	                final View infoView = super.getInfoContents(marker);

                    // Gives the wrapper the view and the marker of the window being shown, so it
                    // can route a long click on that window to infoWindowLongClick.
                    mapWrapperLayout.setMarkerInfoWindow(infoView, marker);

	                return infoView;
		        }
				
			});

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker paramMarker) {
					int id = markery.get(paramMarker);
					// An id of 0, or one missing from mapaStacji, opens nothing.
					if (id != 0 && mapaStacji.containsKey(id)) {
						Bundle infoBundle = new Bundle();
						infoBundle.putSerializable("stacja", mapaStacji.get(id));

						startActivityForResult(new Intent(getActivity()
								.getApplicationContext(), InformacjeOStacji.class)
								.putExtras(infoBundle),
								INFORMACJE_O_STACJI_EDYTUJ_REQUEST);
					}
				}
			});

			layoutMapy.setVisibility(View.VISIBLE);
		}
		else // lista
		{
			// toArray with an empty typed array returns a new InformacjeStacji array sized to the
			// list.
			InformacjeStacji[] _lstacje = {};
			lstacje = lista_stacji.toArray(_lstacje);

			// The stored currency index selects the unit name shown beside prices.
			String jednostka = Dane.WALUTY_NAZWY[ustawienia.getInt(Dane.S_WALUTA, Dane.SD_WALUTA)];

			WynikiWyszukiwaniaArrayAdapter adapter = new WynikiWyszukiwaniaArrayAdapter(
					context, lstacje, paliwa, jednostka);
			lista.setAdapter(adapter);
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					Bundle infoBundle = new Bundle();
					// The clicked position indexes lstacje, the same array the adapter was built
					// from.
					infoBundle.putSerializable("stacja", lstacje[position]);

					getActivity().startActivityForResult(
									new Intent(context,
											InformacjeOStacji.class).putExtras(infoBundle),
									INFORMACJE_O_STACJI_EDYTUJ_REQUEST);
				}
			});

			lista.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, final View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					// The row id reported by the adapter is used as an index into lstacje by every
					// item of this menu.
					final int listIdStacji = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
					
					View titleView = LayoutInflater.from(
							getActivity().getApplicationContext()).inflate(
							R.layout.custom_context_menu_title, null);

					((TextView) titleView.findViewById(R.id.context_menu_title_text))
							.setText(R.string.menu_menu_stacji);
					((TextView) titleView.findViewById(R.id.context_menu_title_text))
							.setSelected(true);
					menu.setHeaderView(titleView);

					menu.add(0, v.getId(), 0,
							context.getString(R.string.menu_informacje_o_stacji))
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {
										@Override
										public boolean onMenuItemClick(MenuItem item) {
											Bundle infoBundle = new Bundle();
											infoBundle.putSerializable("stacja",
													lstacje[listIdStacji]);

											getActivity()
													.startActivityForResult(
															new Intent(context,
																	InformacjeOStacji.class)
																	.putExtras(infoBundle),
															INFORMACJE_O_STACJI_EDYTUJ_REQUEST);

											return false;
										}
									});
					
					// The price-update and edit items appear only when both the stored login and
					// the stored password are non-empty.
					if (!(ustawienia.getString(Dane.S_LOGIN, "").equals("") || ustawienia.getString(Dane.S_HASLO, "").equals(""))) {
						menu
								.add(
										0,
										v.getId(),
										0,
										context.getString(R.string.menu_aktualizuj_ceny_paliw))
								.setOnMenuItemClickListener(
										new MenuItem.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {
												// The dialog gets the station id and its fuel id,
												// and this fragment is set as its target.
												EdytorCenyPaliwaDialogFragment dialog = EdytorCenyPaliwaDialogFragment.newInstance(lstacje[listIdStacji].id, lstacje[listIdStacji].paliwoId);
												dialog.setTargetFragment(
														WyszukiwarkaListaStacjiFragment.this, 0);
												dialog.show(
														getActivity().getSupportFragmentManager(),
														(FragmentTransaction) null);

												return false;
											}
										});
	
						menu
								.add(
										0,
										v.getId(),
										0,
										context.getString(R.string.menu_aktualizuj_informacje))
								.setOnMenuItemClickListener(
										new MenuItem.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {
												// Loads the station into the editor fragment, fills
												// its fields, then scrolls the pager to page 1.
												EdytorFragment edytor = (EdytorFragment) ((MainActivity)getActivity()).mAdapter.getFragment(AppFragmentAdapter.EDYTOR);
												edytor.daneEdycji = lstacje[listIdStacji];
												edytor.ustawPola();
												((MainActivity)getActivity()).mPager.setCurrentItem(1, true);
												return false;
											}
										});
					}
					
					// The navigation and single-station map items need Play services.
					if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
	
						menu.add(0, v.getId(), 0,
								context.getString(R.string.info_prowadz_do))
								.setOnMenuItemClickListener(
										new MenuItem.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {
												// Builds a google.navigation:q=latitude,longitude
												// URI from the station's coordinates, and starts the
												// activity in a new task.
												Intent intent = new Intent(
														android.content.Intent.ACTION_VIEW,
														Uri
																.parse("google.navigation:q="
																		+ lstacje[listIdStacji].szerokosc
																		+ ","
																		+ lstacje[listIdStacji].dlugosc));
												intent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												return false;
											}
										});
	
						menu.add(0, v.getId(), 0,
								context.getString(R.string.info_pokaz_na_mapie))
								.setOnMenuItemClickListener(
										new MenuItem.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {
												Bundle info = new Bundle();
												info.putSerializable("stacja",
														lstacje[listIdStacji]);
												// Started with request code 0, unlike the other
												// activities in this file.
												startActivityForResult(
														new Intent(
																context,
																PokazDanaStacjeNaMapieActivity.class)
																.putExtras(info), 0);
												return false;
											}
										});
					}
				}
			});

			lista.setVisibility(View.VISIBLE);
		}
		
		// Runs after either mode renders a non-empty list and passes the live list object to the
		// background task.
		if (lista_stacji != null && !lista_stacji.isEmpty()) {
			DodajStacje dajStacje = new DodajStacje();
			dajStacje.execute(lista_stacji);
		}
	}
	
	/**
	 * Opens the database on the background thread, adds each station's name in list order, then
	 * closes it; the task returns nothing and has no UI step.
	 */
	private final class DodajStacje extends AsyncTask<ArrayList<InformacjeStacji>, Void, Void> {
		private DB db;
		
		@Override
		protected Void doInBackground(ArrayList<InformacjeStacji>... params) {
			db = new DB(context);
			db.open();
			
			for(InformacjeStacji info: params[0])
				db.dodajStacje(info.nazwa);
			
			db.close();
			return null;
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Passes the result to MainActivity before the fragment's own handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((MainActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finds the station through markery and then mapaStacji, and attaches to the wrapper a context
	 * menu with the same items as the list menu for that station. The navigation item is added
	 * without a Play services check, because map mode already required it.
	 */
	@Override
	public void infoWindowLongClick(Marker marker) {

		final InformacjeStacji stacja = mapaStacji.get(markery.get(marker));

		mapWrapperLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, final View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				View titleView = LayoutInflater.from(
						getActivity().getApplicationContext()).inflate(
						R.layout.custom_context_menu_title, null);

				((TextView) titleView.findViewById(R.id.context_menu_title_text))
						.setText(R.string.menu_menu_stacji);
				((TextView) titleView.findViewById(R.id.context_menu_title_text))
						.setSelected(true);
				menu.setHeaderView(titleView);

				menu.add(0, v.getId(), 0,
						context.getString(R.string.menu_informacje_o_stacji))
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										Bundle infoBundle = new Bundle();
										infoBundle.putSerializable("stacja",
												stacja);

										getActivity()
												.startActivityForResult(
														new Intent(context,
																InformacjeOStacji.class)
																.putExtras(infoBundle),
														INFORMACJE_O_STACJI_EDYTUJ_REQUEST);

										return false;
									}
								});
				
				if (!(ustawienia.getString(Dane.S_LOGIN, "").equals("") || ustawienia.getString(Dane.S_HASLO, "").equals(""))) {
					menu
							.add(
									0,
									v.getId(),
									0,
									context.getString(R.string.menu_aktualizuj_ceny_paliw))
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {
										@Override
										public boolean onMenuItemClick(MenuItem item) {
											EdytorCenyPaliwaDialogFragment dialog = EdytorCenyPaliwaDialogFragment.newInstance(stacja.id, stacja.paliwoId);
											dialog.setTargetFragment(
													WyszukiwarkaListaStacjiFragment.this, 0);
											dialog.show(
													getActivity().getSupportFragmentManager(),
													(FragmentTransaction) null);

											return false;
										}
									});

					menu
							.add(
									0,
									v.getId(),
									0,
									context.getString(R.string.menu_aktualizuj_informacje))
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {
										@Override
										public boolean onMenuItemClick(MenuItem item) {
											EdytorFragment edytor = (EdytorFragment) ((MainActivity)getActivity()).mAdapter.getFragment(AppFragmentAdapter.EDYTOR);
											edytor.daneEdycji = stacja;
											edytor.ustawPola();
											((MainActivity)getActivity()).mPager.setCurrentItem(1, true);
											return false;
										}
									});
				}

				menu.add(0, v.getId(), 0,
						context.getString(R.string.info_prowadz_do))
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										Intent intent = new Intent(
												android.content.Intent.ACTION_VIEW,
												Uri.parse("google.navigation:q="
														+ stacja.szerokosc
														+ "," + stacja.dlugosc));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										return false;
									}
								});
			}
		});
	}
}
