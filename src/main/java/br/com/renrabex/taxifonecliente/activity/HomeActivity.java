package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.view.AgendaListFragment;
import br.com.renrabex.taxifonecliente.view.FavoriteListFragment;
import br.com.renrabex.taxifonecliente.view.HistoryListFragment;
import br.com.renrabex.taxifonecliente.view.LocateAddressFragment;
import br.com.renrabex.taxifonecliente.view.MenuFragment;

/**
 * Home screen, under a toolbar. R.id.fragment_container first holds the map and favourites tabs
 * (LocateAddressFragment); the action bar's left button is then the menu button, which opens
 * MenuFragment and shows the scheduled rides count. With EXTRA_IN_FRAGMENT the container holds that
 * list instead, and the left button goes back.
 */
public class HomeActivity extends ConfigTrackingActivity {

    /**
     * The list shown instead of the first content, by MenuFragment's tag: "favorites", "history" or
     * "listAgenda".
     */
    public static final String EXTRA_IN_FRAGMENT = "EXTRA_IN_FRAGMENT";

    private static final int LEFT_BUTTON_NONE = 0;
    private static final int LEFT_BUTTON_MENU = 1;
    private static final int LEFT_BUTTON_HOME = 2;
    private static final int LEFT_BUTTON_BACK = 3;

    private int leftButton;
    private int scheduledCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conteiner);
        setSupportActionBar((Toolbar) findViewById(R.id.actionbar_toolbar));

        String tag = getIntent().getStringExtra(EXTRA_IN_FRAGMENT);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, createFirstContent(tag), tag).commit();
        }

        if (tag == null) {
            showMenuButton();
            // Back from the menu to the first content brings the menu button back.
            getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showMenuButton();
                }
            });
        } else {
            if (tag.equals("favorites")) {
                setActionBarTitle(getString(R.string.favorites));
            } else if (tag.equals("history")) {
                setActionBarTitle(getString(R.string.history));
            }
            setActionBarLeftButtonToGoBack();
        }
    }

    private Fragment createFirstContent(String tag) {
        if ("favorites".equals(tag)) {
            return new FavoriteListFragment();
        } else if ("history".equals(tag)) {
            return new HistoryListFragment();
        } else if ("listAgenda".equals(tag)) {
            return new AgendaListFragment();
        }
        return new LocateAddressFragment();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void showMenuButton() {
        leftButton = LEFT_BUTTON_MENU;
        setActionBarTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getMenuButtonResource());
    }

    public void removeMenuButton() {
        leftButton = LEFT_BUTTON_NONE;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void setActionBarLeftButtonToGoHomeFromFragmentAction() {
        setLeftButton(LEFT_BUTTON_HOME);
    }

    public void setActionBarLeftButtonToGoBack() {
        setLeftButton(LEFT_BUTTON_BACK);
    }

    private void setLeftButton(int button) {
        leftButton = button;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 0 restores the theme's up arrow.
        actionBar.setHomeAsUpIndicator(0);
    }

    /**
     * The menu button's icon shows the scheduled rides count: none, one, or more.
     */
    public void updateMenuButton(int scheduledCount) {
        this.scheduledCount = scheduledCount;
        if (leftButton == LEFT_BUTTON_MENU) {
            getSupportActionBar().setHomeAsUpIndicator(getMenuButtonResource());
        }
    }

    private int getMenuButtonResource() {
        if (scheduledCount < 1) {
            return R.drawable.ic_menu;
        } else if (scheduledCount == 1) {
            return R.drawable.ic_menu_um;
        }
        return R.drawable.ic_menu_um_mais;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        if (leftButton == LEFT_BUTTON_MENU) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MenuFragment(), "menu").addToBackStack(null).commit();
        } else if (leftButton == LEFT_BUTTON_HOME) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (leftButton == LEFT_BUTTON_BACK) {
            onBackPressed();
        }
        return true;
    }
}
