/*
 * Lets the user set how many days prices stay valid (0 to 30) with a number picker inside an alert
 * dialog. onCreate loads the default shared preferences and the host activity, which
 * onCreateDialog and its OK handler rely on. On OK the picked value is written under
 * Dane.S_WAZNOSC_CEN, and, if the commit succeeds, the activity rebuilds its price-validity row.
 */
package pl.soldevan.palivoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.NumberPicker;

public class UstawieniaEdytorAktualnosciCenDialogFragment extends DialogFragment {

	/**
	 * Cast from getActivity() in onCreate, so the fragment must be shown from UstawieniaActivity.
	 */
	UstawieniaActivity ustawieniaA;
	
	SharedPreferences ustawienia;
	NumberPicker edytorDni;
	
	static UstawieniaEdytorAktualnosciCenDialogFragment newInstance() {
		UstawieniaEdytorAktualnosciCenDialogFragment f = new UstawieniaEdytorAktualnosciCenDialogFragment();

		// The arguments bundle stays empty because the dialog reads its state from preferences.
		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ustawienia = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		ustawieniaA = ((UstawieniaActivity) this.getActivity());
	}
	
	@Override
    @SuppressLint("NewApi")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.title_ustawienia_waznosc_cen);
		builder.setNegativeButton(R.string.anuluj, null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Wyczyść focus
				edytorDni.clearFocus();
				
				// Pobierz wartość dni
				int dni = edytorDni.getValue();
					
				// Pobierz domyślne ustawienia
				SharedPreferences.Editor editor = ustawienia.edit();
				
				// Ustaw ważność cen
				editor.putInt(Dane.S_WAZNOSC_CEN, dni);
				
				// Zapisz w plikach preferencji
				if (editor.commit()) {
					// The activity re-reads the stored value, so 0 shows the label used when days
					// are not above zero.
					ustawieniaA.aktualizujWaznoscCen();
				}
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stwórz widok dialogu
		View dialogLayout = inflater.inflate(R.layout.ustawienia_waznosc_cen, null);
		
		edytorDni = (NumberPicker) dialogLayout.findViewById(R.id.ustawienia_waznosc_cen_edytor);
		
		// A stored 0 therefore opens the picker at its lowest entry.
		edytorDni.setMinValue(0);
		edytorDni.setMaxValue(30);
		edytorDni.setValue(ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN));
		builder.setView(dialogLayout);
		
		AlertDialog ad = builder.create();
		
		// Keeps the soft keyboard hidden when the dialog opens.
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		return ad;
	}

}
