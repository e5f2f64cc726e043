/*
 * Shows a dialog where the search radius is picked with a NumberPicker limited to 0–1000 and saved
 * to the default shared preferences under Dane.S_PROMIEN. onCreate fetches the preferences and the
 * host activity, and onCreateDialog later reads from both when it builds the picker and the OK
 * handler. OK stores the picked value and, only when the commit reports success, asks the host
 * UstawieniaActivity to refresh its radius. Cancel closes the dialog without writing anything.
 */
package pl.soldevan.palivoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.NumberPicker;

public class UstawieniaEdytorPromieniaDialogFragment extends DialogFragment {
    SharedPreferences ustawienia;
    UstawieniaActivity ustawieniaA;
    NumberPicker promienEdytor;

    /**
     * The arguments Bundle stays empty; the dialog takes everything it needs from preferences when
     * it is built.
     */
    static UstawieniaEdytorPromieniaDialogFragment newInstance() {
        UstawieniaEdytorPromieniaDialogFragment f = new UstawieniaEdytorPromieniaDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Runs before onCreateDialog, so both fields are set before the picker is filled or OK can be
     * pressed. The cast fails with a ClassCastException if the fragment is shown from any activity
     * other than UstawieniaActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // wczytaj ustawienia (te dla domyślnego shared_preferences)
        ustawienia = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // uchwyt do Activity
        ustawieniaA = (UstawieniaActivity) getActivity();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_ustawienia_promien);
        builder.setNegativeButton(R.string.anuluj, null);
        // promienEdytor is assigned further down in this same method, before the dialog exists, so
        // it is never null once a button can be clicked.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // schowaj klawiaturę, jeśli coś by się rozpoczęło wpisywać
                promienEdytor.clearFocus();
                // zapamiętaj zmiany
                int promien = promienEdytor.getValue();
                // commit() writes synchronously and returns a boolean, which is what gates the
                // activity refresh below.
                SharedPreferences.Editor edytorUstawien = ustawienia.edit();
                edytorUstawien.putInt(Dane.S_PROMIEN, promien);
                if (edytorUstawien.commit())
                    // jeśli się zapisało, to zaktualizuj liste promieni
                    ustawieniaA.aktualizujPromien();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // przekazujemy null, bo zostanie przypisane, kiedy dialosg się wyświetli
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.ustawienia_promien, null);
        builder.setView(dialogLayout);
        promienEdytor = (NumberPicker) dialogLayout.findViewById(R.id.ustawienia_promien_edytor);
        // With a stored radius of 5 the picker opens on 5; if no value has been stored yet,
        // Dane.SD_PROMIEN is used as the starting value.
        promienEdytor.setMinValue(0);
        promienEdytor.setMaxValue(1000);
        promienEdytor.setValue(ustawienia.getInt(Dane.S_PROMIEN, Dane.SD_PROMIEN));

        // The soft input mode is set on the created dialog's window, because the builder has no
        // option for it.
        AlertDialog ad = builder.create();
        // zapewnij, ze klawiatura programowa nie wyskakuje
        ad.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return ad;
    }
}
