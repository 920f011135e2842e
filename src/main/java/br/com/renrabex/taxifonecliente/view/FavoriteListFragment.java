/*
 * Shows the saved favorite addresses as a checkable list and, after a yes/no confirmation, removes
 * the checked ones from the repository. onActivityCreated creates the selection list and the
 * repository, adds two sample favorites in debuggable builds, then wires the views and loads the
 * data once. Row clicks toggle a row checkbox and mirror it into selectedItems, enabling the
 * delete button only while something is selected. getData rebuilds the adapter from the repository
 * and hides the delete button when there is nothing to delete. LocateAddressFragment uses this
 * class as a tab, and MenuFragment opens it directly.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.view.adapter.FavoriteAddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListFragment extends Fragment {

    private ListView listView;
    private TextView textEmptyList;
    private TextView textDataLoading;
    /**
     * Favorites shown, in adapter order; row positions index into it.
     */
    private List<FavoriteAddress> list;
    /**
     * Favorites whose checkbox is checked; these are what the confirmed delete removes.
     */
    private List<FavoriteAddress> selectedItems;
    private Button buttonDelete;
    private FavoriteAddressRepository repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before setUpLayout registers the click listener that adds to it.
        this.selectedItems = new ArrayList<FavoriteAddress>();
        this.repository = new FavoriteAddressRepository();

        // Samples are added on each onActivityCreated in a debuggable build, before the first
        // load, so they appear in the first list.
        if (TaxifoneClientApplication.isDebuggable()) {
            createTestFavorites();
        }

        setUpLayout();
        getData();
    }

    /**
     * Cria 2 favoritos órfãos de um cliente para fins de teste
     */
    private void createTestFavorites() {

        // Both sample addresses carry the same fields and coordinates; only the labels given to
        // FavoriteAddress differ.
        Address address1 = new Address(getResources().getConfiguration().locale);
        address1.setAddressLine(0, "Av. Paulista, 2300 - Consolação");
        address1.setAddressLine(1, "São Paulo");
        address1.setAddressLine(2, "01310-300");
        address1.setAddressLine(3, "República Federativa do Brasil");
        address1.setFeatureName("2300");
        address1.setAdminArea("São Paulo");
        address1.setSubAdminArea("São Paulo");
        address1.setLocality("São Paulo");
        address1.setThoroughfare("Av. Paulista");
        address1.setPostalCode("01310-300");
        address1.setCountryCode("BR");
        address1.setCountryName("República Federativa do Brasil");
        address1.setLatitude(-23.556878);
        address1.setLongitude(-46.661253);

        this.repository.addFavorite(new FavoriteAddress("Teste 1", address1, null));

        Address address2 = new Address(getResources().getConfiguration().locale);
        address2.setAddressLine(0, "Av. Paulista, 2300 - Consolação");
        address2.setAddressLine(1, "São Paulo");
        address2.setAddressLine(2, "01310-300");
        address2.setAddressLine(3, "República Federativa do Brasil");
        address2.setFeatureName("2300");
        address2.setAdminArea("São Paulo");
        address2.setSubAdminArea("São Paulo");
        address2.setLocality("São Paulo");
        address2.setThoroughfare("Av. Paulista");
        address2.setPostalCode("01310-300");
        address2.setCountryCode("BR");
        address2.setCountryName("República Federativa do Brasil");
        address2.setLatitude(-23.556878);
        address2.setLongitude(-46.661253);

        this.repository.addFavorite(new FavoriteAddress("Teste 2", address2, null));

        // A new repository replaces the one that added the samples; setUpLayout and getData then
        // use this instance.
        this.repository = new FavoriteAddressRepository();
    }

    private void setUpLayout() {

        this.textEmptyList = (TextView) getActivity().findViewById(R.id.text_empty);
        // Texts come from string resources set in code rather than from the layout.
        this.textEmptyList.setText(getResources().getString(R.string.no_favorites));

        this.textDataLoading = (TextView) getActivity().findViewById(R.id.text_loading);
        this.textDataLoading.setText(getResources().getString(R.string.loading_data));

        ((Button) getActivity().findViewById(R.id.button_delete_favorite))
                .setText(getResources().getString(R.string.remove_selected));

        this.listView = (ListView) getActivity().findViewById(R.id.list_favorites);
        // With the empty view set, the ListView itself shows text_empty whenever the adapter has
        // no rows.
        this.listView.setEmptyView(this.textEmptyList);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Guards against a click before list is loaded.
                if (position >= 0 && list != null) {
                    FavoriteAddress item = list.get(position);
                    if (item != null) {
                        // The checkbox is looked up inside the clicked row's view, so only that
                        // row toggles; checking adds the favorite and unchecking removes it.
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_favorite);
                        checkBox.setChecked(!checkBox.isChecked());

                        if (checkBox.isChecked()) {
                            selectedItems.add(item);
                        } else {
                            selectedItems.remove(item);
                        }

                        if (selectedItems.size() > 0) {
                            buttonDelete.setEnabled(true);
                        } else {
                            buttonDelete.setEnabled(false);
                        }
                    }
                }
            }
        });

        // Assigned after the row listener is registered, which works because that listener reads
        // buttonDelete only when a row is clicked.
        this.buttonDelete = (Button) getActivity().findViewById(R.id.button_delete_favorite);
        this.buttonDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.item_remove_confirmation));

                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        // Each selected favorite is removed one by one before getData reloads the
                        // list from the repository.
                        for (FavoriteAddress favorite : selectedItems) {
                            repository.removeFavorite(favorite);
                        }
                        getData();

                        // the removed items are no longer selectable
                        selectedItems = new ArrayList<FavoriteAddress>();

                        if (selectedItems.size() == 0) {
                            buttonDelete.setEnabled(false);
                        }
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    /**
     * Loads directly on the calling thread, so the loading text is shown and hidden within this
     * one call.
     */
    private void getData() {

        this.textDataLoading.setVisibility(View.VISIBLE);

        this.list = this.repository.list();
        final FavoriteAddressAdapter adapter = new FavoriteAddressAdapter(
                getActivity(),
                R.layout.favorite_list_check_row,
                this.list);
        this.listView.setAdapter(adapter);

        this.textDataLoading.setVisibility(View.GONE);

        // Treats a null list like an empty one. Only the hide case is handled, so with items
        // present the button keeps its current visibility.
        if (this.list == null || this.list.isEmpty()) {
            this.buttonDelete.setVisibility(View.GONE);
        }

    }

}
