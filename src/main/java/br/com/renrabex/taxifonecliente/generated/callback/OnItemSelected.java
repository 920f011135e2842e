/*
 * Forwards each item selection from a data-bound adapter view to one shared Listener, adding the
 * source id fixed at construction so that a single listener can route callbacks from several bound
 * views.
 */
package br.com.renrabex.taxifonecliente.generated.callback;

public final class OnItemSelected implements android.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected {
    final Listener mListener;
    final int mSourceId;
    public OnItemSelected(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    // callbacks
    @Override
    public void onItemSelected(android.widget.AdapterView object, android.view.View view, int returnValue, long returnValue_) {
        mListener._internalCallbackOnItemSelected(mSourceId , object, view, returnValue, returnValue_);
    }
    public interface Listener {
        public void _internalCallbackOnItemSelected(int sourceId , android.widget.AdapterView object, android.view.View view, int returnValue, long returnValue_);
    }
}
