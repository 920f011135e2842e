package br.com.renrabex.taxifonecliente.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;

import java.util.List;

/**
 * Each row shows the card's alias, its network and the last four digits of its number, next to an
 * unchecked checkbox that the list's row click toggles.
 */
public class CreditCardAdapter extends ArrayAdapter<CreditCardValues> {

    private int textViewResourceId;

    public CreditCardAdapter(Context context, int textViewResourceId, List<CreditCardValues> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are not recycled: a recycled row would carry another card's checkbox state.
        View v = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);

        CreditCardValues card = getItem(position);
        String number = card.getNumber() != null ? card.getNumber() : "";

        ((CheckBox) v.findViewById(R.id.checkbox)).setText(card.getAlias());
        ((TextView) v.findViewById(R.id.text_card)).setText(getContext().getString(R.string.credit_card_row,
                card.getNetwork(), number.substring(Math.max(0, number.length() - 4))));

        return v;
    }
}
