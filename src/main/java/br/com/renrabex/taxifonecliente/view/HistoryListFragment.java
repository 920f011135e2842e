/*
 * Requests the user's ride history from the remote service and lists it. Tapping a ride opens
 * AgendaDetailFragment in the same container, and the back button returns here. onActivityCreated
 * sets up the views and starts the request, which getRequest builds from the account stored in
 * preferences. The result handler stores items, builds the adapter, and sets the empty view only
 * at that point. So the empty text cannot appear before a response arrives, and row clicks do
 * nothing until items is filled.
 */
package br.com.renrabex.taxifonecliente.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.AgendaItem;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.view.adapter.AgendaItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends Fragment {

    private ListView listView;
    private TextView textEmptyList;
    private TextView textDataLoading;
    /**
     * Rides from the last successful response, in adapter order; null until then.
     */
    public List<AgendaItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generic_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpLayout();
        getData();
    }

    private void setUpLayout() {

        this.textEmptyList = (TextView) getActivity().findViewById(R.id.text_empty);
        // Empty and loading texts are fixed Portuguese strings here, not resources.
        this.textEmptyList.setText("Sem histórico");

        this.textDataLoading = (TextView) getActivity().findViewById(R.id.text_loading);
        this.textDataLoading.setText("Carregando dados...");

        this.listView = (ListView) getActivity().findViewById(R.id.list);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Requires a loaded response; position indexes both the adapter and items, since
                // the adapter was built from this list.
                if (position >= 0 && items != null && items.size() >= position) {

                    AgendaItem item = items.get(position);
                    AgendaDetailFragment agendaDetail = new AgendaDetailFragment();

                    // The ride code reaches the detail screen through the host activity's intent,
                    // under the key AgendaDetailFragment defines, not through fragment arguments.
                    getActivity().getIntent().putExtra(AgendaDetailFragment.EXTRA_IN_RIDE_CODE, item.getCode());
                    // A history ride offers no cancel, even after the scheduled rides set the flag.
                    getActivity().getIntent().putExtra("cancelAgenda", false);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // replace plus addToBackStack lets the back button bring this list back.
                    transaction.replace(R.id.fragment_container, agendaDetail, "history_list");
                    transaction.addToBackStack("history_list");
                    transaction.commit();
                }
            }
        });

    }

    private void getData() {

        this.textDataLoading.setVisibility(View.VISIBLE);

        // The loading text stays visible until one of the handler's callbacks runs.
        TaxifoneServiceClientFactory.create().history(getRequest(), new OriginalServiceResultHandler() {
            @Override
            public void onSucess(final Object obj) {

                // If the fragment is detached when the result arrives, getActivity is null and no
                // adapter could be built, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }

                textDataLoading.setVisibility(View.GONE);

                TaxiAgendaResponse response = (TaxiAgendaResponse) obj;
                // Kept in the field so the row click listener can resolve positions.
                items = response.getAgendaItems();

                final AgendaItemAdapter adapter = new AgendaItemAdapter(
                        getActivity(),
                        R.layout.agenda_list_row,
                        items);
                listView.setAdapter(adapter);
                // Set only now, so the empty text can show only after a response.
                listView.setEmptyView(textEmptyList);
            }

            @Override
            public void onFailure(final String status) {

                // Here the loading text is hidden before the detach check, unlike the success
                // path.
                textDataLoading.setVisibility(View.GONE);

                if (getActivity() == null) {
                    return;
                }

                // On failure the list stays without an adapter and the user gets a long toast.
                AppUtils.showToastLong(
                        getActivity(),
                        getActivity().getString(R.string.msg_service_unavailable));
            }
        });

    }

    /**
     * Requires an account saved under PREF_ACCOUNT; it copies that account's company id, name, re
     * and mobile into the request, along with the app version.
     */
    private TaxiAgendaRequest getRequest() {
        LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);

        TaxiAgendaRequest history = new TaxiAgendaRequest();
        history.setVersion(Constants.VERSION);
        history.setCompanyId(account.getCompanyid());
        history.setName(account.getName());
        history.setRe(account.getRe());
        history.setMobile(account.getMobile());

        return history;
    }

    private List<AgendaItem> getFakeList() {

        List<AgendaItem> items = new ArrayList<AgendaItem>();

        AgendaItem item1 = new AgendaItem();
        item1.setStatus("ABERTA");
        item1.setCode("12345");
        item1.setAddress("Rua das Amostras, 120");
        item1.setAddressNumber("120");
        item1.setDistrict("Vila Exemplo");
        item1.setCity("São Paulo");
        item1.setState("SP");
        items.add(item1);

        AgendaItem item2 = new AgendaItem();
        item2.setStatus("CANCELADA");
        item2.setCode("12346");
        item2.setAddress("Rua Fictícia, 59");
        item2.setAddressNumber("59");
        item2.setDistrict("Jardim Modelo");
        item2.setCity("Guarulhos");
        item2.setState("SP");
        items.add(item2);

        return items;
    }

}
