/*
 * Data-binding adapters for a Spinner: one fills it from a list through an ArrayAdapter, and the
 * other selects a given item. Selection works through whatever adapter is on the spinner, so it
 * has an effect only after the list binding has set one.
 */
package br.com.renrabex.taxifonecliente.util;

import android.databinding.BindingAdapter;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerOptionBinding {

    @BindingAdapter("bind:spinnerOptionList")
    public static void setspinnerOptionList(Spinner spinnerOption, List items) {
        // A null or empty list is swapped for a new ArrayList, so the adapter is never built on
        // null.
        List nonNullItems = items;
        if(LangUtil.isNullOrEmpty(items)){
            nonNullItems = new ArrayList();
        }
        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(spinnerOption.getContext(), android.R.layout.simple_spinner_item, nonNullItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOption.setAdapter(adapter);
    }

    @BindingAdapter("bind:spinnerOption")
    public static void setspinnerOption(Spinner spinnerOption, Object item) {
        // The cast is unchecked; when no adapter is set yet, the call does nothing.
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) spinnerOption.getAdapter();
        if (adapter != null) {
            // A null item selects position 0, but only when the first entry exists and is
            // non-null.
            if (item == null) {
                if (!adapter.isEmpty() && adapter.getItem(0) != null) {
                    spinnerOption.setSelection(0);
                }
            } else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object option = adapter.getItem(i);
                    // Matches by reference (==), not equals, so an equal but distinct object
                    // leaves the selection unchanged.
                    if (option != null && option == item) {
                        spinnerOption.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

}
