/*
 * List adapter for ride agenda rows. It inflates the row layout it was given only when no
 * convertView is offered, then fills the date, status, address and locality text views from the
 * AgendaItem at that position.
 */
package br.com.renrabex.taxifonecliente.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.AgendaItem;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows the ride's date (the scheduled one if any), its status, the pick-up address and
 * its district, city and state. A null list shows no rows.
 */
public class AgendaItemAdapter extends ArrayAdapter<AgendaItem> {

    /**
     * Kept because getView inflates the row itself instead of using ArrayAdapter's default view.
     */
    private int textViewResourceId;

    public AgendaItemAdapter(Context context, int textViewResourceId, List<AgendaItem> objects) {
        // A null list becomes an empty one, so ArrayAdapter's count and item lookups always have a
        // list to work on.
        super(context, textViewResourceId, objects != null ? objects : new ArrayList<AgendaItem>());
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row already has all four text views, and each one is overwritten below, so no
        // stale text survives reuse.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
        }

        AgendaItem item = getItem(position);

        ((TextView) v.findViewById(R.id.text_date)).setText(item.getScheduleDate() != null
                ? item.getScheduleDateFormated() : item.getDateFormated());
        ((TextView) v.findViewById(R.id.text_status)).setText(item.getStatus());
        ((TextView) v.findViewById(R.id.text_address)).setText(item.getAddress());

        List<String> locality = new ArrayList<String>();
        // Null or empty parts are skipped so the joined line has no dangling separators, e.g. a
        // null district with city "X" and state "Y" gives "X, Y".
        for (String part : new String[] { item.getDistrict(), item.getCity(), item.getState() }) {
            if (!StringUtils.isNullOrEmpty(part)) {
                locality.add(part);
            }
        }
        ((TextView) v.findViewById(R.id.text_locality)).setText(TextUtils.join(", ", locality));

        return v;
    }
}
