/*
 * Lists the user's scheduled ride requests and opens the details of the one tapped. After the
 * activity exists, setUpLayout sets the action bar, finds the list and status views in the
 * activity's layout and attaches the click handler. getData then asks the service for the agenda,
 * using a request built from the saved account. The returned items feed both the adapter and the
 * click handler, so a tap reads the same list that is shown. A tap stores the ride code on the
 * host activity's intent and swaps in AgendaDetailFragment on the back stack.
 */
package br.com.renrabex.taxifonecliente.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.HomeActivity;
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

public class AgendaListFragment extends Fragment {

    private ListView listView;
    private TextView textEmptyList;
    private TextView textDataLoading;
    private TextView textCancel;
    private LinearLayout layout_line;
    /**
     * Set when the agenda arrives; while it is null, taps do nothing.
     */
    private List<AgendaItem> items;
    /**
     * From the intent extra "cancelAgenda"; together with a non-empty list it shows the cancel
     * hint and the divider line.
     */
    private boolean flgCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agenda_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpLayout();

        getData();
    }

    private void setUpLayout() {

        // The host must be a HomeActivity, or this cast throws ClassCastException.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setActionBarTitle(getResources().getString(R.string.scheduled_requests));
        activity.setActionBarLeftButtonToGoBack();

        flgCancel = getActivity().getIntent().getBooleanExtra("cancelAgenda", false);

        // These views are looked up through the activity rather than through this fragment's view.
        textCancel = (TextView) getActivity().findViewById(R.id.text_cancel);
        layout_line = (LinearLayout) getActivity().findViewById(R.id.layout_line);

        textEmptyList = (TextView) getActivity().findViewById(R.id.text_empty);
        textEmptyList.setText(getResources().getString(R.string.request_no_one_open));

        textDataLoading = (TextView) getActivity().findViewById(R.id.text_loading);
        textDataLoading.setText(getResources().getString(R.string.loading_data));

        listView = (ListView) getActivity().findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position >= 0 && items != null && items.size() >= position) {
                    AgendaItem item = items.get(position);

                    AgendaDetailFragment fragment = new AgendaDetailFragment();
                    // The chosen ride's code is passed through the host activity's intent, not
                    // through fragment arguments.
                    getActivity().getIntent().putExtra(AgendaDetailFragment.EXTRA_IN_RIDE_CODE, item.getCode());
                    // The back button returns to this list, and a successful cancel in the detail
                    // screen calls onBackPressed to come back here the same way.
                    FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
                    tr.replace(R.id.fragment_container, fragment, "agenda_list");
                    tr.addToBackStack("agenda_list");
                    tr.commit();
                }
            }
        });
    }

    private void getData() {

        // The loading text stays visible until either callback hides it.
        textDataLoading.setVisibility(View.VISIBLE);

        TaxifoneServiceClientFactory.create().agenda(getRequest(), new OriginalServiceResultHandler() {

            @Override
            public void onSucess(Object result) {
                // getActivity() is null once detached, so nothing is shown then.
                if (getActivity() == null) {
                    return;
                }

                textDataLoading.setVisibility(View.GONE);

                TaxiAgendaResponse agenda = (TaxiAgendaResponse) result;

                // items may be null; the check below treats null like an empty list.
                items = agenda.getAgendaItems();

                // The hint and the line show only when cancelling is allowed and at least one item
                // exists; with 3 items and flgCancel false, both are hidden.
                if (items != null && items.size() > 0 && flgCancel) {
                    textCancel.setVisibility(View.VISIBLE);
                    layout_line.setVisibility(View.VISIBLE);
                } else {
                    textCancel.setVisibility(View.GONE);
                    layout_line.setVisibility(View.GONE);
                }

                AgendaItemAdapter adapter = new AgendaItemAdapter(getActivity(), R.layout.agenda_list_row, items);
                listView.setAdapter(adapter);

                // Once it is set, textEmptyList appears in place of the list whenever the adapter
                // has no rows.
                listView.setEmptyView(textEmptyList);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Both status texts are hidden even when detached; only the toast needs an
                // attached activity.
                textCancel.setVisibility(View.GONE);
                textDataLoading.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                AppUtils.showToastLong(getActivity(), getActivity().getString(R.string.msg_service_unavailable));
            }
        });
    }

    private TaxiAgendaRequest getRequest() {

        // Needs an account saved under PREF_ACCOUNT. Its company id, name, re and mobile are
        // copied into the request together with the app version.
        LoginRequest item = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);

        TaxiAgendaRequest request = new TaxiAgendaRequest();
        request.setVersion(Constants.VERSION);
        request.setCompanyId(item.getCompanyid());
        request.setName(item.getName());
        request.setRe(item.getRe());
        request.setMobile(item.getMobile());

        return request;
    }

    private List<AgendaItem> getFakeList() {
        List<AgendaItem> items = new ArrayList<AgendaItem>();

        AgendaItem item1 = new AgendaItem();
        item1.setStatus("ABERTA");
        item1.setCode("12345");
        item1.setAddress("Rua das Acacias, 100");
        item1.setAddressNumber("100");
        item1.setDistrict("Vila Exemplo");
        item1.setCity("São Paulo");
        item1.setState("SP");
        items.add(item1);

        AgendaItem item2 = new AgendaItem();
        item2.setStatus("CANCELADA");
        item2.setCode("12346");
        item2.setAddress("Rua dos Ipes, 200");
        item2.setAddressNumber("200");
        item2.setDistrict("Jardim Modelo");
        item2.setCity("Guarulhos");
        item2.setState("SP");
        items.add(item2);

        return items;
    }
}
