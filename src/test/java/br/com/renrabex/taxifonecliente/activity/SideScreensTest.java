/*
 * Drives the app's secondary screens through Robolectric with an account already logged in. Each
 * test seeds repositories or Preferences first, then asserts what the screen shows and what it
 * writes back. Background tasks normally run inline because setup makes the AsyncTask executor
 * Runnable::run. holdTasks and run swap in a queuing executor instead, so a test can leave or
 * change a screen while its loads wait, then let them finish. All helpers share the screen field,
 * so each view lookup targets the activity assigned to it last.
 */
package br.com.renrabex.taxifonecliente.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.view.CallStatusScreenTest;

import com.paypal.billing.PayPalBilling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The side screens: favourites, history and scheduled rides (in HomeActivity), credit cards, partners, PayPal. */
public class SideScreensTest extends ScreenTest {

    /**
     * The activity that view, text, type and tapRow search; tests reassign it whenever they move
     * to another screen.
     */
    private Activity screen;

    @Before
    public void loggedInAccount() throws Exception {
        // With the executor running each AsyncTask on the calling thread, background loads finish
        // inside the click or setup that starts them, so the next assertion already sees their
        // results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loggedIn();
    }

    /**
     * list selects the fragment HomeActivity opens ("favorites", "history" or "listAgenda" here);
     * cancelAgenda is passed as a plain extra.
     */
    private void openHome(String list, boolean cancelAgenda) {
        screen = Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra(HomeActivity.EXTRA_IN_FRAGMENT, list).putExtra("cancelAgenda", cancelAgenda)).setup().get();
        // Drains work posted during setup, such as adapter updates, before the test reads any
        // view.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Generic so callers assign the result to the type they expect without a cast; a wrong type
     * fails with ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the row at this position of the list with this id. */
    private void tapRow(int listId, int position) {
        ListView list = view(listId);
        // Lays out the rows so getChildAt returns a real child rather than null; the click below
        // needs that view.
        shadowOf(list).populateItems();
        // Fires the list's item listener as a tap would, with the row's adapter id.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog, then drains the looper so the
        // confirmed action's follow-up has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Partner rows are maps; joining title and detail gives one string per row, for example
     * "Coopertáxi | Campinas - 1932420000".
     */
    private static String child(ExpandableListAdapter adapter, int group, int child) {
        Map<?, ?> row = (Map<?, ?>) adapter.getChild(group, child);
        return row.get("title") + " | " + row.get("detail");
    }

    @Test
    public void checkedFavouritesAreRemoved() {
        FavoriteAddressRepository favorites = new FavoriteAddressRepository();
        // Three favourites are stored; rows 0 and 2 get checked below, so only the middle one,
        // "Trabalho", should remain.
        for (String name : new String[]{"Casa", "Trabalho", "Academia"}) {
            favorites.addFavorite(new FavoriteAddress(name,
                    CallStatusScreenTest.address("Rua " + name, -23.18, -45.88), "10"));
        }
        openHome("favorites", false);
        assertEquals(3, ((ListView) view(R.id.list_favorites)).getCount());
        // Delete stays disabled until a row is checked.
        assertFalse(view(R.id.button_delete_favorite).isEnabled());

        tapRow(R.id.list_favorites, 0);
        tapRow(R.id.list_favorites, 2);
        view(R.id.button_delete_favorite).performClick();
        assertEquals("Remover os itens selecionados?", latestMessage());
        confirm();

        // A fresh repository reads the stored data, not the screen's adapter.
        List<FavoriteAddress> left = new FavoriteAddressRepository().list();
        assertEquals(1, left.size());
        assertEquals("Trabalho", left.get(0).getName());
        assertEquals(1, ((ListView) view(R.id.list_favorites)).getCount());
    }

    @Test
    public void historyListsTheRidesAndOpensOne() {
        // Two rides; row 1 shows the first ride's address and opens its code, so the newer ride
        // comes first in the history.
        String first = CallStatusScreenTest.callRide(null);
        CallStatusScreenTest.callRide(null);
        openHome("history", false);
        ListView list = view(R.id.list);
        assertEquals(2, list.getCount());
        shadowOf(list).populateItems();
        assertEquals("Rua Sete de Setembro", ((TextView) list.getChildAt(1).findViewById(R.id.text_address)).getText());

        tapRow(R.id.list, 1);
        assertEquals(first, text(R.id.codeTextView));
        assertEquals("ABERTA", text(R.id.statusTextView));
        assertEquals("Av. Nove de Julho", text(R.id.destinationEditText));
        // An open ride reached from the history offers no cancel button.
        assertEquals(View.GONE, view(R.id.btnCancel).getVisibility());
    }

    @Test
    public void aScheduledRideIsCancelledFromItsDetail() throws Exception {
        ConfigResponse config = Preferences.getConfigResponse();
        // The scheduled-ride count starts at "1" so the cancel can be seen bringing it to "0".
        config.setQtdePedidosAgendados("1");
        Preferences.setConfigResponse(config);
        CallStatusScreenTest.callRide(null);
        // Scheduled 86400000 ms (one day) ahead; the agenda lists only this ride, not the
        // immediate one called before it.
        String scheduled = CallStatusScreenTest.callRide(new Date(System.currentTimeMillis() + 86400000));
        openHome("listAgenda", true);
        assertEquals(1, ((ListView) view(R.id.list)).getCount());
        assertEquals(View.VISIBLE, view(R.id.text_cancel).getVisibility());

        tapRow(R.id.list, 0);
        assertEquals(scheduled, text(R.id.codeTextView));
        view(R.id.btnCancel).performClick();
        confirm();

        assertEquals("CANCELADA", CallStatusScreenTest.rideStatus(scheduled));
        assertEquals("Corrida " + scheduled + " cancelada com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Preferences.getConfigResponse().getQtdePedidosAgendados());
        assertEquals(0, ((ListView) view(R.id.list)).getCount());
        assertEquals("Nenhuma corrida agendada", text(R.id.text_empty));
    }

    /** Holds the app's background tasks until the test runs them. */
    private static List<Runnable> holdTasks() {
        // The executor now only collects tasks; anything started afterwards waits in the list
        // until run is called.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    private static void run(List<Runnable> held) {
        // Inline execution comes back first, so tasks that the held ones start also run at once;
        // the held tasks then run in queue order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theListsAndTheDetailAreLeftBeforeTheirLoadsAnswer() {
        CallStatusScreenTest.callRide(null);
        List<Runnable> held = holdTasks();
        ActivityController<HomeActivity> agenda = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(HomeActivity.EXTRA_IN_FRAGMENT, "listAgenda")).setup();
        // The agenda is destroyed while its load is still held; the test passes only if finishing
        // that load afterwards throws nothing.
        agenda.pause().stop().destroy();
        run(held);

        openHome("history", false);
        held = holdTasks();
        // The detail's load is held, then back is pressed before it runs, so the load completes
        // after its screen is gone.
        tapRow(R.id.list, 0);
        screen.onBackPressed();
        run(held);
        // The history still shows its one ride after the late load.
        assertEquals(1, ((ListView) view(R.id.list)).getCount());
    }

    @Test
    public void aRideCancelledBeforeItsDetailLoadsIsCounted() throws Exception {
        ConfigResponse config = Preferences.getConfigResponse();
        // Count "2" for two rides scheduled a day ahead; each cancel below should take one off.
        config.setQtdePedidosAgendados("2");
        Preferences.setConfigResponse(config);
        String first = CallStatusScreenTest.callRide(new Date(System.currentTimeMillis() + 86400000));
        String second = CallStatusScreenTest.callRide(new Date(System.currentTimeMillis() + 86400000));
        openHome("listAgenda", true);

        // Only the detail's load is held; inline execution is restored before the cancel, so the
        // cancel finishes before the detail data arrives.
        List<Runnable> held = holdTasks();
        tapRow(R.id.list, 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view(R.id.btnCancel).performClick();
        confirm();
        // Row 0 is the second ride.
        assertEquals("Corrida " + second + " cancelada com sucesso.", ShadowToast.getTextOfLatestToast());
        run(held);

        // Now the cancel itself is held and back is pressed before it runs; the count still
        // reaches "0" once it finishes.
        held = holdTasks();
        tapRow(R.id.list, 0);
        view(R.id.btnCancel).performClick();
        confirm();
        screen.onBackPressed();
        run(held);
        assertEquals("CANCELADA", CallStatusScreenTest.rideStatus(first));
        assertEquals("0", Preferences.getConfigResponse().getQtdePedidosAgendados());
    }

    @Test
    public void aCardIsAddedThenRemoved() {
        // The controller is kept so the list can be paused and resumed after the add screen
        // finishes.
        ActivityController<CreditCardListActivity> cards = Robolectric.buildActivity(CreditCardListActivity.class).setup();
        screen = cards.get();
        // No card yet, so delete is hidden.
        assertEquals(View.GONE, view(R.id.deleteButton).getVisibility());
        view(R.id.addButton).performClick();
        Intent add = nextScreen(screen);
        assertEquals(CreditCardAddScanActivity.class.getName(), add.getComponent().getClassName());

        screen = Robolectric.buildActivity(CreditCardAddScanActivity.class, add).setup().get();
        type(R.id.aliasEditText, "Pessoal");
        view(R.id.saveButton).performClick();
        // Only the alias is filled in, so save is refused with a dialog.
        assertEquals("Preencha todos os campos do cartão.", latestMessage());
        type(R.id.holderNameEditText, "ANA SOUZA");
        // Typed with spaces; the stored number has none, and the network is detected as "Visa".
        type(R.id.numberEditText, "4111 1111 1111 1111");
        type(R.id.expirationDateEditText, "12/30");
        type(R.id.securityCodeEditText, "123");
        view(R.id.saveButton).performClick();
        assertTrue(screen.isFinishing());
        CreditCardValues saved = new CreditCardRepository().findByAlias("Pessoal");
        assertEquals("4111111111111111", saved.getNumber());
        assertEquals("Visa", saved.getNetwork());

        // Pausing and resuming makes the list reload, so the new card shows.
        screen = cards.pause().resume().get();
        assertEquals(1, ((ListView) view(R.id.list_favorites)).getCount());
        tapRow(R.id.list_favorites, 0);
        view(R.id.deleteButton).performClick();
        confirm();
        assertTrue(new CreditCardRepository().list().isEmpty());
        assertEquals(View.VISIBLE, view(R.id.addButton).getVisibility());
    }

    @Test
    public void aCardCheckedBeforeTheListReloadsIsKept() {
        for (String alias : new String[]{"Pessoal", "Empresa"}) {
            // Cards carry only an alias.
            CreditCardValues card = new CreditCardValues();
            card.setAlias(alias);
            new CreditCardRepository().save(card);
        }
        ActivityController<CreditCardListActivity> cards = Robolectric.buildActivity(CreditCardListActivity.class).setup();
        screen = cards.get();
        tapRow(R.id.list_favorites, 0);
        // The reload drops the check on row 0; only row 1, "Empresa", is deleted, leaving
        // "Pessoal".
        screen = cards.pause().resume().get();
        tapRow(R.id.list_favorites, 1);
        view(R.id.deleteButton).performClick();
        confirm();
        assertEquals(Arrays.asList("Pessoal"), new CreditCardRepository().listAliases());
    }

    @Test
    public void partnersAreListedByState() {
        ConfigResponse config = Preferences.getConfigResponse();
        // Two SP partners and one RJ; the assertions expect groups in order of first appearance
        // and children in JSON order.
        config.setParceiros("[{\"nome\":\"Táxi Vale\",\"cidade\":\"Taubaté\",\"estado\":\"SP\",\"telefone\":\"1236320000\"},"
                + "{\"nome\":\"Rádio Táxi Rio\",\"cidade\":\"Niterói\",\"estado\":\"RJ\",\"telefone\":\"2127170000\"},"
                + "{\"nome\":\"Coopertáxi\",\"cidade\":\"Campinas\",\"estado\":\"SP\",\"telefone\":\"1932420000\"}]");
        Preferences.setConfigResponse(config);
        screen = Robolectric.buildActivity(PartnersActivity.class).setup().get();
        ExpandableListAdapter partners = ((ExpandableListView) view(R.id.partnersListView)).getExpandableListAdapter();

        assertEquals(2, partners.getGroupCount());
        assertEquals("SP", ((Map<?, ?>) partners.getGroup(0)).get("title"));
        assertEquals("Táxi Vale | Taubaté - 1236320000", child(partners, 0, 0));
        assertEquals("Coopertáxi | Campinas - 1932420000", child(partners, 0, 1));
        assertEquals("RJ", ((Map<?, ?>) partners.getGroup(1)).get("title"));
        assertEquals("Rádio Táxi Rio | Niterói - 2127170000", child(partners, 1, 0));
    }

    @Test
    public void paypalFromTheDrawerIsSetUpOnlyOncePaypalApproves() throws Exception {
        ConfigResponse config = Preferences.getConfigResponse();
        config.setPaypalUser("merchant@example.com");
        Preferences.setConfigResponse(config);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // settle, from ScreenTest, lets the map's startup work finish before the drawer is used.
        settle();
        map.findViewById(R.id.paypalLayout).performClick();
        // Advances the looper clock 300 ms so work posted with a delay after the tap has run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent manage = nextScreen(map);
        assertEquals(PaypalSetupActivity.class.getName(), manage.getComponent().getClassName());

        screen = Robolectric.buildActivity(PaypalSetupActivity.class, manage).setup().get();
        assertEquals("Configure sua conta PayPal para pagar suas corridas.", text(R.id.statusTextView));
        // The e-mail field is prefilled with the logged-in account's EMAIL.
        assertEquals(EMAIL, text(R.id.emailEditText));
        view(R.id.continueButton).performClick();
        // Without a CPF, continue is refused with this dialog.
        assertEquals("Informe o e-mail da sua conta PayPal e seu CPF.", latestMessage());

        type(R.id.cpfEditText, "123.456.789-09");
        view(R.id.continueButton).performClick();
        ShadowLooper.idleMainLooper();
        // No approval is queued, so PayPalBilling refuses, and the agreement id stays empty.
        assertEquals("O PayPal não aprovou a solicitação.", latestMessage());
        assertEquals("", Preferences.paypal.getPaypalBillingAgreementId());

        // approveNext queues an approval for the next request; its agreement id is stored, the CPF
        // is kept as digits only, and the screen finishes with RESULT_OK.
        PayPalBilling.approveNext(new PayPalBilling.Approval("B-7XK", "PAYER-1", null));
        view(R.id.continueButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("B-7XK", Preferences.paypal.getPaypalBillingAgreementId());
        assertEquals("12345678909", Preferences.paypal.getPaypalUserCpf());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
