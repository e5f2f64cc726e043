/*
 * Shows a dialog that lists fuel types with checkboxes and passes the chosen ones to a fuel-price
 * editor fragment. newInstance packs the fuels into parallel argument lists of ids, names and
 * availability flags, all indexed by fuel position. The dialog reads those lists back, pre-checks
 * one position, and keeps the checked positions in wybrane. On OK, the first checked fuel becomes
 * the editor's current fuel and the remaining ones become its multi-edit list. Once the dialog is
 * shown, a scroll listener colours each visible row by that fuel's availability flag.
 */
package pl.soldevan.palivoid;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.CheckedTextView;

public class MultiListaPaliwDialogFragment extends DialogFragment {
	/**
	 * Positions of checked rows, in the order they were checked; the first entry becomes the
	 * edited fuel when OK is pressed.
	 */
	private List<Integer> wybrane;

	/**
	 * Nowa instancja fragmentu
	 * @return instancja
	 */
	static MultiListaPaliwDialogFragment newInstance(List<LinkedHashMap<String, String>> listaPaliw, int checked_position) {
		MultiListaPaliwDialogFragment f = new MultiListaPaliwDialogFragment();

		// dodaj argumenty z informacjami o paliwach
		Bundle args = new Bundle();
		// Position that starts out checked and is also put into wybrane, so pressing OK without
		// touching the list still edits that fuel.
		args.putInt("checked", checked_position);
		args.putInt("iloscPaliw", listaPaliw.size());
		ArrayList<String> paliwaId = new ArrayList<String>(), paliwaNazwy = new ArrayList<String>();
		boolean[] paliwaDostepne = new boolean[listaPaliw.size()];
		int i = 0;
		for(LinkedHashMap<String, String> paliwo : listaPaliw) {
			paliwaId.add(paliwo.get("_id"));
			paliwaNazwy.add(paliwo.get("typ"));
			// Availability depends only on whether the map has the "dostepne" key; the key's value
			// is ignored.
			paliwaDostepne[i++] = paliwo.containsKey("dostepne");
		}
		args.putStringArrayList("paliwaId", paliwaId);
		args.putStringArrayList("paliwaNazwy", paliwaNazwy);
		args.putBooleanArray("paliwaDostepne", paliwaDostepne);
		
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new empty list on each creation; onCreateDialog then adds the pre-checked position to
		// it.
		wybrane = new ArrayList<Integer>();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
		d.setTitle(R.string.title_typy_paliw)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only an EdytorCenyPaliwaDialogFragment target is handled; with
								// any other target, OK just closes the dialog.
								if (getTargetFragment() instanceof EdytorCenyPaliwaDialogFragment) {
									EdytorCenyPaliwaDialogFragment edytor = (EdytorCenyPaliwaDialogFragment) getTargetFragment();
									// With nothing checked, the editor is left unchanged.
									if (wybrane != null && wybrane.size() > 0) {
										// ustaw ID paliwa podanego do edycji
										edytor.idPaliwa = Integer
												.parseInt(getArguments()
														.getStringArrayList(
																"paliwaId").get(
																wybrane.get(0)));
										edytor.aktualnePaliwo = getArguments()
														.getStringArrayList(
																"paliwaNazwy")
														.get(wybrane.get(0));

										// ustaw tytuł dialogu
										edytor.setDialogTitle(getArguments()
												.getStringArrayList(
														"paliwaNazwy").get(
														wybrane.get(0)));

										// zmień cenę bazowo
										edytor.zmienCene(Integer
												.parseInt(getArguments()
														.getStringArrayList(
																"paliwaId")
														.get(wybrane.get(0))));

										// Removing the first entry leaves the rest for multi-edit;
										// for example, checked positions [2, 0, 3] make position 2
										// the edited fuel and pass the ids at positions 0 and 3,
										// in that order, as the list.
										wybrane.remove(0);
										if (wybrane.size() > 0) {
											// jeżeli pozostały wybrane typy
											// paliw
											// ustaw listę typów paliw
											ArrayList<Integer> multiEdycja = new ArrayList<>();
											for (int i : wybrane) {
												multiEdycja.add(Integer
														.parseInt(getArguments()
																.getStringArrayList(
																		"paliwaId")
																.get(i)));
											}
											// Called only when more than one fuel was checked.
											edytor.setMultiEdycjaList(multiEdycja);
										}
									}
								}
							}
						})
				.setNegativeButton(R.string.anuluj, null);

		ArrayList<String> lista = new ArrayList<String>();
		// Sized to the full fuel count, so a skipped entry keeps its slot set to false.
		boolean[] zaznaczone = new boolean[getArguments().getInt("iloscPaliw")];
		// dodaj typy paliw do listy
		for (int i = 0; i < getArguments().getInt("iloscPaliw"); i++) {
			// wyrzucenie z listy przycisku "nowy"
			if (!getArguments().getStringArrayList("paliwaNazwy").get(i)
					.equals(getString(R.string.nowy_typ_paliwa))) {
				// Any entry whose name equals the "new fuel type" string is left out of the shown
				// list.
				lista.add(getArguments().getStringArrayList("paliwaNazwy").get(i));
				zaznaczone[i] = (i == getArguments().getInt("checked"));
				if (i == getArguments().getInt("checked"))
					wybrane.add(i);
			}

		}

		d.setMultiChoiceItems(lista.toArray(new String[0]), zaznaczone,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// Unchecking removes by value through Integer.valueOf; remove(int) would
						// instead remove by list index.
						if (isChecked) {
							// dodaj element do listy
							wybrane.add(which);
						} else if (wybrane.size() > 0
								&& wybrane.contains(which)) {
							// usuń element z listy
							wybrane.remove(Integer.valueOf(which));
						}

					}
				});

		final AlertDialog ad = d.create();

		// The list view's scroll listener is attached when the dialog is shown.
		ad.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				final boolean[] paliwaDostepne = getArguments().getBooleanArray("paliwaDostepne");
				
				ad.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						
						// Walks the visible positions; each row's child index is its position
						// minus firstVisibleItem.
						for(int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
							// Defaults to the last fuel's index; it is replaced by the row text's
							// index in paliwaNazwy when the child view exists.
							int tid = getArguments().getInt("iloscPaliw") - 1;
							if (ad.getListView().getChildAt(i - firstVisibleItem) != null)
								tid = getArguments().getStringArrayList("paliwaNazwy").indexOf(((CheckedTextView) ad.getListView().getChildAt(i - firstVisibleItem)).getText());
							// Available fuels are drawn in the akcent colour and the others in the
							// czcionka colour.
							if (paliwaDostepne[tid]) {
								if (ad.getListView().getChildAt(i - firstVisibleItem) != null)
									((CheckedTextView) ad.getListView().getChildAt(i - firstVisibleItem)).setTextColor(getResources().getColor(R.color.akcent));
							} else {
								if (ad.getListView().getChildAt(i - firstVisibleItem) != null)
									((CheckedTextView) ad.getListView().getChildAt(i - firstVisibleItem)).setTextColor(getResources().getColor(R.color.czcionka));
							}
						}
					}
				});
			}
		});
		return ad;
	}

}
