/*
 * Shows the fuel types in a dialog and passes the picked type back to the fragment or activity
 * that opened it. In one mode the list is a database cursor of fuels. In the other it merges the
 * built-in fuels with the database rows in the background, marks the ones listed as "dostepne" and
 * optionally sorts them. A "new type" row may be added at the end. Both the title and what a click
 * does depend on the type of the target fragment, so setTargetFragment must be called before the
 * dialog is created.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.TextView;

/**
 * Klasa reprezentująca listę typów paliw
 */
public class ListaPaliwDialogFragment extends DialogFragment {
	/**
	 * Holds a SimpleCursorAdapter in database-only mode or a SimpleAdapter over mAdapterData in
	 * built-in-fuels mode; click code casts it to whichever type the target implies.
	 */
	BaseAdapter mAdapter;
	/**
	 * Rows for built-in-fuels mode, each with "typ" (label), "_id" as a string and, for marked
	 * fuels, a "dostepne" key whose presence alone is the flag.
	 */
	List<LinkedHashMap<String, String>> mAdapterData;
	
	/**
	 * Tworzenie nowego obiektu z parametrem, czy ma uwzględniać tylko podstawowe paliwa
	 * @return obiekt ListaPaliwDialogFragment
	 */
	static ListaPaliwDialogFragment newInstance() { return newInstance(false); }
	/**
	 * The ids are stored as strings because the Bundle keeps a string list, and later checks
	 * compare against the same string form of each row id.
	 */
	static ListaPaliwDialogFragment newInstance(boolean podstawowePaliwa, Set<Integer> dostepne) {
		ListaPaliwDialogFragment f = new ListaPaliwDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("podstawowePaliwa", podstawowePaliwa);
		ArrayList<String> dost = new ArrayList<String>();
		for(Integer id : dostepne) dost.add(id.toString());
		args.putStringArrayList("dostepne", dost);
		f.setArguments(args);
		return f;
	}
	/**
	 * Puts no "dostepne" list, so a target of EdytorCenyPaliwaDialogFragment in built-in mode
	 * relies on the two-argument factory.
	 */
	static ListaPaliwDialogFragment newInstance(boolean podstawowePaliwa) {
		ListaPaliwDialogFragment f = new ListaPaliwDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("podstawowePaliwa", podstawowePaliwa);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
		
    	//Zmiana tytułu okna
    	if(getTargetFragment() instanceof WyszukiwarkaFragment) {
    		builder.setTitle(R.string.title_inny_typ_paliwa);
    	} else if(getTargetFragment() instanceof EdytorCenyPaliwaDialogFragment || getTargetFragment() instanceof ZaslepkaFragment) {
    		builder.setTitle(R.string.title_typy_paliw);
    	}
    	
    	//Przycisk anulowania
    	builder.setNegativeButton(R.string.anuluj, null);
    	
    	//Inflater widoku tabeli ListView max do wykorzystania wewnątrz dialogu (np. uaktualnić listy)
    	LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
        //Layout "factory" - zwraca widok widgetu na podstawie podanego plik XML
    	View dialogLayout = li.inflate(R.layout.inne_paliwa_fragment, null); 
        builder.setView(dialogLayout);
		
    	boolean podstawowePaliwa = getArguments().getBoolean("podstawowePaliwa");
    	
    	final DB db = new DB(getActivity().getApplicationContext());
    	
    	//Inicjowanie adaptera
    	if(!podstawowePaliwa)
    		mAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.prosta_lista, null, new String[]{"typ"}, new int[]{R.id.prosta_lista_textView}, 0);
    	else {
    		// Built-in fuels get ids 1 to n in array order, so with 4 built-in fuels the third one
    		// gets "_id" "3".
    		mAdapterData = new ArrayList<LinkedHashMap<String, String>>();
    		int i = 1;
    		for(String p : Dane.PALIWA_PODSTAWOWE) {
    			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    			map.put("typ", p);
    			map.put("_id", i + "");
    			
    			if(getTargetFragment() instanceof EdytorCenyPaliwaDialogFragment && getArguments().getStringArrayList("dostepne").contains(i + "")) {
    				map.put("dostepne", "");
    			}
    			
				mAdapterData.add(map);
    			i++;
    		}
    	}
    	
