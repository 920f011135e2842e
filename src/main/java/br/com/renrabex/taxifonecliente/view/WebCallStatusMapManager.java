/*
 * Carries out the call-status map operations through a WebCallStatusMapFragment. onCreateView adds
 * that fragment to the map container of the owning fragment's child fragment manager. Every show
 * and hide call then forwards to it, so those calls need onCreateView to have run first. Starting,
 * clearing the map and moving to a location do nothing here.
 */
package br.com.renrabex.taxifonecliente.view;

import android.support.v4.app.FragmentTransaction;

import br.com.renrabex.taxifonecliente.R;

import com.google.android.gms.maps.model.LatLng;

public class WebCallStatusMapManager extends CallStatusMapManager {

    private String webMapType;
    private WebCallStatusMapFragment webMapFragment;

    public WebCallStatusMapManager(CallStatusFragment fragment, String webMapType) {
        super(fragment);

        this.webMapType = webMapType;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCreateView() {
        // The null check keeps a repeated onCreateView from adding a second map fragment; the
        // existing one stays in place.
        if (webMapFragment == null) {
            webMapFragment = WebCallStatusMapFragment.newInstance(webMapType);

            FragmentTransaction transaction = callStatusFragment.getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map_conteiner, webMapFragment);
            transaction.commit();
        }
    }

    @Override
    public void clearMap() {

    }

    @Override
    public void showPassenger(LatLng latLng) {
        webMapFragment.showPassenger(latLng);
    }

    @Override
    public void hidePassenger() {
        webMapFragment.hidePassenger();
    }

    @Override
    public void showTaxi(LatLng latLng, String plate) {
        webMapFragment.showTaxi(latLng, plate);
    }

    @Override
    public void hideTaxi() {
        webMapFragment.hideTaxi();
    }

    @Override
    public void showDestination(LatLng latLng) {
        webMapFragment.showDestination(latLng);
    }

    @Override
    public void goToLocation(LatLng latLng, int zoom) {

    }
}
