package br.com.renrabex.taxifonecliente.service;

import java.util.Date;

/**
 * Returns given costs: costMin, or the range costMin (as discounted) to costMax (as full cost).
 */
public class DummyPriceCalculator extends PriceCalculator {

    private Double costMax;

    @Override
    public Double getCost(final Date date, final boolean withDiscount) {
        if (withDiscount || costMax == null) {
            return costMin;
        }
        return costMax;
    }

    @Override
    public boolean isHasDiscount() {
        return costMax != null;
    }

    public void setCostMax(Double costMax) {
        this.costMax = costMax;
    }
}
