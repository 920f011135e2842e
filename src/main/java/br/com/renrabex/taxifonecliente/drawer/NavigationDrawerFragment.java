/*
 * Builds and runs the side navigation drawer. onCreateView inflates the menu and reads the stored
 * ConfigResponse and LoginResponse through PreferencesUtils. It hides entries whose config value
 * is empty and wires the others to screens through ApplicationNavigator or to outside intents. The
 * host must call setup, which stores the DrawerLayout and container view that the handlers and the
 * open, close and query methods depend on, and which creates and registers the
 * ActionBarDrawerToggle. Most menu handlers close the drawer first and post their action 250 ms
 * later on the DrawerLayout. A shared preference flag records the first opening, and until that
 * flag is set setup opens the drawer briefly on a fresh start.
 */
package br.com.renrabex.taxifonecliente.drawer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;
import br.com.renrabex.taxifonecliente.util.StringUtils;

/**
 * Fragmento que contém o NavigationDrawer
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Used only by the debug log of the version lookup; the header click logs under LogUtil's tag
     * instead.
     */
    private static final String TAG = NavigationDrawerFragment.class.getSimpleName();

    // Chave utilizada (na SharedSharedPreferences) para armazenar se o usuário já "aprendeu" as
    // gavetas de navegação.
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    // Uma variavel booleana que controla se o usuário já viu suas gavetas de navegação
    private boolean userLearnedDrawer;

    // Usado para tratar interações.
    private ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * Null until setup runs. isDrawerOpen checks for null; the other methods and handlers
     * dereference it directly.
     */
    private DrawerLayout drawerLayout;
    /**
     * The parent of the view found by the id passed to setup. It is the drawer view that the
     * DrawerLayout opens and closes.
     */
    private View fragmentContainerView;

    /**
     * Set when the fragment is recreated from saved state, so setup skips the first-run auto-open
     * after, for example, a rotation.
     */
    private boolean fromSavedInstanceState;

    /**
     * Starts hidden in onCreateView and is updated by showRequestsMarker each time the drawer
     * opens.
     */
    private ImageView requestsMarkerImageView;

    /**
     * Prefixed with the fully qualified class name, so it cannot clash with extra keys defined
     * elsewhere.
     */
    public final static String IS_FROM_MENU_KEY = NavigationDrawerFragment.class.getName() + ".IS_FROM_MENU_KEY";

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before setup, because setup decides from this flag whether to auto-open the
        // drawer.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // The bundle is non-null only when the fragment is being restored.
        if (savedInstanceState != null)
            fromSavedInstanceState = true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);

        ScrollView containerScrollView = (ScrollView) rootView.findViewById(R.id.containerScrollView);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerScrollView.getLayoutParams();
        // Sets the scroll view to the display height in pixels, so its height no longer depends on
        // how many menu entries are visible.
        params.height = getResources().getDisplayMetrics().heightPixels;

        containerScrollView.setLayoutParams(params);

        requestsMarkerImageView = (ImageView) rootView.findViewById(R.id.requestsMarkerImageView);

        requestsMarkerImageView.setVisibility(View.GONE);

        // The code below calls methods on config without a null check, so a stored config is
        // required to build this view.
        final ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);


        final String urlMenu = config.getUrlMenu();
        // The header gets a click listener only when urlMenu is non-empty; otherwise tapping it
        // does nothing.
        if (!StringUtils.isNullOrEmpty(urlMenu)) {
            ViewGroup headerRelativeLayout = (ViewGroup) rootView.findViewById(R.id.headerRelativeLayout);
            headerRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any failure, such as no installed app handling the URL, is logged instead of
                    // crashing the drawer.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Only the scheme is lower-cased; path and query keep their case.
                        i.setData(Uri.parse(urlMenu).normalizeScheme());
                        startActivity(i);
                    } catch (Exception e) {
                        Log.e(LogUtil.getTag(NavigationDrawerFragment.class), "erro ao abrir url", e);
                    }
                }
            });
        }

        LoginResponse account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginResponse.class);
        TextView emailTextView = (TextView) rootView.findViewById(R.id.emailTextView);
        // Boolean.valueOf gives true only for the text "true" in any case; any other resource text
        // hides the email view. The email is still set on the hidden view.
        if (!Boolean.valueOf(getString(R.string.menu_show_user_email))) {
            emailTextView.setVisibility(View.GONE);
        }
        if (account != null) {
            emailTextView.setText(account.getEmail());
        }

        View espacadorView = rootView.findViewById(R.id.espacadorView);

        if (!getResources().getBoolean(R.bool.showSpacer)) {
            espacadorView.setVisibility(View.GONE);
        }

        {
            View meusDadosLayout = rootView.findViewById(R.id.meusDadosLayout);
            meusDadosLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the drawer and posts the navigation 250 ms later, so the new screen
                    // starts after the close has begun. The same pattern is repeated in the
                    // entries below.
                    closeDrawer();
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            (new ApplicationNavigator(getActivity())).showSignupScreen(false, null);
                        }
                    }, 250);
                }
            });
        }

        {
            View enderecosFavoritosLayout = rootView.findViewById(R.id.enderecosFavoritosLayout);
            enderecosFavoritosLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    closeDrawer();
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            (new ApplicationNavigator(getActivity())).showFavoriteListScreen();
                        }
                    }, 250);
                }
            });
        }

        {
            View historicoDePedidosLayout = rootView.findViewById(R.id.historicoDePedidosLayout);
            historicoDePedidosLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    closeDrawer();
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            (new ApplicationNavigator(getActivity())).showHistoryListScreen(false);
                        }
                    }, 250);
                }
            });
        }

        {
            // Opens the same history list as the entry above, with the flag set to true instead of
            // false.
            View cancelarAgendamentosLayout = rootView.findViewById(R.id.cancelarAgendamentosLayout);
            cancelarAgendamentosLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    closeDrawer();
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            (new ApplicationNavigator(getActivity())).showHistoryListScreen(true);
                        }
                    }, 250);
                }
            });
        }

        // The card entry stays visible if either there are card brands or a PayPal Plus profile is
        // set. getBandeirasCCred is dereferenced, so it must not be null.
        if (config.getBandeirasCCred().isEmpty() && StringUtils.isNullOrEmpty(config.getPaypalPlusProfile())) {
            rootView.findViewById(R.id.cartoesDeCreditoLayout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.cartoesDeCreditoLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Chosen at click time from the config captured when the view was
                            // built. For example, with brands non-empty and an empty profile this
                            // opens the card list; with any profile set it opens PayPal Plus
                            // setup.
                            if(StringUtils.isNullOrEmpty(config.getPaypalPlusProfile()))
                                (new ApplicationNavigator(getActivity())).showCreditCardListScreen();
                            else
                                (new ApplicationNavigator(getActivity())).showPaypalPlusSetupScreen();
                        }
                    }, 250);
                }
            });
        }
        // The PayPal entry is shown only when a PayPal user is stored.
        if (StringUtils.isNullOrEmpty(config.getPaypalUser())) {
            rootView.findViewById(R.id.paypalLayout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.paypalLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    closeDrawer();
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            (new ApplicationNavigator(getActivity())).showPaypalManageScreen();
                        }
                    }, 250);
                }
            });
        }
        // Same rule for partners: the entry is hidden when the config value is null or empty.
        if (StringUtils.isNullOrEmpty(config.getParceiros())) {
            rootView.findViewById(R.id.partnersLayout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.partnersLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            (new ApplicationNavigator(getActivity())).showPartnersScreen();
                        }
                    }, 250);
                }
            });
        }
        if (StringUtils.isNullOrEmpty(config.getShareApp())) {
            rootView.findViewById(R.id.shareLayout).setVisibility(View.GONE);
        } else {
            // Sends the configured share text as text/plain through ACTION_SEND, started directly
            // rather than through a chooser.
            rootView.findViewById(R.id.shareLayout).setOnClickListener(v -> {
                closeDrawer();
                drawerLayout.postDelayed(() -> {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, config.getShareApp());
                    startActivity(sendIntent);

                }, 250);

            });
        }

        {
            View closeLayout = rootView.findViewById(R.id.closeLayout);
            closeLayout.setOnClickListener(v -> {
                closeDrawer();
                // Finishes the host activity after the same 250 ms delay as the navigation
                // entries.
                drawerLayout.postDelayed(() -> getActivity().finish(), 250);

            });
        }

        if (StringUtils.isNullOrEmpty(config.getClientSite())) {
            rootView.findViewById(R.id.clientSiteTextView).setVisibility(View.GONE);
        } else {
            // Unlike the menu entries, this link opens at once without closing the drawer. The
            // label joins client_site and app_name with one space.
            rootView.findViewById(R.id.clientSiteTextView).setOnClickListener(v -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getClientSite())));
            });

            ((TextView) rootView.findViewById(R.id.clientSiteTextView)).setText(getResources().getString(R.string.client_site) + " " + getResources().getString(R.string.app_name));
        }

        try {
            // Any exception during the package lookup is logged at debug level, and
            // versionTextView keeps its layout text.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionName = pInfo.versionName;

            ((TextView) rootView.findViewById(R.id.versionTextView)).setText(getString(R.string.version, versionName));
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
        }

        rootView.findViewById(R.id.termsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // The portal base is chosen by whether the app is debuggable, and company_code is
                // appended as the companyId query value.
                if (TaxifoneClientApplication.isDebuggable()) {
                    url = "https://192.168.0.2:8443/portal/termos/exibir?companyId=";
                } else {
                    url = "https://service-portal.example/portal/termos/exibir?companyId=";
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + getResources().getString(R.string.company_code)));
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * Call after onCreateView, because the opened callback uses requestsMarkerImageView from that
     * view. Until this runs, drawerLayout and actionBarDrawerToggle are null.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        fragmentContainerView = (View) getActivity().findViewById(fragmentId).getParent();
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.myPrimaryDarkColor));

        // Configuração do ActionBar.
        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would be null, so they return early.
                if (!isAdded())
                    return;

                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded())
                    return;

                // Only the first opening writes the flag; apply saves it asynchronously. After
                // that, setup no longer auto-opens the drawer.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();

                // Rereads the stored config on every opening, so the marker follows the latest
                // scheduled count.
                showRequestsMarker();
            }
        };

        // With the indicator off, the toolbar shows the ic_menu home-as-up icon set below, and
        // taps go to this listener instead of the toggle's default behaviour.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is only partly open, so a tap
                // during the animation closes it.
                if (NavigationDrawerFragment.this.drawerLayout.isDrawerVisible(GravityCompat.START))
                    NavigationDrawerFragment.this.drawerLayout.closeDrawer(GravityCompat.START);
                else
                    NavigationDrawerFragment.this.drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // Must come after actionBarDrawerToggle is created, because setHomeAsUpIndicatorResource
        // dereferences it.
        setHomeAsUpIndicatorResource(R.drawable.ic_menu);

        // Se o usuário ainda não viu o drawer é mostrado por padrão.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            NavigationDrawerFragment.this.drawerLayout.openDrawer(fragmentContainerView);

            this.drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closes after 2000 ms only if the drawer is still open; if the user has
                    // already closed it, nothing happens.
                    if (isDrawerOpen())
                        drawerLayout.closeDrawer(fragmentContainerView);
                }
            }, 2000);
        }

        // Executar spin do drawer indicator.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the DrawerLayout has laid out and restored its state,
                // and the icon then matches whether the drawer is actually open.
                actionBarDrawerToggle.syncState();
            }
        });

        // Registering the toggle as listener is what makes onDrawerOpened and onDrawerClosed above
        // run.
        this.drawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    /**
     * Does nothing when showAgenda is false, so the marker keeps its last visibility, which is
     * hidden at start. A null or unparsable count is treated as 0. For example, "1" shows the
     * single marker, "3" shows the plus marker, and "0" or "-2" hides it.
     */
    private void showRequestsMarker() {
        ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        if (config.showAgenda()) {
            int qtdePedidos = 0;
            try {
                qtdePedidos = Integer.parseInt(config.getQtdePedidosAgendados());
            } catch (Exception e) {
            }

            if (qtdePedidos == 0) {
                requestsMarkerImageView.setVisibility(View.GONE);
            } else {
                if (qtdePedidos == 1) {
                    requestsMarkerImageView.setImageResource(R.drawable.ic_marcador_corridas_um);
                    requestsMarkerImageView.setVisibility(View.VISIBLE);
                } else if (qtdePedidos > 1) {
                    requestsMarkerImageView.setImageResource(R.drawable.ic_marcador_corridas_um_mais);
                    requestsMarkerImageView.setVisibility(View.VISIBLE);
                } else {
                    requestsMarkerImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    private int getRequestsMarkerResource(String requestsQtde) {
        int qtdePedidos = 0;
        try {
            qtdePedidos = Integer.parseInt(requestsQtde);
        } catch (Exception e) {
        }

        int drawableId = R.drawable.ic_menu;
        if (qtdePedidos < 1)
            drawableId = R.drawable.ic_menu;
        else if (qtdePedidos == 1)
            drawableId = R.drawable.ic_menu_um;
        else
            drawableId = R.drawable.ic_menu_um_mais;

        return drawableId;
    }

    /**
     * Relies on setup having stored drawerLayout and fragmentContainerView.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(fragmentContainerView);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(fragmentContainerView);
    }

    /**
     * Returns false before setup, because drawerLayout is still null then.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the change so the toggle icon stays in step; actionBarDrawerToggle comes from
        // setup.
        super.onConfigurationChanged(newConfig);

        // Sincronizar o estado de ambos qundo o conteúdo for alterado
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    public View getGoogleDrawer() {
        // Looks up googleDrawer inside the drawer container rather than inside this fragment's own
        // view.
        return fragmentContainerView.findViewById(R.id.googleDrawer);
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return actionBarDrawerToggle;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setHomeAsUpIndicatorResource(int resId) {
        // Needs setup to have run, since the toggle is created there.
        actionBarDrawerToggle.setHomeAsUpIndicator(resId);
    }
}
