/*
 * Links layout resources to their generated data-binding classes for the one layout bound here,
 * new_call_taxi_company_activity. collectDependencies hands the base adapters mapper to the
 * framework as a further mapper. getDataBinder turns a layout id into an internal constant, then
 * checks the root view's tag before creating the binding. getLayoutId and convertBrIdToString are
 * reverse lookups in the two nested tables.
 */
package br.com.renrabex.taxifonecliente;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import br.com.renrabex.taxifonecliente.databinding.NewCallTaxiCompanyActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means "not handled here".
   */
  private static final int LAYOUT_NEWCALLTAXICOMPANYACTIVITY = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.renrabex.taxifonecliente.R.layout.new_call_taxi_company_activity, LAYOUT_NEWCALLTAXICOMPANYACTIVITY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_NEWCALLTAXICOMPANYACTIVITY: {
          // The tag must match exactly, including the trailing "_0". A tagged view with any other
          // tag throws instead of returning null.
          if ("layout/new_call_taxi_company_activity_0".equals(tag)) {
            return new NewCallTaxiCompanyActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_call_taxi_company_activity is invalid. Received: " + tag);
        }
      }
    }
    // Returned for any layout id not in the lookup table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has multiple root views, so after the tag check this method always returns
    // null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id that is not in the table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Index 0 is the catch-all binding name. The other entries name the variables used by the
      // bound layout.
      sKeys.put(0, "_all");
      sKeys.put(1, "companySpinnerAdapter");
      sKeys.put(2, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/new_call_taxi_company_activity_0", br.com.renrabex.taxifonecliente.R.layout.new_call_taxi_company_activity);
    }
  }
}
