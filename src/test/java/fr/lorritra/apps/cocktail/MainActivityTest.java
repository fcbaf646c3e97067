package fr.lorritra.apps.cocktail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so later steps such as pause and resume run on the same activity.
	 */
	private ActivityController<MainActivity> controleur;
	private MainActivity activite;

	@Before
	public void demarrer() {
		Application application = RuntimeEnvironment.getApplication();
		// Granted before the activity is built so its startup sees the permission;
		// carteIndisponible denies it and builds a second activity.
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent lanceur = application.getPackageManager().getLaunchIntentForPackage("fr.lorritra.apps.cocktail");
		// setup runs create, start, post-create, resume and visible in that order.
		controleur = Robolectric.buildActivity(MainActivity.class, lanceur).setup();
		activite = controleur.get();
	}

	private String derniereUrl() {
		// Runs every task queued on the main looper, so loads the activity has posted land before
		// reading; without it the assertions would see an older URL.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) activite.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private int visibilite(int id) {
		return activite.findViewById(id).getVisibility();
	}

	/**
	 * Records the argument of the static debugging switch; debogage stays null if the method is
	 * never called, so the FALSE check in demarrage then fails.
	 */
	@Implements(WebView.class)
	public static class ShadowWebViewDebogage extends ShadowWebView {
		static Boolean debogage;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean actif) {
			debogage = actif;
		}
	}

	@Test
	@Config(shadows = ShadowWebViewDebogage.class)
	public void demarrage() throws Exception {
		assertEquals(Boolean.FALSE, ShadowWebViewDebogage.debogage);
		WebView page = activite.findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html", derniereUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertSame(activite, shadowOf(page).getJavascriptInterface("ProgNatif"));
		assertEquals(View.INVISIBLE, visibilite(R.id.layout_carte));
		assertEquals(View.VISIBLE, visibilite(R.id.image_chargement));
		assertNotNull(activite._mMap);
		// Polls up to 100 times, 100 ms apart (about ten seconds), idling the main looper each
		// round until the loading image is hidden; if it never hides, the assertion after the loop
		// fails.
		for (int i = 0; (i < 100) && (visibilite(R.id.image_chargement) == View.VISIBLE); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.INVISIBLE, visibilite(R.id.image_chargement));
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void carteIndisponible() {
		// With fine location denied, a fresh activity is expected to fall back to the HTML map and
		// to keep the native map layout hidden.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		activite = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("javascript:afficherCarteHTML()", derniereUrl());
		assertEquals(View.INVISIBLE, visibilite(R.id.layout_carte));
	}

	@Test
	public void codePostal() {
		activite.goToCp();
		AlertDialog dialogue = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Votre code postal", shadowOf(dialogue).getTitle());
		((EditText) shadowOf(dialogue).getView()).setText("75011");
		dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("javascript:Get_marqueur_cp('75011');", derniereUrl());

		activite.goToCp();
		dialogue = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialogue).getView()).setText("69001");
		// Cancelling sends nothing, so the last URL is still the one from the accepted 75011
		// entry.
		dialogue.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("javascript:Get_marqueur_cp('75011');", derniereUrl());
	}

	private void bouger(double lat, double lon) {
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(lat);
		position.setLongitude(lon);
		shadowOf((LocationManager) activite.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
	}

	@Test
	public void carteEtPositionHorsDeFrance() {
		// This position lies outside France, so the expected call uses the fixed coordinates
		// 48.856614, 2.352222 rather than the fix.
		bouger(40.7, -74.0);
		assertEquals("javascript:Get_marqueur_current(48.856614, 2.352222);", derniereUrl());
		activite.afficherCarte();
		assertEquals(View.VISIBLE, visibilite(R.id.layout_carte));
		activite.masquerCarte();
		assertEquals(View.INVISIBLE, visibilite(R.id.layout_carte));
	}

	@Test
	public void positionSuivieToutesLesHeures() {
		bouger(45.75, 4.85);
		assertEquals("javascript:Get_marqueur_current(45.75, 4.85);", derniereUrl());
		bouger(43.3, 5.4);
		// A second fix within the hour is ignored, and the URL still carries 45.75, 4.85.
		assertEquals("javascript:Get_marqueur_current(45.75, 4.85);", derniereUrl());
		// Moving the stored timestamp back by 3601 s (3,601,000 ms) makes the last accepted fix
		// more than an hour old, so the same position is now sent.
		activite.timestampLocation -= 3601 * 1000;
		bouger(43.3, 5.4);
		assertEquals("javascript:Get_marqueur_current(43.3, 5.4);", derniereUrl());
	}

	private static String lieu(double lat, double lon, String nom) {
		// Only position and first name vary; the other fields are fixed so the bubble text can be
		// checked exactly.
		return "{lat:" + lat + ", lon:" + lon + ", nom1:'" + nom + "', nom2:'Bar', adresse1:'1 rue Oberkampf',"
				+ " adresse2:'75011 Paris', tel:'0102030405', email:'bar@exemple.fr', horaire:'18h - 2h', distance:'1,2 km'}";
	}

	/**
	 * Joins the text of every TextView in depth-first child order, each followed by '|'; views
	 * that are neither text nor group add nothing.
	 */
	private static String textes(View vue) {
		if (vue instanceof TextView) return ((TextView) vue).getText() + "|";
		String resultat = "";
		if (vue instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) resultat += textes(((ViewGroup) vue).getChildAt(i));
		return resultat;
	}

	@Test
	public void marqueursEtBulle() {
		activite.effacer_marqueur();
		// With no markers, showing them must set no camera update, which the null check relies on.
		activite.afficher_marqueur();
		assertNull(activite._mMap.camera);
		activite.ajouter_marqueur(lieu(48.86, 2.37, "Le Zinc"));
		activite.ajouter_marqueur(lieu(45.75, 4.85, "Le Comptoir"));
		activite.afficher_marqueur();
		GoogleMap carte = activite._mMap;
		// The bounds span both markers: south 45.75 and east 4.85 come from one, north 48.86 and
		// west 2.37 from the other.
		assertEquals(2, carte.vue.getChildCount());
		assertEquals(45.75, carte.camera.limites.southwest.latitude, 1e-4);
		assertEquals(2.37, carte.camera.limites.southwest.longitude, 1e-4);
		assertEquals(48.86, carte.camera.limites.northeast.latitude, 1e-4);
		assertEquals(4.85, carte.camera.limites.northeast.longitude, 1e-4);

		Marker marker = activite.mes_markers.get(1).markerGPS;
		marker.icone.performClick();
		assertEquals("Le Comptoir|Bar|1 rue Oberkampf|75011 Paris|0102030405|bar@exemple.fr|18h - 2h|1,2 km|",
				textes(marker.bulle));
		// Clicking the bubble is expected to remove it, leaving only the two marker icons in the
		// map view.
		marker.bulle.performClick();
		assertNull(marker.bulle);
		assertEquals(2, carte.vue.getChildCount());
	}

	@Test
	public void retourRepriseEtQuitter() {
		activite.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:appel_natif_retour()", derniereUrl());
		// A pause followed by a resume should call data_initialisation with null.
		controleur.pause().resume();
		assertEquals("javascript:data_initialisation(null)", derniereUrl());
		activite.quitter();
		assertTrue(activite.isFinishing());
	}
}
