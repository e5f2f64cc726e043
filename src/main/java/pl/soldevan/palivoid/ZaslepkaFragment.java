package pl.soldevan.palivoid;

import org.holoeverywhere.app.Fragment;

/**
 * Pusty fragment - cel dialogu wyboru domyslnego paliwa w ustawieniach
 */
public class ZaslepkaFragment extends Fragment {
}
