/*
 * Supplies a view pager with two fragment pages, a search page at position 0 and an editor page at
 * position 1, each built from the shared bundle. getItem records each page it creates in a
 * key-to-fragment map and destroyItem drops it, so getFragment finds only pages that are currently
 * alive; AsyncGPS uses it to reach the editor page. After each pager update, finishUpdate
 * recomputes the public disableSwipe flag from the page views. setContext must be called before
 * page titles are requested.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;

import org.holoeverywhere.app.Fragment;

/**
 * This FragmentAdapter is used to manage Fragments I use in my application
 * 
 */
class AppFragmentAdapter extends FragmentStatePagerAdapter {
	final static int MAX_FRAGMENT_AMOUNT = 10;
	final static String KARTA_WYSZUKIWARKI = "karta_wyszukiwarka";
	final static String EDYTOR = "edytor";
	final static String GLOWNA = "glowna";
	final static int KARTA_WYSZUKIWARKI_I = 0;
	final static int EDYTOR_I = 1;

	public int[] content = new int[] { R.string.title_wyszukiwarka,
			R.string.title_edytor };
	private Context mContext;
	private Bundle mBundle;
	private int mCount = content.length;

	/**
	 * Filled by getItem and emptied by destroyItem, so a key is absent while its page is not
	 * instantiated.
	 */
	HashMap<String, Fragment> fragmenty = new HashMap<String, Fragment>();

	public boolean disableSwipe = false;

	public AppFragmentAdapter setContext(Context context) {
		mContext = context;
		return this;
	}

	public AppFragmentAdapter setBundle(Bundle bundle) {
		mBundle = bundle;
		return this;
	}

	public AppFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {

		case KARTA_WYSZUKIWARKI_I:
			fragment = Fragment.instantiate(KartaWyszukiwarkiFragment.class,
					mBundle);
			fragmenty.put(KARTA_WYSZUKIWARKI, fragment);
			break;
		case EDYTOR_I:
			fragment = Fragment.instantiate(EdytorFragment.class, mBundle);
			fragmenty.put(EDYTOR, fragment);
			break;
		default:
			Log.e("", "Nieznany ekran");
			break;
		}
		return fragment;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// Cleared first so the flag reflects only this update. It becomes true when a page shows
		// its map view while the wysowana_wyszukiwarka view in that same page is not shown.
		disableSwipe = false;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i)
					.findViewById(R.id.mapa_wyszukiwarki) != null) {
				if (container.getChildAt(i)
						.findViewById(R.id.wysowana_wyszukiwarka) != null) {
					if (container.getChildAt(i)
							.findViewById(R.id.mapa_wyszukiwarki).isShown()
							&& !container.getChildAt(i)
									.findViewById(R.id.wysowana_wyszukiwarka)
									.isShown()) {
						/**
						 * Zablokuj przechodzenie miedzy zakladkami
						 * (dotykowo/gestem pociagniecia palcem)
						 * */
						disableSwipe = true;
						break;
					}
				}
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		switch (position) {
		case KARTA_WYSZUKIWARKI_I:
			fragmenty.remove(KARTA_WYSZUKIWARKI);
			break;
		case EDYTOR_I:
			fragmenty.remove(EDYTOR);
			break;
		default:
			Log.e("", "Nie ma takiego ekranu");
			break;
		}
	}

	public Fragment getFragment(String key) {
		return fragmenty.get(key);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getString(content[position % mCount]);
	}

	public void setCount(int count) {
		// Counts outside 1 to 10, such as 0 or 11, are ignored and leave the pager unchanged; an
		// accepted count triggers notifyDataSetChanged.
		if (count > 0 && count <= MAX_FRAGMENT_AMOUNT) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