    	//Asynchroniczne pobieranie danych
    	final class PobierzPaliwaAsyncTask extends AsyncTask<Void, Cursor, Cursor> {
    	    @Override
    	    protected void onPreExecute() {
    	      super.onPreExecute();
    	    }
   	    
    	    @Override
			protected Cursor doInBackground(Void... args) {
    	    	// The query runs off the UI thread; db stays open until onPostExecute closes it.
    	    	db.open();
    			return db.fetchAllPaliwa(false);
    		}
    	    
    	    @Override
    	    protected void onPostExecute(Cursor newCursor) {
    	    	super.onPostExecute(newCursor);
    	    	// changeCursor swaps the new cursor into the adapter and closes the previous one,
    	    	// so this cursor stays open while it is displayed.
    	    	if(!podstawowePaliwa)
    	    		((SimpleCursorAdapter)mAdapter).changeCursor(newCursor);
    	    	else {
    	    		if(newCursor != null && newCursor.moveToFirst()) {
						do {
		    	    		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		    	    		map.put("typ", newCursor.getString(1));
		    	    		// Database ids are shifted past the built-in fuels so both kinds share
		    	    		// one id space: with 4 built-in fuels, database row 2 becomes "6".
		    	    		map.put("_id", (newCursor.getLong(0) + Dane.PALIWA_PODSTAWOWE.length) + "");
		    	    		
		    	    		if(getTargetFragment() instanceof EdytorCenyPaliwaDialogFragment && getArguments().getStringArrayList("dostepne").contains((newCursor.getLong(0) + Dane.PALIWA_PODSTAWOWE.length) + "")) 
		    				map.put("dostepne", "");
		    	    		
		    	    		mAdapterData.add(map);
    	    			} while(newCursor.moveToNext());
					}
    	    		
    	    		// The rows have been copied into maps, so the cursor is no longer needed in
    	    		// this mode.
    	    		newCursor.close();
    	    		
    	    		//Dodatkowe sortowanie dla edytora
    	    		if (getTargetFragment() instanceof EdytorCenyPaliwaDialogFragment) {
    	    			Collections.sort(mAdapterData, new ListaPaliwEdycjaCenComparator());
    	    		}
    	    		
    	    		//Dodatkowy wiersz dla dialogu "Nowy typ" (ale nie dla wybrania domyślnego paliwa)
    	    		if(!(getTargetFragment() instanceof ZaslepkaFragment)) {
    		    		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        	    		map.put("typ", getString(R.string.nowy_typ_paliwa));
        	    		map.put("_id", "0");
    	    			mAdapterData.add(map);
    	    		}
    	    		
    	    		// The SimpleAdapter is built only after the sleep below, so it may still be
    	    		// null here; it shares mAdapterData, so rows added now still appear once it
    	    		// exists.
    	    		if(mAdapter != null)
    	    			mAdapter.notifyDataSetChanged();
    	    	}
    	    	
                db.close();
    	    }
    	}
    	new PobierzPaliwaAsyncTask().execute();
    	
