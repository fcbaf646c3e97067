/*
 * Wraps one map point: its coordinates, its icon and the JSON record from the page, and joins a
 * shared list on construction. add() draws the marker and installs the map's click listeners and
 * info window adapter. The adapter maps a clicked Marker back to its wrapper by searching the
 * shared list, then builds the popup from the record's fields. add() must run before remove() or
 * any click lookup, because markerGPS is null until then.
 */
package fr.lorritra.apps.cocktail;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkerPerso {
	/**
	 * Set by add() and compared in get_marker to find which wrapper a clicked marker belongs to.
	 */
	public Marker markerGPS;
	private Activity activite;
	/**
	 * Used as latitude in add(); gps_y is the longitude.
	 */
	private float gps_x;
	private float gps_y;
	private JSONObject datas;
	private int icone;
	private GoogleMap map;

	private ArrayList<MarkerPerso>	mes_markers;

	public MarkerPerso (ArrayList<MarkerPerso> arg_markers, GoogleMap arg_map, Activity arg_activity, JSONObject arg_datas, int arg_icone, float arg_gps_x, float arg_gps_y) {
		map = arg_map;
		activite 	= arg_activity;
		datas		= arg_datas;
		icone		= arg_icone;
		gps_x		= arg_gps_x;
		gps_y		= arg_gps_y;
		mes_markers	= arg_markers;
		// Self-registration: the caller need not keep the new object, since the list holds it and
		// info window lookups search that list.
		mes_markers.add(this);
	}

	public void remove() {
		markerGPS.remove();
	}

	public void add() {
		// The map keeps one listener of each kind, so each add() replaces the previous ones. This
		// still serves every marker because the handlers look up the clicked marker in the shared
		// list rather than using this instance.
		map.setOnMarkerClickListener(
				new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						onclick_icone(marker);
						// Returning false keeps the map's default handling, which centres on the
						// marker and opens its info window.
						return false;
					}
				}
				);		
		map.setOnInfoWindowClickListener(
				new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// The info window is drawn as a single image, so the close cross inside it
						// gets no click of its own; a click anywhere on the window hides it here.
						onclick_label(marker);
					}
				}
				);
		map.setInfoWindowAdapter(
				new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker marker) { return null; }

					@Override
					public View getInfoContents(Marker marker) {
						return 	habillerToolTipCarte(marker);
					}

				}		
				);
		// markerGPS is overwritten on each call, so only the latest drawn marker is tied to this
		// wrapper.
		markerGPS = map.addMarker(
				new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(icone))
				.position(new LatLng(gps_x, gps_y))
				);

	}

	private void onclick_label(Marker arg_marker) {
		arg_marker.hideInfoWindow();
	}

	private void onclick_icone(Marker arg_marker) {
		get_marker(arg_marker);
	}

	private View habillerToolTipCarte(Marker arg_marker) {
		LinearLayout layout = null;
		MarkerPerso un_marker = get_marker(arg_marker);
		// A marker not found in the list gets a null view.
		if (un_marker == null) return layout;
		TextView label1;
		TextView label2;
		TextView label3;
		TextView label4;
		TextView label5;
		TextView label6;
		TextView label6b;
		TextView label7;

		String nom1;
		String nom2;
		String adresse1;
		String adresse2;
		String tel;
		String email;
		String distance;
		String horaire;

		try {
			// All eight keys are required: the first missing one throws JSONException before the
			// layout exists, and null is returned.
			nom1		= un_marker.datas.getString("nom1");
			nom2		= un_marker.datas.getString("nom2");
			adresse1	= un_marker.datas.getString("adresse1");
			adresse2	= un_marker.datas.getString("adresse2");
			tel			= un_marker.datas.getString("tel");
			email 		= un_marker.datas.getString("email");
			distance	= un_marker.datas.getString("distance");
			horaire		= un_marker.datas.getString("horaire");

			// Both fonts are read from the app assets again for every popup.
			Typeface sanspro1 = Typeface.createFromAsset(activite.getAssets(), "css/Sans_Pro/SourceSansPro-Bold.ttf");
			Typeface sanspro2 = Typeface.createFromAsset(activite.getAssets(), "css/Sans_Pro/SourceSansPro-Regular.ttf");

			label1 = new TextView(activite);
			label1.setText(nom1);
			label1.setTextSize(20f);
			label1.setTypeface(sanspro1);

			label2 = new TextView(activite);
			label2.setText(nom2);
			label2.setTextSize(20f);
			label2.setTypeface(sanspro1);

			label3 = new TextView(activite);
			label3.setText(adresse1);
			label3.setTextColor(Color.GRAY);
			label3.setTypeface(sanspro2);

			label4 = new TextView(activite);
			label4.setText(adresse2);
			label4.setTextColor(Color.GRAY);
			label4.setTypeface(sanspro2);

			label5 = new TextView(activite);
			label5.setText(tel);
			label5.setTextColor(Color.GRAY);
			label5.setTypeface(sanspro2);

			label6 = new TextView(activite);
			label6.setText(email);
			label6.setTextColor(Color.GRAY);
			label6.setTypeface(sanspro2);
			
			label6b = new TextView(activite);
			label6b.setText(horaire);
			// This line is set apart from the gray ones by a fixed accent colour.
			label6b.setTextColor(Color.rgb(213, 5, 112));
			label6b.setTypeface(sanspro2);
			label6b.setTextSize(17f);

			label7 = new TextView(activite);
			label7.setText(distance);
			label7.setTextSize(20f);
			label7.setTypeface(sanspro1);

			// A horizontal root holds the text column on the left and, on the right, the close
			// cross above a group with the arrow and the distance.
			layout		= new LinearLayout(activite);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout layout_texte = new LinearLayout(activite);
			layout_texte.setOrientation(LinearLayout.VERTICAL);
			LinearLayout layout_horizontal = new LinearLayout(activite);
			layout_horizontal.setOrientation(LinearLayout.VERTICAL);
			LinearLayout layout_horizontal2 = new LinearLayout(activite);
			layout_horizontal.setOrientation(LinearLayout.VERTICAL);

			ImageView fleche = new ImageView(activite);
			Resources res = activite.getResources();
			fleche.setImageDrawable(res.getDrawable(R.drawable.fleche));	

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			layoutParams.weight = 1.0f;
			layoutParams.gravity = Gravity.BOTTOM;	
			fleche.setLayoutParams(layoutParams);

			ImageView fermer = new ImageView(activite);
			fermer.setImageDrawable(res.getDrawable(R.drawable.croix));

			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			layoutParams.weight = 1.0f;
			layoutParams.gravity = Gravity.RIGHT;	
			fermer.setLayoutParams(layoutParams2);

			label7.setLayoutParams(layoutParams);

			layout_texte.addView(label1);
			layout_texte.addView(label2);
			layout_texte.addView(label3);		
			layout_texte.addView(label4);
			layout_texte.addView(label5);
			layout_texte.addView(label6);
			layout.addView(layout_texte);
			layout.addView(layout_horizontal);
			layout_horizontal2.addView(fleche);
			layout_horizontal2.addView(label7);
			layout_horizontal.addView(fermer);
			layout_horizontal.addView(layout_horizontal2);
			// Added last, so it appears below the email line in the text column.
			layout_texte.addView(label6b);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return layout;
	}

	private MarkerPerso get_marker(Marker marker) {
		// Linear search by Marker equality; every list entry must have had add() called, because
		// markerGPS is read without a null check.
		Iterator<MarkerPerso> iterator = mes_markers.iterator();
		while (iterator.hasNext()) { 
			MarkerPerso un_marker = iterator.next();
			if (un_marker.markerGPS.equals(marker)) return un_marker;
		}
		return null;
	}


}
