/*
 * Keeps the user's saved credit cards as a JSON list in preferences, reading and rewriting the
 * whole list on every operation. list() is the single read path: it first moves any cards still
 * stored in the older serialized format into the JSON key, then reads the JSON list. Every other
 * method starts from list(), so all of them see migrated data.
 */
package br.com.renrabex.taxifonecliente.repository;

import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.remote.model.CreditCard;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CreditCardRepository {

    /**
     * Key of the older serialized list, deleted once its cards have been converted.
     */
    public static final String PREFS_KEY_SAVED_CREDIT_CARDS = "savedCreditCards";
    public static final String PREFS_KEY_SAVED_CREDIT_CARD_VALUES = "savedCreditCardValues";
    private final static String TAG = CreditCardRepository.class.getSimpleName();

    /**
     * Returns the converted cards when a migration ran. Otherwise returns the JSON list, or an
     * empty list when nothing is stored.
     */
    public List<CreditCardValues> list() {
        List<CreditCardValues> creditCardValues = new ArrayList<CreditCardValues>();
        try {
            // Migrates cards saved in the old serialized format to the JSON format
            ArrayList<CreditCard> savedCreditCards = (ArrayList<CreditCard>) PreferencesUtils.readSerialized(PREFS_KEY_SAVED_CREDIT_CARDS);
            // The converted list replaces whatever is under the JSON key. The old key is removed
            // only after that write, so a failure before it leaves the old data for the next call
            // to retry.
            if (savedCreditCards != null && !savedCreditCards.isEmpty()) {
                creditCardValues = convertOldCreditCards(savedCreditCards);
                PreferencesUtils.setObject(PREFS_KEY_SAVED_CREDIT_CARD_VALUES, creditCardValues);
                PreferencesUtils.remove(PREFS_KEY_SAVED_CREDIT_CARDS);
            }
        } catch (Exception e) {
            // Any failure during migration, including the unchecked cast, is logged and treated as
            // no migration, falling through to the JSON read.
            Log.e(LogUtil.getTag(CreditCardRepository.class), "erro ao converter cartões");
            creditCardValues = new ArrayList<CreditCardValues>();
        }

        if (creditCardValues.isEmpty()) {
            // The TypeToken carries the generic element type, so Gson builds CreditCardValues
            // entries instead of generic maps.
            Type listType = new TypeToken<ArrayList<CreditCardValues>>() {}.getType();
            List<CreditCardValues> cardList = PreferencesUtils.getObject(PREFS_KEY_SAVED_CREDIT_CARD_VALUES, listType);
            if (cardList == null) {
                cardList = new ArrayList<CreditCardValues>();
            }
            creditCardValues = cardList;
        }
        return creditCardValues;
    }

    /**
     * Copies alias, network, holder name, number, expiration date and security code one to one; an
     * empty input gives an empty list.
     */
    public ArrayList<CreditCardValues> convertOldCreditCards(ArrayList<CreditCard> savedCreditCards) {
        ArrayList<CreditCardValues> creditCardsConverted = new ArrayList<CreditCardValues>();
        for (CreditCard cc : savedCreditCards) {
            CreditCardValues ccvConverted = new CreditCardValues();
            ccvConverted.setAlias(cc.getAlias());
            ccvConverted.setNetwork(cc.getNetwork());
            ccvConverted.setHolderName(cc.getHolderName());
            ccvConverted.setNumber(cc.getNumber());
            ccvConverted.setExpirationDate(cc.getExpirationDate());
            ccvConverted.setSecurityCode(cc.getSecurityCode());
            creditCardsConverted.add(ccvConverted);
        }
        return creditCardsConverted;
    }

    /**
     * Returns the aliases in stored order, one per card, so duplicate aliases repeat.
     */
    public List<String> listAliases() {
        List<CreditCardValues> savedCreditCards = list();
        if (savedCreditCards == null || savedCreditCards.isEmpty()) {
            return new ArrayList<String>();
        }

        List<String> aliasesList = new ArrayList<String>();
        for (CreditCardValues savedCC : savedCreditCards) {
            aliasesList.add(savedCC.getAlias());
        }

        return aliasesList;
    }

    /**
     * Appends without checking for an existing card or alias, then rewrites the whole list.
     */
    public void save(CreditCardValues creditCardValues) {
        List<CreditCardValues> savedCreditCards = list();
        if (savedCreditCards == null) {
            savedCreditCards = new ArrayList<CreditCardValues>();
        }
        savedCreditCards.add(creditCardValues);
        PreferencesUtils.setObject(PREFS_KEY_SAVED_CREDIT_CARD_VALUES, savedCreditCards);
    }

    /**
     * Removes the first entry equal to the argument by equals. The list is rewritten even when
     * nothing matched.
     */
    public void remove(CreditCardValues creditCardValues) {
        List<CreditCardValues> savedCreditCards = list();
        if (savedCreditCards == null) {
            savedCreditCards = new ArrayList<CreditCardValues>();
        }
        if (savedCreditCards.contains(creditCardValues)) {
            savedCreditCards.remove(creditCardValues);
        }

        PreferencesUtils.setObject(PREFS_KEY_SAVED_CREDIT_CARD_VALUES, savedCreditCards);
    }

    /**
     * Returns the first card whose alias equals the argument, or null when none does.
     */
    public CreditCardValues findByAlias(String creditCardAlias) {

        List<CreditCardValues> savedCreditCards = list();
        for (CreditCardValues savedCC : savedCreditCards) {
            if (savedCC.getAlias().equals(creditCardAlias)) {
                return savedCC;
            }
        }

        return null;
    }
}
