/*
 * Main screen that either shows the tabbed pager or, on first run, performs installation.
 * Installation runs on a background task that creates the database, writes default settings and
 * updates fuel prices. When the task finishes, it builds the pager and opens the login dialog with
 * the clear-credentials button hidden. After setup, the activity routes station-edit results into
 * the editor tab and closes the open search panel on Back. It also reports a screen view each time
 * it resumes.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import org.holoeverywhere.app.Activity;

public class MainActivity extends Activity {
	
	AppFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	 // The Google Analytics tracker
    private Tracker mTracker;
    LocationManager locationManager;
    AsyncGPS.AsLocationListener mAsLocationListener;
    
    // tagi fragmentow
    String edytorFragmentTag;
    String glownyFragmentTag;
    String wyszukiwarkaFragmentTag;  
    
    volatile Location location = null;
    
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// google analytics
		mTracker = ((PalivoidApplication) getApplication())
		        .getDefaultTracker();
		
		// INSTALACJA
		// db
		final DB idb = new DB(getApplicationContext());
		final Context c = this;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The existing database marks a completed install; until it exists, every launch runs
		// installation again.
		if(idb.dataBaseExists()){
			setApplicationContent(savedInstanceState);
		}else{
			// instalacja
			setContentView(R.layout.activity_instalacja);			
			class InstalacjaAsyncTask extends AsyncTask<Void, Void, Void>{
				@Override
				protected Void doInBackground(Void... arg0) {
					
					// tworzy baze
					idb.open();
					idb.close();
					// domyslne ustawienia
					
			         SharedPreferences.Editor editor = sharedPref.edit();					
					editor.putInt(Dane.S_DOMYSLNY_TYP_PALIWA, Dane.SD_DOMYSLNY_TYP_PALIWA);
					editor.putInt(Dane.S_WALUTA, Dane.SD_WALUTA);
					editor.putInt(Dane.S_JEDNOSTKA, Dane.SD_JEDNOSTKA);
					editor.putInt(Dane.S_ILOSC_STACJI, Dane.SD_ILOSC_STACJI);
					editor.putInt(Dane.S_PROMIEN, Dane.SD_PROMIEN);
					editor.putInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN);
					editor.putString(Dane.S_LOGIN, "");
					editor.putString(Dane.S_HASLO, "");
					editor.putInt(Dane.S_SZUKAJ_PO_STARCIE, Dane.SD_SZUKAJ_PO_STARCIE);
					
					// jesli play services sa ustaw mape domyslnie
			        int errorCode =         
			         GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);           
			        // List type 2, the map, is chosen only when Play Services is available;
			        // otherwise type 1 is chosen.
			        if (errorCode == ConnectionResult.SUCCESS)          
					 editor.putInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, 2);
			        else{
					 editor.putInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, 1);
			        }
					
					editor.commit();
					
					// aktualizacja paliwa cen
					Dane.aktualizujPaliwa(c);
					
					return null;
				}
				
			    @Override
			    protected void onPostExecute(Void unused) {
			       super.onPostExecute(unused);
			       
			       // aktywnosc zniszczona w trakcie instalacji (np. obrot ekranu) - nowa ustawia sie sama
			       if (isDestroyed()) {
			    	   return;
			       }
			       
			       // po instalacji setup aplikacji
			       setApplicationContent(savedInstanceState);
			       
			       // dialog logowania!
			       LogowanieDialogFragment dialogLogowania = LogowanieDialogFragment.newInstance();
			       Bundle args = new Bundle();
			       // The new arguments bundle replaces the empty one set by newInstance.
			       args.putBoolean(LogowanieDialogFragment.HIDE_LOGOUT_KEY, true);
			       dialogLogowania.setArguments(args);

			       dialogLogowania.show( getSupportFragmentManager(), (FragmentTransaction) null);  			       
			       
			    }				
			}
			
			new InstalacjaAsyncTask().execute();
		}
	}

	// setup aplikacji po instalacji
	private void setApplicationContent(Bundle savedInstanceState){
		// The adapter receives the saved state bundle and the pager's context before it is
		// attached, and the indicator is bound only after the pager has its adapter.
		setContentView(R.layout.activity_main);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mAdapter = new AppFragmentAdapter(getSupportFragmentManager());
		mAdapter.setContext(mPager.getContext()).setBundle(savedInstanceState);
		mPager.setAdapter(mAdapter);
		
		// taby
		mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
            	Intent iUstawienia = new Intent(this,UstawieniaActivity.class);
    			startActivity(iUstawienia);
            	return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// The edited station arrives under the extra "stacja". It is copied into the editor
		// fragment, and the pager then scrolls to tab index 2.
		case WyszukiwarkaListaStacjiFragment.INFORMACJE_O_STACJI_EDYTUJ_REQUEST: // wynik z edytora
			if(resultCode == RESULT_OK){
                EdytorFragment edytor = (EdytorFragment) mAdapter.getFragment(AppFragmentAdapter.EDYTOR);
                edytor.daneEdycji = (InformacjeStacji) data.getExtras().getSerializable("stacja");
                edytor.ustawPola();
                // Clearing focus keeps the name field from holding the keyboard after the switch.
                edytor.nazwaEdytor.clearFocus();          
                mPager.setCurrentItem(2, true);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onBackPressed(){
    	WyszukiwarkaListaStacjiFragment fragment = (WyszukiwarkaListaStacjiFragment) getSupportFragmentManager().findFragmentByTag("ListaStacji");
    	// Back first closes the station list's open search panel; only a second press, or no open
    	// panel, leaves the activity.
    	if(fragment != null && fragment.wyszukiwarka.isOpened()){
			fragment.wyszukiwarka.animateClose();
    	}else {
    		super.onBackPressed();
    	}
    }
    	   
    
  @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Main activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  
}
