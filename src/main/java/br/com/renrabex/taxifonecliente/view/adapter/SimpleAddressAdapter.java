/*
 * Lists geocoder Address results as one line of text each. formatAddress builds that line, and
 * getView puts it into the titleTextView of a reused or freshly inflated address_list_row.
 */
package br.com.renrabex.taxifonecliente.view.adapter;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleAddressAdapter extends ArrayAdapter<Address> {

    private List<Address> items;

    public SimpleAddressAdapter(Context context, List<Address> objects) {
        super(context, R.layout.address_list_row, objects);
        this.items = objects;
    }

    /**
     * Joins, with commas, the feature name, then the street and number, then the sub-locality,
     * leaving out empty parts. An address with all of them empty gives an empty string.
     */
    public static String formatAddress(Address address) {

        List<String> addressList = new ArrayList();

        if (!StringUtils.isNullOrEmpty(address.getFeatureName())) {
            addressList.add(address.getFeatureName());
        }

        // With only one of street and number present, that one is added alone.
        if (StringUtils.isNullOrEmpty(address.getThoroughfare()) || StringUtils.isNullOrEmpty(address.getSubThoroughfare())) {
            if (!StringUtils.isNullOrEmpty(address.getThoroughfare())) {
                addressList.add(address.getThoroughfare());
            }

            if (!StringUtils.isNullOrEmpty(address.getSubThoroughfare())) {
                addressList.add(address.getSubThoroughfare());
            }
        } else {
            List<String> subAddressList = new ArrayList();

            subAddressList.add(address.getThoroughfare());
            subAddressList.add(address.getSubThoroughfare());

            String joined = TextUtils.join(", ", subAddressList);

            // Here the list holds at most the feature name, so the street is skipped when the
            // feature name already reads the same. For example, feature Main St, 12 with street
            // Main St and number 12 gives Main St, 12, followed by the sub-locality if there is
            // one.
            if(!addressList.contains(joined)) {
                addressList.add(joined);
            }
        }

        if (!StringUtils.isNullOrEmpty(address.getSubLocality())) {
            addressList.add(address.getSubLocality());
        }

        return TextUtils.join(", ", addressList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.address_list_row, null);
        }

        Address address = items.get(position);

        String formattedAddres = formatAddress(address);

        TextView txtViewAddress = (TextView) view.findViewById(R.id.titleTextView);
        txtViewAddress.setText(formattedAddres);

        return view;
    }
}
