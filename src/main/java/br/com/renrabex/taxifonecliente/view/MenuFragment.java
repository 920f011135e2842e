/*
 * Builds the main menu inside HomeActivity. It sets the action bar, then wires buttons that open
 * the profile screen, swap in the favorites, history, scheduled-ride or credit-card list, or log
 * out. Which entries appear depends on the ConfigResponse saved in preferences: scheduled rides
 * only when showAgenda is true, and cards only when getBandeirasCCred is not empty. Each list
 * replaces the content of fragment_container and goes on the back stack, so back returns to the
 * menu. onResume rereads the config to show a marker for the scheduled ride count.
 */
package br.com.renrabex.taxifonecliente.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.HomeActivity;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
import br.com.renrabex.taxifonecliente.activity.SignupActivity;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;

public class MenuFragment extends Fragment {

    /**
     * Extra key telling SignupActivity it was opened from the menu; the profile button sets it to
     * true.
     */
    public static final String IS_FROM_MENU_FRAGMENT_KEY = "isFromMenuFragment";

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_fragment, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a HomeActivity, or this cast throws ClassCastException.
        final HomeActivity activity = ((HomeActivity) getActivity());

        activity.setActionBarTitle(getResources().getString(R.string.menu));
        activity.removeMenuButton();
        activity.setActionBarLeftButtonToGoHomeFromFragmentAction();

        Button meusDados = (Button) getActivity().findViewById(R.id.meusDadosButton);
        meusDados.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuFragment.this.getActivity(), SignupActivity.class);
                i.putExtra(IS_FROM_MENU_FRAGMENT_KEY, true);
                MenuFragment.this.getActivity().startActivity(i);
            }

        });

        Button favoritos = (Button) getActivity().findViewById(R.id.favoritosButton);
        favoritos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.favorites));

                Fragment f = new FavoriteListFragment();
                MenuFragment.this.getFragmentManager().beginTransaction().replace(
                        R.id.fragment_container, f, "favorites").addToBackStack(null).commit();
            }

        });

        Button historico = (Button) getActivity().findViewById(R.id.historicoButton);
        historico.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.history));

                Fragment f = new HistoryListFragment();
                MenuFragment.this.getFragmentManager().beginTransaction().replace(
                        R.id.fragment_container, f, "history").addToBackStack(null).commit();
            }

        });

        // The config must already be saved under PREF_CONFIG; both the agenda and the cards
        // decisions below read it.
        ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        Button corridasAgendadas = (Button) getActivity().findViewById(R.id.corridasAgendadasButton);

        if (config.showAgenda()) {
            corridasAgendadas.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.setActionBarTitle(getResources().getString(R.string.scheduled_requests));

                    // Sets cancelAgenda to true on the shared activity intent, where it stays
                    // until HistoryListFragment overwrites it with false.
                    getActivity().getIntent().putExtra("cancelAgenda", true);

                    Fragment f = new AgendaListFragment();
                    MenuFragment.this.getFragmentManager().beginTransaction().replace(
                            R.id.fragment_container, f, "listAgenda").addToBackStack(null).commit();
                }

            });
        } else {
            // Hides the whole frame, so the button and its count marker disappear together.
            FrameLayout corridasAgendadasLayout = (FrameLayout) getActivity().findViewById(R.id.corridasAgendadasLayout);
            corridasAgendadasLayout.setVisibility(View.GONE);
        }

        Button cartoesButton = (Button) getActivity().findViewById(R.id.creditCardsButton);
        // With no entries in getBandeirasCCred the cards button is hidden and gets no listener.
        if (config.getBandeirasCCred().isEmpty()) {
            cartoesButton.setVisibility(View.GONE);
        } else {
            cartoesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.credit_cards));

                    Fragment f = new CreditCardListFragment();
                    MenuFragment.this.getFragmentManager().beginTransaction().replace(
                            R.id.fragment_container, f, "creditCards").addToBackStack(null).commit();
                }

            });            
        }

        Button sair = (Button) getActivity().findViewById(R.id.logoutButton);
        sair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the password is cleared; the rest of the stored account stays saved.
                LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
                account.setPassword(null);
                PreferencesUtils.setObject(Constants.PREF_ACCOUNT, account);

                Intent i = new Intent(getActivity(), LoginTabsActivity.class);
                activity.startActivity(i);
                // Finishing HomeActivity after starting login keeps back from returning to the
                // menu.
                activity.finish();
            }

        });

        activity.startTrackingConfig();

    }

    private int getMarcadorCorridasResource(final String agendadasPendentes) {
        int qtde = 0;

        try {
            qtde = Integer.parseInt(agendadasPendentes);
        } catch (Exception e) {
        }

        if (qtde < 1) {
            return R.drawable.ic_menu;
        } else if (qtde == 1) {
            return R.drawable.ic_menu_um;
        } else {
            return R.drawable.ic_menu_um_mais;
        }
    }

    /**
     * Reads the config saved at each resume, so the marker follows the current value.
     */
    @Override
    public void onResume() {
        super.onResume();

        ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        if (config.showAgenda()) {
            ImageView marcadorCorridasImageView = (ImageView) getActivity().findViewById(R.id.marcadorCorridasImageView);

            int qtde = 0;
            try {
                // A missing or non-numeric count falls to 0 through the catch. For example, "3"
                // shows the one-plus marker, "1" shows the single marker, and "abc" hides it.
                qtde = Integer.parseInt(config.getQtdePedidosAgendados());
            } catch (Exception e) { }

            // Shown again here, because an earlier resume with no rides may have hidden it.
            marcadorCorridasImageView.setVisibility(View.VISIBLE);
            if (qtde == 0) {
                marcadorCorridasImageView.setVisibility(View.GONE);
            } else if (qtde == 1) {
                marcadorCorridasImageView.setImageResource(R.drawable.ic_marcador_corridas_um);
            } else if (qtde > 1) {
                marcadorCorridasImageView.setImageResource(R.drawable.ic_marcador_corridas_um_mais);
            } else {
                marcadorCorridasImageView.setVisibility(View.GONE);
            }
        }
    }

}
