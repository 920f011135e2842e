package br.com.renrabex.taxifonecliente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;

import com.google.android.gms.location.places.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete list of the address search. Each filter call asks the subclass's backend for the
 * predictions of the typed text and replaces the list with them; a failed request empties it.
 * Rows show the prediction's primary and secondary text.
 */
public abstract class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private List<AutocompletePrediction> resultList = new ArrayList<>();
    private Filter filter;

    protected PlaceAutocompleteAdapter(Context context) {
        super(context, R.layout.place_autocomplete_row);
    }

    /**
     * Runs on the filter's worker thread. Returns null when the request failed.
     */
    protected abstract List<AutocompletePrediction> getAutocomplete(CharSequence constraint);

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.place_autocomplete_row, parent, false);
        }

        AutocompletePrediction item = getItem(position);
        ((TextView) view.findViewById(R.id.primaryTextView)).setText(item.getPrimaryText(null));
        ((TextView) view.findViewById(R.id.secondaryTextView)).setText(item.getSecondaryText(null));

        return view;
    }

    /**
     * The same filter is returned every time, so a newer text supersedes a pending request.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<AutocompletePrediction> predictions = null;

                    if (constraint != null && constraint.length() > 0) {
                        predictions = getAutocomplete(constraint);
                    }

                    results.values = predictions != null ? predictions : new ArrayList<AutocompletePrediction>();
                    results.count = ((List<?>) results.values).size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    resultList = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
            };
        }

        return filter;
    }
}