    	//Czekanie na wykonanie się pobierania danych
    	try{
			// Blocks the calling thread for 250 ms before the built-in-mode adapter is created
			// from mAdapterData.
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	//Zmiana widoku zależnie od adaptera
    	if(podstawowePaliwa) {
    		// Only "typ" is bound to the text view; the second key has no matching view id.
    		mAdapter = new SimpleAdapter(getActivity().getApplicationContext(), mAdapterData, R.layout.prosta_lista, new String[] {"typ", "_id"}, new int[] {R.id.prosta_lista_textView}) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					
					// Marked fuels are drawn in the accent colour and every other row in the
					// normal font colour; both branches set a colour because rows may be reused.
					if(mAdapterData.get(position).containsKey("dostepne")) 
						((TextView)view.findViewById(R.id.prosta_lista_textView)).setTextColor(getResources().getColor(R.color.akcent));
					else ((TextView)view.findViewById(R.id.prosta_lista_textView)).setTextColor(getResources().getColor(R.color.czcionka));
					
					return view;	
				}
    		};
    	}
    	
		builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This branch reads the cursor directly, so a search target assumes database-only
				// mode.
				if (getTargetFragment() instanceof WyszukiwarkaFragment) {
					((SimpleCursorAdapter)mAdapter).getCursor().moveToPosition(which);
					
					WyszukiwarkaFragment wf = (WyszukiwarkaFragment)getTargetFragment();				
					wf.paliwa.clearCheck();
					wf.innePaliwo.setText(((SimpleCursorAdapter)mAdapter).getCursor().getString(1));
					wf.innePaliwo.setChecked(true);
					
					wf.dane.paliwo = ((SimpleCursorAdapter)mAdapter).getCursor().getString(1);
					// Applies the same offset as the built-in list, keeping paliwoID in the shared
					// id space.
					wf.dane.paliwoID = (int)((SimpleCursorAdapter)mAdapter).getCursor().getLong(0)+Dane.PALIWA_PODSTAWOWE.length;
				} else if (getTargetFragment() instanceof EdytorCenyPaliwaDialogFragment) {
					EdytorCenyPaliwaDialogFragment ecpdf = (EdytorCenyPaliwaDialogFragment)getTargetFragment();	
					LinkedHashMap<String, String> map = ((LinkedHashMap<String, String>)((SimpleAdapter)mAdapter).getItem(which));
					// The "new type" row clears the title and asks the editor for price 0.
					if(map.get("_id").equals("0")) {
						ecpdf.setDialogTitle("");
						ecpdf.zmienCene(0);
					} else {
						// The id string is parsed back to an int, covering both built-in (1..n)
						// and shifted database ids.
						ecpdf.idPaliwa = Integer.parseInt(map.get("_id"));
						ecpdf.aktualnePaliwo = map.get("typ");
						ecpdf.setDialogTitle(map.get("typ"));
						ecpdf.zmienCene(Integer.parseInt(map.get("_id")));
					}
				} else if(getTargetFragment() instanceof ZaslepkaFragment) {
					LinkedHashMap<String, String> map = ((LinkedHashMap<String, String>)((SimpleAdapter)mAdapter).getItem(which));
					((UstawieniaActivity)getActivity()).aktualizujDomyslnePaliwo(Integer.parseInt(map.get("_id")), map.get("typ"));
				}
			}
		});

		final AlertDialog alertDialog = builder.create();
		// The long-click listener is attached only when the dialog is shown, once its list view
		// has been set up.
		if (getTargetFragment() instanceof EdytorCenyPaliwaDialogFragment) {
			alertDialog.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
					alertDialog.getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// The "new type" row is recognised by its label. Returning false
							// leaves that long click unconsumed.
							if(!getString(R.string.nowy_typ_paliwa).equals(mAdapterData.get(position).get("typ"))) {
								//Otwarcie dialogu MultiListaPaliwDialogFragment dla klikniętej pozycji
								MultiListaPaliwDialogFragment dialog = MultiListaPaliwDialogFragment.newInstance(mAdapterData, position);
								// The multi-selection dialog gets this dialog's target, so its
								// results go to the same editor.
								dialog.setTargetFragment(getTargetFragment(), 0);
							    dialog.show(getActivity().getSupportFragmentManager(), (FragmentTransaction) null);
								alertDialog.dismiss();
							} else return false;
							return true;
						}	
					});
				}
			});
		}
		
		return alertDialog;
	}
	
	/**
	 * Komparator listy paliw dla edytora cen: najpierw dostępne, potem alfabetycznie
	 */
	private class ListaPaliwEdycjaCenComparator implements Comparator<LinkedHashMap<String, String>> {
		@Override
		public int compare(LinkedHashMap<String, String> lhs, LinkedHashMap<String, String> rhs) {
			if((lhs.containsKey("dostepne") && rhs.containsKey("dostepne")) || (!lhs.containsKey("dostepne") && !rhs.containsKey("dostepne"))) {
				return lhs.get("typ").compareToIgnoreCase(rhs.get("typ"));
			} else if(lhs.containsKey("dostepne")) return -1;
			else if(rhs.containsKey("dostepne")) return +1;
			else return 0;
		}
	}
}
