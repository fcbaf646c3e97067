/*
 * Hosts a bundled HTML page in a WebView and a Google map, and lets the two talk both ways. The
 * page calls the @JavascriptInterface methods through the object registered as ProgNatif, and the
 * activity answers by loading javascript: URLs that call page functions. The map starts hidden and
 * the page shows or hides it. Markers arrive through a call order: effacer_marqueur resets the
 * list and bounds, ajouter_marqueur adds one point per call, and afficher_marqueur draws them and
 * fits the camera. The bridge methods switch to the UI thread because the WebView calls them on a
 * background thread.
 */
package fr.lorritra.apps.cocktail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends FragmentActivity {

	/**
	 * Cached by get_map and stays null until a map is obtained, so each null makes the next
	 * get_map try again.
	 */
	public GoogleMap _mMap;
	private WebView ma_webview1;
	public Activity mon_contexte;
	public float current_lat;
	public float current_lon;

	/**
	 * Time of the last accepted real fix, in milliseconds; zero makes the first location change
	 * re-centre at once.
	 */
	public long timestampLocation = 0;
	/**
	 * Multiplied by 1000 in the location listener: 3600 s is 3,600,000 ms, so automatic
	 * re-centring happens at most once an hour after a real fix.
	 */
	private int DELAI_ACTUALISATION_CARTE = 3600;			// en secondes
	/**
	 * The loading image is swapped for the WebView 3600 ms, about 3.6 s, after onCreate, while the
	 * page renders hidden.
	 */
	private int DELAI_DEMARRAGE = 3600;									// en millisecondes
	private String url_webview = "file:///android_asset/index.html";

	public ArrayList<MarkerPerso> mes_markers;
	/**
	 * Null until the first effacer_marqueur, so points added before any clear are not used for
	 * camera fitting.
	 */
	private LatLngBounds.Builder builder = null;
	/**
	 * Lets onResume skip the first resume, since onCreate has just loaded the page.
	 */
	private boolean premierChargement = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mon_contexte = MainActivity.this;
			setContentView(R.layout.activity_main);
			ma_webview1 = (WebView) findViewById(R.id.webview);
			LinearLayout mon_layout = (LinearLayout) findViewById(R.id.layout_carte);
			mon_layout.setVisibility(View.INVISIBLE);
			ma_webview1.setVisibility(View.INVISIBLE);
			MainActivity.this.charger(ma_webview1, url_webview);
			// Démarrage différé du webview
			Timer mon_timer = new Timer();
			// Created on the UI thread so the timer thread can post the view changes back to it,
			// as views may only be touched there.
			final Handler handler = new Handler();
			mon_timer.schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							LinearLayout mon_layout = (LinearLayout) findViewById(R.id.image_chargement);
							ma_webview1.setVisibility(View.VISIBLE);
							mon_layout.setVisibility(View.INVISIBLE);
						}
					});
				}
			}, DELAI_DEMARRAGE);
			mes_markers	= new ArrayList<MarkerPerso>();
			get_map();
		} catch (final Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On later resumes, asks the page to reload its data through its data_initialisation
		// function.
		if ((ma_webview1 != null) && (!premierChargement)) ma_webview1.loadUrl("javascript:data_initialisation(null)");
		premierChargement = false;
	}
	
	@SuppressLint("SdCardPath")
	public void charger(WebView _webView, String _url) {
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setHorizontalScrollBarEnabled(false);
		_webView.setVerticalScrollBarEnabled(false);
		_webView.getSettings().setLoadsImagesAutomatically(true);
		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webView.clearCache(false);
		// Exposes this activity to the page's scripts as ProgNatif; only methods annotated
		// @JavascriptInterface are reachable.
		_webView.addJavascriptInterface(this, "ProgNatif");
		_webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		_webView.getSettings().setAllowFileAccess(true);
		_webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		_webView.getSettings().setDatabaseEnabled(true);
		_webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		_webView.getSettings().setDomStorageEnabled(true);
		
		_webView.setWebChromeClient(new WebChromeClient(){
			  @Override
			  public boolean onJsAlert(WebView view, String url, String message,
			   JsResult result) {
			   return super.onJsAlert(view, url, message, result);
			  }
			  
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // KITKAT == API 19
			 // Remote debugging of the page is enabled only when the app is built debuggable.
			 WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			 }
		
		_webView.setWebViewClient(new WebViewClient() {
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) { }
		    @Override
		    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		    	// Any certificate error cancels the load instead of proceeding.
		    	handler.cancel();
		    }
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) { }
		});
		
		_webView.loadUrl(_url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back is handed to the page; returning true stops the activity from finishing on its
			// own, so leaving goes through quitter.
			ma_webview1.loadUrl("javascript:appel_natif_retour()");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public GoogleMap get_map() {
		if (_mMap != null) return _mMap;
		try {
			_mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1)).getMap();
			_mMap.setMyLocationEnabled(true);
			_mMap.getUiSettings().setMyLocationButtonEnabled(false);
			_mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					long new_timestamp = System.currentTimeMillis();
					// Example: last accepted fix at t, new fix at t+30 min gives 1,800,000 ms,
					// below 3,600,000, so nothing happens; at t+61 min the map re-centres.
					if ((new_timestamp - timestampLocation) > (DELAI_ACTUALISATION_CARTE * 1000)) goToMyLocation();
				}
			});
		} catch (Exception e) {
			// Any failure here, such as the fragment returning no map, hides the native map and
			// asks the page to show its HTML map; _mMap is returned as it stands.
			masquerCarte();
			ma_webview1.loadUrl("javascript:afficherCarteHTML()");		
		}
	    return _mMap;
	}
	
	@JavascriptInterface
	public void goToCp() {
		runOnUiThread(new Runnable() {   
			public void run() {
				final EditText input;
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mon_contexte);
				alertDialogBuilder.setTitle("Votre code postal");
				input = new EditText(mon_contexte);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				alertDialogBuilder.setView(input);
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// The typed digits go to the page's Get_marqueur_cp as a quoted string
						// argument.
						ma_webview1.loadUrl("javascript:Get_marqueur_cp('" + input.getText() + "');");
						dialog.cancel();
					}
				});
				alertDialogBuilder.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				final AlertDialog alertDialog = alertDialogBuilder.create();
				// Opens the keyboard together with the dialog so the code can be typed at once.
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				alertDialog.show();
			}
		});
	  }
	
	@JavascriptInterface
	public void masquerCarte() {
		runOnUiThread(new Runnable() {   
			public void run() {
				LinearLayout mon_layout = (LinearLayout) findViewById(R.id.layout_carte);
				mon_layout.setVisibility(View.INVISIBLE);
			}
		});
	}

	@JavascriptInterface
	public void afficherCarte() {
		runOnUiThread(new Runnable() {   
			public void run() {
				// Obtains the map first in case earlier attempts failed, then shows it and centres
				// on the user.
				get_map();
				LinearLayout mon_layout = (LinearLayout) findViewById(R.id.layout_carte);
				mon_layout.setVisibility(View.VISIBLE);
				goToMyLocation();
			}
		});
	}

	@JavascriptInterface
	public void goToMyLocation() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Double lat  = 0.00;
					Double lon  = 0.00;
					try {
						GoogleMap mMap = get_map();
						if (mMap != null) {
							// getMyLocation can be null before the first fix; the resulting
							// exception is caught and lat and lon stay 0.
							Location current_loc = mMap.getMyLocation();
							lat = current_loc.getLatitude();
							lon = current_loc.getLongitude();
						}
					} catch (Exception e1) { }
					
					Boolean enFrance = true;
					// Accepts only latitude 42 to 52 and longitude -6 to 9, and rejects an exact
					// zero. Example: 45.76, 4.84 passes; 40.42, -3.70 fails on latitude; no fix
					// leaves 0, 0 and fails.
					if ((lat < 42.00) || (lat > 52.00)) enFrance = false;
					if ((lon < -6.00) || (lon > 9.00)) enFrance = false;
					if ((lat == 0.00) || (lon == 0.00)) enFrance = false;
					
					if (!enFrance) {
						// Position par défaut : Paris
						lat = 48.856614;
						lon = 2.352222;
					} else {
						// Only accepted real fixes reset the throttle, so after a fallback the
						// next location change tries again.
						timestampLocation = System.currentTimeMillis();
					}
					// Double.toString writes dot decimals, which are valid JavaScript number
					// literals.
					ma_webview1.loadUrl("javascript:Get_marqueur_current(" + lat.toString() + ", " + lon.toString() + ");");
				} catch (Exception e) {
				}
			}
		});
	}

	@JavascriptInterface
	public void quitter() {
		runOnUiThread(new Runnable() {   
			public void run() {
				MainActivity.this.mon_contexte.finish();
			}
		});
	}

	@JavascriptInterface
	public void ajouter_marqueur(final String arg_marqueurs) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Expects a JSON object with numeric lat and lon; other fields stay on the
					// marker for its info window. A missing or non-numeric lat or lon throws
					// JSONException and the point is dropped.
					JSONObject item = new JSONObject(arg_marqueurs);
					float lat = (float) item.getDouble("lat");
					float lon = (float) item.getDouble("lon");
					GoogleMap mMap = get_map();
					if (mMap != null) {
						// le marqueur s'ajoute lui-même à la liste de référence
						new MarkerPerso(mes_markers, // ArrayList de référence
								mMap,
								MainActivity.this.mon_contexte,
								item,
								R.drawable.carte_theme,
								lat,	// lat_x
								lon     // lon_y
								);

						// Points count toward camera fitting only after effacer_marqueur has
						// created the builder.
						if (builder != null) builder.include(new LatLng(lat, lon));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void afficher_marqueur() {
		runOnUiThread(new Runnable() {
			public void run() {
				GoogleMap mMap = get_map();
				if (mMap != null) {
					for (MarkerPerso un_marker	: mes_markers) {
						// Each call draws every listed point again, so two calls without
						// effacer_marqueur draw each point twice.
						un_marker.add();
					}
					// The emptiness check keeps build() from running with no points, which
					// LatLngBounds.Builder refuses; list and builder are replaced together, so
					// every listed point is in the builder.
					if (builder != null && !mes_markers.isEmpty()) { 
						int padding = 50; // offset from edges of the map in pixels
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void effacer_marqueur() {
		runOnUiThread(new Runnable() {
			public void run() {
				GoogleMap mMap = get_map();
				if (mMap != null) {
					// The list and bounds restart empty together, and map.clear removes every
					// drawn marker.
					mes_markers	= new ArrayList<MarkerPerso>();
					builder = new LatLngBounds.Builder();
					mMap.clear();
				}
			}
		});
	}

}
