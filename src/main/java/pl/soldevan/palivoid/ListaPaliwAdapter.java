/*
 * Adapts a list of InformacjePaliwa to rows showing the fuel name, the price to two decimals, the
 * currency label given at construction, a price-change arrow and the edit age. Prices older than
 * the configured number of days are coloured as stale.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class ListaPaliwAdapter extends ArrayAdapter<InformacjePaliwa> {
	private final Context context;
	private final List<InformacjePaliwa> values;
	private final String jednostka;

	public ListaPaliwAdapter(Context context, List<InformacjePaliwa> values, String jednostka) 
	{
		super(context, R.layout.lista_paliw, values);
		this.context = context;
		this.values = values;
		this.jednostka = jednostka;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences ustawienia = PreferenceManager.getDefaultSharedPreferences(context); 
		// convertView is ignored, so each call inflates a fresh row. No arrow or colour set on an
		// earlier row carries over.
		View rowView = inflater.inflate(R.layout.lista_paliw, parent, false);
		TextView nazwaPaliwa = (TextView) rowView.findViewById(R.id.lista_paliw_nazwa);
		TextView cenaPaliwa = (TextView) rowView.findViewById(R.id.lista_paliw_cena);
		TextView jednostkaP = (TextView) rowView.findViewById(R.id.lista_paliw_jednostka);
		ImageView zmianaCeny = (ImageView) rowView.findViewById(R.id.lista_paliw_zmiana_img);
		TextView dataEdycji = (TextView) rowView.findViewById(R.id.lista_paliw_data_edycji);
		
		dataEdycji.setText(Dane.timestampNaTekstDniTemu(context, values.get(position).dataEdycji));
				
		// Ustaw odpowiednie wartosci
		nazwaPaliwa.setText(values.get(position).nazwa);
		cenaPaliwa.setText(String.format("%.2f", values.get(position).cena));
		jednostkaP.setText(jednostka);
		// Aby nazwa paliwa miala marquee
		nazwaPaliwa.setSelected(true);

		// Ustaw odpowiednia strzalke
		if(values.get(position).zmianaCeny == 1)
			zmianaCeny.setImageResource(R.drawable.arrow_green);
		// Value 1 (price fell) shows the green arrow and 2 (price rose) the red one. Zero or any
		// other value keeps the layout's default image.
		if(values.get(position).zmianaCeny == 2)
			zmianaCeny.setImageResource(R.drawable.arrow_red);

		int dni = ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN);
		// A setting of 0 or less turns the staleness check off. For example, with 7 days, an edit
		// made 8 days ago is coloured as old, and one made exactly 7 days ago is not.
		if(dni > 0 && dni < Dane.timestampNaDniTemu(values.get(position).dataEdycji))
		{
			// Pomaluj czcionke starymi kolorami
			cenaPaliwa.setTextColor(context.getResources().getColor(R.color.stara_cena));
			jednostkaP.setTextColor(context.getResources().getColor(R.color.stara_cena));
		}
		
		return rowView;
	}
}
