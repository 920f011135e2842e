package br.com.renrabex.taxifonecliente.util;

import android.animation.TypeEvaluator;

/**
 * Interpolates each element of two equal-length arrays linearly, e.g. a [lat, lng] position.
 */
public class DoubleArrayEvaluator implements TypeEvaluator<double[]> {

    @Override
    public double[] evaluate(float fraction, double[] startValue, double[] endValue) {
        double[] value = new double[startValue.length];
        for (int i = 0; i < value.length; i++) {
            value[i] = startValue[i] + fraction * (endValue[i] - startValue[i]);
        }
        return value;
    }
}
