// Plain stand-in for the Google Play services class
// com.google.android.gms.location.places.AutocompletePredictionBuffer, written from its callers.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer {

    private final Status status;
    private final List<AutocompletePrediction> predictions;

    public AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = predictions;
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    /**
     * Does nothing here; the SDK's release frees the buffer's data, after which its items may not
     * be used.
     */
    public void release() {
    }
}
