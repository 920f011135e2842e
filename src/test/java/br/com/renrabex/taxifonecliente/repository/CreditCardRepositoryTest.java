/*
 * Checks that CreditCardRepository stores cards in preferences, lists them and their aliases in
 * save order, finds one by alias and removes one given an equal instance. It also checks that
 * cards stored under the old serialized key as CreditCard objects are moved into CreditCardValues
 * on the first list, with the old key emptied.
 */
package br.com.renrabex.taxifonecliente.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.renrabex.taxifonecliente.remote.model.CreditCard;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.zenrodex.commons.utils.PreferencesUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditCardRepositoryTest {

    /**
     * Only the alias and number differ between cards built here, so lookups and removal are told
     * apart by those.
     */
    private static CreditCardValues card(String alias, String number) {
        CreditCardValues card = new CreditCardValues();
        card.setAlias(alias);
        card.setNetwork("Visa");
        card.setHolderName("MARIA SILVA");
        card.setNumber(number);
        card.setExpirationDate("12/30");
        card.setSecurityCode("123");
        return card;
    }

    @Test
    public void saveListFindAndRemove() {
        CreditCardRepository repository = new CreditCardRepository();
        repository.save(card("pessoal", "4111111111111111"));
        repository.save(card("empresa", "4012888888881881"));

        assertEquals(Arrays.asList("pessoal", "empresa"), repository.listAliases());
        assertEquals("4012888888881881", repository.findByAlias("empresa").getNumber());
        // An unknown alias gives null rather than an exception.
        assertNull(repository.findByAlias("outro"));

        // the screen removes the instance it listed earlier, not the one stored now
        CreditCardValues listed = repository.list().get(0);
        repository.remove(listed);
        List<CreditCardValues> left = repository.list();
        assertEquals(1, left.size());
        assertEquals("empresa", left.get(0).getAlias());
    }

    @Test
    public void cardsOfTheOldSerializedKeyMoveToTheNewOne() {
        ArrayList<CreditCard> old = new ArrayList<>();
        // Gson parses this single-quoted JSON because its fromJson is lenient by default.
        old.add(new Gson().fromJson("{'alias':'antigo','network':'Mastercard','holderName':'JOAO',"
                + "'number':'5555555555554444','expirationDate':'01/29','securityCode':'321'}", CreditCard.class));
        PreferencesUtils.storeSerialized(CreditCardRepository.PREFS_KEY_SAVED_CREDIT_CARDS, old);

        List<CreditCardValues> cards = new CreditCardRepository().list();
        assertEquals(1, cards.size());
        CreditCardValues card = cards.get(0);
        assertEquals("antigo", card.getAlias());
        assertEquals("Mastercard", card.getNetwork());
        assertEquals("5555555555554444", card.getNumber());
        assertEquals("321", card.getSecurityCode());
        // After migration, the old key holds an empty string.
        assertEquals("", PreferencesUtils.getString(CreditCardRepository.PREFS_KEY_SAVED_CREDIT_CARDS));
        // A new repository finds the migrated card, so it was written to the new storage, and it
        // equals the listed one by value.
        assertEquals(card, new CreditCardRepository().findByAlias("antigo"));
    }
}
