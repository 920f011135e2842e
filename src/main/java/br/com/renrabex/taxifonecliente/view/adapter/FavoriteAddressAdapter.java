/*
 * Renders a list of favorite addresses, each row showing a name, a street line and a locality
 * line. getView reuses a recycled row or inflates the layout given to the constructor. It then
 * fills the row's text views from the FavoriteAddress at that position, skipping empty parts.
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
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAddressAdapter extends ArrayAdapter<FavoriteAddress> {

    private List<FavoriteAddress> items;
    private int textViewResourceId;

    public FavoriteAddressAdapter(Context context, int textViewResourceId, List<FavoriteAddress> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(textViewResourceId, null);
        }

        FavoriteAddress favoriteAddress = items.get(position);

        TextView txtViewName = (TextView) v.findViewById(R.id.text_name);
        txtViewName.setText(favoriteAddress.getName());

        List<String> addressList = new ArrayList();

        String thoroughfare = favoriteAddress.getAddress().getThoroughfare();
        addressList.add(thoroughfare);

        String addressNumber = favoriteAddress.getAddressNumber();

        // The number is added only when the street text does not already contain it. Street Main
        // St with number 10 shows Main St, 10, while street Main St, 10 with number 10 stays Main
        // St, 10.
        if (!StringUtils.isNullOrEmpty(addressNumber) && !thoroughfare.contains(addressNumber)) {
            addressList.add(addressNumber);
        }

        TextView txtViewAddress = (TextView) v.findViewById(R.id.text_address);
        txtViewAddress.setText(TextUtils.join(", ", addressList));

        // The same list is reused for the locality line, so it is emptied first or the street
        // parts would show again.
        addressList.clear();

        String subLocality = favoriteAddress.getAddress().getSubLocality();

        if (!StringUtils.isNullOrEmpty(subLocality)) {
            addressList.add(subLocality);
        }

        String locality = favoriteAddress.getAddress().getLocality();

        if (!StringUtils.isNullOrEmpty(locality)) {
            addressList.add(locality);
        }

        TextView txtViewLocality = (TextView) v.findViewById(R.id.text_locality);

        // The inflated layout may lack a locality view; then that line is skipped.
        if(txtViewLocality != null)
            txtViewLocality.setText(TextUtils.join(", ", addressList));

        return v;
    }
}
