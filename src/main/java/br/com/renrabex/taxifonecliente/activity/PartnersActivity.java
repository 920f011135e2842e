/*
 * Reads the stored config, groups its partners by state with Partner.partnersByState, and turns
 * the result into the two parallel lists that SimpleExpandableListAdapter expects: one row per
 * state, and one list of partner rows per state. Group i and child list i describe the same state
 * because both are appended in the same loop pass. Every group is expanded once the adapter is
 * set, so all partners show without tapping.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.Partner;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the partners of the stored config, grouped by state, each with its city and phone.
 */
public class PartnersActivity extends AppCompatActivity {

    /**
     * Keys shared by group and child rows. Group rows bind only KEY_TITLE, while child rows fill
     * text1 and text2 from both keys.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DETAIL = "detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partners_activity);

        ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        // LinkedHashMap keeps the order that partnersByState produced, and that order becomes the
        // order of the groups on screen.
        LinkedHashMap<String, List<Partner>> partnersByState = Partner.partnersByState(config.getParceiros());

        List<Map<String, String>> states = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> partners = new ArrayList<List<Map<String, String>>>();

        for (Map.Entry<String, List<Partner>> entry : partnersByState.entrySet()) {
            // Group rows carry a null detail. The group layout binds only KEY_TITLE, so the detail
            // is never shown.
            states.add(row(entry.getKey(), null));

            List<Map<String, String>> statePartners = new ArrayList<Map<String, String>>();
            for (Partner partner : entry.getValue()) {
                // Detail line joins city and phone, e.g. city "A" and phone "123" give "A - 123".
                statePartners.add(row(partner.getName(), partner.getCity() + " - " + partner.getPhone()));
            }
            partners.add(statePartners);
        }

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.partnersListView);
        // When there are no states, the empty view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.text_empty));
        listView.setAdapter(new SimpleExpandableListAdapter(this,
                states, android.R.layout.simple_expandable_list_item_1,
                new String[] { KEY_TITLE }, new int[] { android.R.id.text1 },
                partners, android.R.layout.simple_list_item_2,
                new String[] { KEY_TITLE, KEY_DETAIL }, new int[] { android.R.id.text1, android.R.id.text2 }));

        // Expands every group; with zero states the loop does nothing.
        for (int i = 0; i < states.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Builds one adapter row as a map with KEY_TITLE and KEY_DETAIL, which is the shape both
     * from-arrays of the adapter read.
     */
    private static Map<String, String> row(String title, String detail) {
        Map<String, String> row = new HashMap<String, String>();
        row.put(KEY_TITLE, title);
        row.put(KEY_DETAIL, detail);
        return row;
    }
}
