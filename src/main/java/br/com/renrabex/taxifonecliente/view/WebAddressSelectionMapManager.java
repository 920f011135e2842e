/*
 * Adapts AddressSelectionMapManager to the WebView map by forwarding each call to a
 * WebAddressSelectionMapFragment child, whose page is chosen by the type given here. onCreateView
 * must run first, because it creates and adds the child and the forwarding methods use it without
 * a null check.
 */
package br.com.renrabex.taxifonecliente.view;

import android.support.v4.app.FragmentTransaction;

import br.com.renrabex.taxifonecliente.R;

import com.google.android.gms.maps.model.LatLng;

public class WebAddressSelectionMapManager extends AddressSelectionMapManager {

	private String webMapType;
	private WebAddressSelectionMapFragment webMapFragment;

	public WebAddressSelectionMapManager(MapFragment mapFragment, String type) {
		super(mapFragment);
		webMapType = type;
	}

	@Override
	public void onCreateView() {
		// Adds the child once; a recreated view reuses the same fragment.
		if (webMapFragment == null) {
			webMapFragment = WebAddressSelectionMapFragment.newInstance(webMapType);
			FragmentTransaction beginTransaction = mapFragment.getChildFragmentManager().beginTransaction();
			beginTransaction.add(R.id.map_conteiner, webMapFragment);
			beginTransaction.commit();
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void showOrigin(LatLng position) {
		webMapFragment.showOrigin(position);
	}

	@Override
	public void showOrigin(LatLng position, boolean skipNextLocationChange) {
		webMapFragment.showOrigin(position, skipNextLocationChange);
	}

	@Override
	public void showOriginAndDestination(LatLng origin, LatLng destination) {
		webMapFragment.showOriginAndDestination(origin, destination);
	}

	@Override
	public void zoomIn() {
		webMapFragment.zoomIn();
	}

	@Override
	public void zoomOut() {
		webMapFragment.zoomOut();
	}

	@Override
	public int getZoom() {
		return webMapFragment.getZoom();
	}

	@Override
	public boolean isMapLoaded() {
		// Becomes true only after the page calls back that its map has loaded.
		return webMapFragment.isMapLoaded();
	}

	@Override
	public void getDataForRadarAndExecute() {
		webMapFragment.getDataForRadarAndExecute();
	}

	@Override
	public void showTaxis(String taxis) {
		webMapFragment.showTaxis(taxis);
	}
}
