/*
 * Draws settings rows from pairs of strings, the option name followed by its value. The value can
 * also be one of two UstawieniaActivity markers that show or hide a progress bar with empty value
 * text.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class ListaUstawienAdapter extends ArrayAdapter<List<String>> {
	private final Context context;
	private final List<List<String>> opcje;

	public ListaUstawienAdapter(Context context, List<List<String>> opcje) {
		super(context, R.layout.lista_ustawien, opcje);
		this.context = context;
		this.opcje = opcje;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.lista_ustawien, parent, false);
		TextView nazwa = (TextView) rowView.findViewById(R.id.lista_ustawien_nazwa);
		TextView wartosc = (TextView) rowView.findViewById(R.id.lista_ustawien_wartosc);
		ProgressBar pb = (ProgressBar) rowView.findViewById(R.id.ustawienia_lista_progressBar);

		// Each option list needs at least two entries, the name at index 0 and the value at index
		// 1.
		nazwa.setText(opcje.get(position).get(0));
		
		
		if(opcje.get(position).get(1).equals(UstawieniaActivity.POKAZ_PROGRESSBAR)) {
			wartosc.setText("");
			pb.setVisibility(View.VISIBLE);
		}
		else if(opcje.get(position).get(1).equals(UstawieniaActivity.UKRYJ_PROGRESSBAR)) {
			wartosc.setText("");
			pb.setVisibility(View.GONE);
		} else {
			// For a plain value the progress bar keeps the visibility set in the layout.
			wartosc.setText(opcje.get(position).get(1));
		}

		return rowView;
	}
}
