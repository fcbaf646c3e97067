// Stand-in for Google Maps' GoogleMap (no registry serves Google Maps): markers and info windows are plain views
// on the fragment's layout, the device's position comes from Android's LocationManager.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap implements LocationListener {
	private Context contexte;
	public ViewGroup vue;
	public CameraUpdate camera;
	private Location position;
	private UiSettings reglages = new UiSettings();
	private OnMyLocationChangeListener ecouteurPosition;
	private OnMarkerClickListener ecouteurMarqueur;
	private OnInfoWindowClickListener ecouteurBulle;
	private InfoWindowAdapter adaptateur;

	public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
	public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	GoogleMap(Context arg_contexte, ViewGroup arg_vue) {
		contexte = arg_contexte;
		vue = arg_vue;
	}

	public void setMyLocationEnabled(boolean arg_actif) {
		if (contexte.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			throw new SecurityException("my location requires ACCESS_FINE_LOCATION");
		LocationManager gestionnaire = (LocationManager) contexte.getSystemService(Context.LOCATION_SERVICE);
		if (arg_actif) gestionnaire.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		else gestionnaire.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location arg_position) {
		position = arg_position;
		if (ecouteurPosition != null) ecouteurPosition.onMyLocationChange(arg_position);
	}

	public Location getMyLocation() { return position; }
	public UiSettings getUiSettings() { return reglages; }
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener arg) { ecouteurPosition = arg; }
	public void setOnMarkerClickListener(OnMarkerClickListener arg) { ecouteurMarqueur = arg; }
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener arg) { ecouteurBulle = arg; }
	public void setInfoWindowAdapter(InfoWindowAdapter arg) { adaptateur = arg; }
	/**
	 * Only stores the update, in a public field tests read, whereas the library's animateCamera
	 * moves the camera.
	 */
	public void animateCamera(CameraUpdate arg_camera) { camera = arg_camera; }
	public void clear() { vue.removeAllViews(); }

	public Marker addMarker(MarkerOptions arg_options) {
		ImageView icone = new ImageView(contexte);
		icone.setImageResource(arg_options.getIcon().ressource);
		final Marker marker = new Marker(vue, icone, arg_options.getPosition());
		icone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { montrerBulle(marker); }
		});
		vue.addView(icone, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return marker;
	}

	private void montrerBulle(final Marker marker) {
		if ((ecouteurMarqueur != null) && ecouteurMarqueur.onMarkerClick(marker)) return;
		// With no adapter no window shows at all, while the library falls back to its default
		// window when the marker has a title.
		if (adaptateur == null) return;
		View bulle = adaptateur.getInfoWindow(marker);
		if (bulle == null) bulle = adaptateur.getInfoContents(marker);
		if (bulle == null) return;
		bulle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { if (ecouteurBulle != null) ecouteurBulle.onInfoWindowClick(marker); }
		});
		marker.hideInfoWindow();
		marker.bulle = bulle;
		bulle.setTranslationY(marker.icone.getBottom());	// la bulle sous son marqueur, pas sur lui
		vue.addView(bulle);
	}
}
