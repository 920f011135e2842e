/*
 * Shows the stored credit cards as a checkable list, lets the user delete the checked ones after a
 * yes/no dialog, and offers a button to add a card. onActivityCreated creates the selection list
 * and the repository and wires the views. onResume then calls getData, which rebuilds the list
 * from the repository each time the fragment comes back. Row clicks toggle that row's checkbox and
 * mirror it into selectedItems, and the delete button is enabled only while that list is
 * non-empty. getData also picks the visible button: add when there are no cards, delete otherwise.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.CreditCardListActivity;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.view.adapter.CreditCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreditCardListFragment extends Fragment {

    private ListView listView;
    /**
     * Cards currently shown, in adapter order; click positions index into it, so it is replaced
     * together with the adapter.
     */
    private List<CreditCardValues> list;
    /**
     * Cards whose row checkbox is checked; a confirmed delete removes exactly these from the
     * repository.
     */
    private List<CreditCardValues> selectedItems;
    private Button addButton;
    private Button deleteButton;
    private CreditCardRepository repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.credit_card_list, container, false);
    }

    /**
     * Views are looked up on the activity, not the inflated view, so setup waits until the
     * activity exists; the list itself is loaded by onResume, which follows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.selectedItems = new ArrayList<CreditCardValues>();
        this.repository = new CreditCardRepository();

        setUpLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        getData();
    }

    private void setUpLayout() {
        this.addButton = (Button) getActivity().findViewById(R.id.addButton);
        this.deleteButton = (Button) getActivity().findViewById(R.id.deleteButton);
        // Nothing is checked yet, so delete starts disabled.
        this.deleteButton.setEnabled(false);

        this.listView = (ListView) getActivity().findViewById(R.id.list_favorites);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Guards against a click before getData has filled list.
                if (position >= 0 && list != null) {
                    CreditCardValues item = list.get(position);
                    if (item != null) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        // The click itself flips the checkbox, and its new state decides the
                        // selection: clicking an unchecked row checks it and adds the card, and
                        // clicking it again unchecks it and removes the card.
                        checkBox.setChecked(!checkBox.isChecked());

                        if (checkBox.isChecked()) {
                            selectedItems.add(item);
                        } else {
                            // List.remove(Object) drops one entry matching by equals.
                            selectedItems.remove(item);
                        }

                        if (selectedItems.size() > 0) {
                            deleteButton.setEnabled(true);
                        } else {
                            deleteButton.setEnabled(false);
                        }
                    }
                }
            }
        });

        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Any return to this fragment runs onResume and reloads the list.
                CreditCardListActivity.addCreditCard(getActivity());
            }
        });

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.item_remove_confirmation));

                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        // Each checked card is removed one at a time, and getData then reloads
                        // from the repository so the rows reflect the deletions.
                        for (CreditCardValues creditCard : selectedItems) {
                            repository.remove(creditCard);
                        }
                        getData();

                        selectedItems = new ArrayList<CreditCardValues>();
                        deleteButton.setEnabled(false);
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
     * Builds a new adapter instead of updating the old one, which also clears every row checkbox.
     */
    private void getData() {
        this.list = this.repository.list();
        final CreditCardAdapter adapter = new CreditCardAdapter(
                getActivity(),
                R.layout.credit_card_list_check_row,
                this.list);
        this.listView.setAdapter(adapter);
        // The rows were rebuilt unchecked, so the selection starts over.
        this.selectedItems = new ArrayList<CreditCardValues>();

        // An empty list shows only the add button; a non-empty one shows only delete.
        if (this.list.isEmpty()) {
            this.addButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.GONE);

        } else {
            this.addButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.VISIBLE);
            // Disabled again because the rebuilt rows are all unchecked.
            this.deleteButton.setEnabled(false);
        }
    }

}
