/*
 * Drives HomeActivity and its menu under Robolectric in one test. The screen opens on
 * LocateAddressFragment, the home item swaps in MenuFragment, and each list button replaces the
 * content with its fragment under a tag, with back returning to the menu. The profile button must
 * start SignupActivity flagged as coming from the menu, and logout must start LoginTabsActivity,
 * finish the home screen, clear the stored password and keep the email.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.activity.HomeActivity;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
import br.com.renrabex.taxifonecliente.activity.SignupActivity;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.zenrodex.commons.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The home screen's menu (HomeActivity with MenuFragment). */
public class MenuScreenTest extends ScreenTest {

    private HomeActivity home;

    /**
     * The fragment currently shown in fragment_container, which each step replaces.
     */
    private Fragment content() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void tap(int id) throws Exception {
        home.findViewById(id).performClick();
        settle();
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        // Runs AsyncTask bodies synchronously, so taps finish their work inside settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loggedIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        assertTrue(content() instanceof LocateAddressFragment);
        // android.R.id.home is the action bar's home item, which opens the menu here.
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(content() instanceof MenuFragment);

        // Each row holds the button id, the fragment tag expected, and the fragment class
        // expected.
        Object[][] lists = {
                {R.id.favoritosButton, "favorites", FavoriteListFragment.class},
                {R.id.historicoButton, "history", HistoryListFragment.class},
                {R.id.corridasAgendadasButton, "listAgenda", AgendaListFragment.class},
                {R.id.creditCardsButton, "creditCards", CreditCardListFragment.class}};
        for (Object[] list : lists) {
            tap((Integer) list[0]);
            assertEquals(list[1], content().getTag());
            assertEquals(list[2], content().getClass());
            // Back must pop the list fragment and bring the menu back before the next button is
            // tapped.
            home.onBackPressed();
            settle();
            assertTrue(content() instanceof MenuFragment);
        }

        tap(R.id.meusDadosButton);
        Intent next = nextScreen(home);
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MenuFragment.IS_FROM_MENU_FRAGMENT_KEY, false));

        tap(R.id.logoutButton);
        assertEquals(LoginTabsActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logout clears the stored password but keeps the account's email.
        assertNull(PreferencesUtils.getObject("account", LoginRequest.class).getPassword());
        assertEquals(EMAIL, PreferencesUtils.getObject("account", LoginRequest.class).getEmail());
    }
}
