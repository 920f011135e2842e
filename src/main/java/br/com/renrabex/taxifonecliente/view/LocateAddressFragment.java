/*
 * Hosts a two-tab address picker, with MapFragment in one tab and FavoriteListFragment in the
 * other. The tab host is built in onCreateView on the child fragment manager, so both tab
 * fragments are nested in this fragment and shown in its realtabcontent container. onDestroyView
 * drops the tab host reference so the destroyed views are not kept.
 */
package br.com.renrabex.taxifonecliente.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renrabex.taxifonecliente.R;

/**
 * Fragmento para selecao do endereco de partida e destino, podendo este
 * ser informado no mapa ou por um endereco favoritado.
 */
public class LocateAddressFragment extends Fragment {

	private FragmentTabHost mTabHost;

	public LocateAddressFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.locate_address_fragment, container, false);

        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        // Neither tab fragment receives arguments.
        mTabHost.addTab(mTabHost.newTabSpec("map").setIndicator("Mapa"),
                MapFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("favorite").setIndicator("Favoritos"),
        		FavoriteListFragment.class, null);

		return view;
	}

	@Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mTabHost != null) {
			mTabHost = null;
		}
	}

}
