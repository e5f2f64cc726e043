package pl.soldevan.palivoid;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

/**
 * Karta wyszukiwarki - kontener, w ktorym formularz wyszukiwania zamieniany jest na liste stacji
 */
public class KartaWyszukiwarkiFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.karta_wyszukiwarki_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// wyszukiwarka w tym samym FragmentManagerze co lista stacji, ktora ja zastapi
		if (savedInstanceState == null) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.karta_wyszukiwarki, new WyszukiwarkaFragment()).commit();
		}
	}
}
