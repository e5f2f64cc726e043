/*
 * Builds a list row for each found station: name, "city, address", price with two decimals, a
 * unit, how many days ago the price was edited, and an arrow for a price change. The price and
 * unit are drawn in the stale-price colour when the price is older than the validity period stored
 * in shared preferences. Rows are read from the values array given to the constructor.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;

import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class WynikiWyszukiwaniaArrayAdapter extends ArrayAdapter<InformacjeStacji> {
    private final Context context;
    private final InformacjeStacji[] values;
    private final String jednostka;
    private final Map<Integer, String> paliwa;

    public WynikiWyszukiwaniaArrayAdapter(Context context,
                                          InformacjeStacji[] values,
                                          Map<Integer, String> paliwa,
                                          String jednostka) {
        super(context, R.layout.wynik_wyszukiwania_list, values);
        this.context = context;
        this.values = values;
        this.paliwa = paliwa;
        this.jednostka = jednostka;
    }

    /**
     * A new row is inflated on every call and convertView is never reused, so each row starts from
     * the layout's defaults before the fields below are filled.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences ustawienia = PreferenceManager.getDefaultSharedPreferences(context);
        View rowView = inflater.inflate(R.layout.wynik_wyszukiwania_list, parent, false);
        TextView nazwaStacji = (TextView) rowView.findViewById(R.id.nazwaStacji);
        TextView adresStacji = (TextView) rowView.findViewById(R.id.adresStacji);
        TextView cenaPaliwa = (TextView) rowView.findViewById(R.id.cenaPaliwa);
        TextView jednostkaP = (TextView) rowView.findViewById(R.id.wyniki_wyszukiwania_jednostka);
        ImageView zmianaCeny = (ImageView) rowView.findViewById(R.id.zmiana_ceny_img);
        TextView dataEdycji = (TextView) rowView.findViewById(R.id.wyniki_wyszukiwania_data_edycji);

        dataEdycji.setText(Dane.timestampNaTekstDniTemu(context, values[position].dataEdycji));
        nazwaStacji.setText(values[position].nazwa);
        adresStacji.setText(values[position].miasto + ", " + values[position].adres);
        // Uses the default locale, so a price of 5.499 is shown as "5.50", or as "5,50" under a
        // Polish locale.
        cenaPaliwa.setText(String.format("%.2f", values[position].cena));
        jednostkaP.setText(jednostka);

        // Selected state lets a TextView scroll long text as a marquee when its layout asks for
        // that.
        nazwaStacji.setSelected(true);
        adresStacji.setSelected(true);

        // A zmianaCeny of 1 shows the green arrow and 2 the red one; any other value leaves the
        // image from the layout.
        if (values[position].zmianaCeny == 1)
            zmianaCeny.setImageResource(R.drawable.arrow_green);

        if (values[position].zmianaCeny == 2)
            zmianaCeny.setImageResource(R.drawable.arrow_red);

        // A validity of 0 or less turns the check off. With 7 days, a price edited 10 days ago
        // gets the stale colour, while one edited exactly 7 days ago does not.
        int dni = ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN);
        if (dni > 0 && dni < Dane.timestampNaDniTemu(values[position].dataEdycji)) {
            cenaPaliwa.setTextColor(context.getResources().getColor(R.color.stara_cena));
            jednostkaP.setTextColor(context.getResources().getColor(R.color.stara_cena));
        }

        return rowView;
    }

}
