/*
 * Checks PriceCalculator's fares as the calculator helper builds them: a start price of 4.5,
 * per-km prices of 2.75 and 3.75 for bands 1 and 2, band start times, a 1.1 rate factor, and an
 * optional price table, discount and minimum cost. Each test varies distance, table, discount or
 * band hours, then reads getCost or formatResult at fixed weekday and Sunday times.
 */
package br.com.renrabex.taxifonecliente.service;

import static org.junit.Assert.assertEquals;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The ride price as CalculateRideCostAsyncTask sets the calculator up from the config. */
public class PriceCalculatorTest {

    private static final Date WEDNESDAY_10H = at(2026, Calendar.DECEMBER, 16, 10, 0);
    private static final Date WEDNESDAY_21H = at(2026, Calendar.DECEMBER, 16, 21, 0);
    private static final Date WEDNESDAY_2H = at(2026, Calendar.DECEMBER, 16, 2, 0);
    private static final Date SUNDAY_10H = at(2026, Calendar.DECEMBER, 20, 10, 0);

    /**
     * Calendar.clear zeroes seconds and milliseconds, so each date is exact in the default time
     * zone.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }

    /**
     * calculate runs last, after every input is set; a null priceTable string is passed to the
     * config unchanged.
     */
    private PriceCalculator calculator(double km, String priceTable, boolean hasDiscount, String discount, Double costMin)
            throws Exception {
        ConfigResponse config = new ConfigResponse();
        config.setPriceTable(priceTable);
        PriceCalculator calculator = new PriceCalculator();
        calculator.setDistanceInKm(km);
        calculator.setPriceStart(4.5);
        calculator.setPriceKmB1(2.75);
        calculator.setPriceKmB2(3.75);
        calculator.setB1StartTime("6:00");
        calculator.setB2StartTime("20:00");
        // The Saturday band-1 times are left null.
        calculator.setB1StartTimeSaturday((String) null);
        calculator.setB1EndTimeSaturday((String) null);
        calculator.setRateFactor(1.1);
        calculator.setPriceTable(config.getPriceTableItems());
        calculator.setHasDiscount(hasDiscount);
        calculator.setDiscountValueString(discount);
        calculator.setCostMin(costMin);
        calculator.calculate();
        return calculator;
    }

    @Test
    public void perKmFareByBandWithRateFactor() throws Exception {
        PriceCalculator calculator = calculator(10, null, false, null, null);
        // 10 km at band 1: (4.5 + 10 × 2.75) × 1.1 = 35.2; at 21:00 band 2 gives (4.5 + 37.5) ×
        // 1.1 = 46.2; Sunday at 10:00 is also priced at band 2.
        assertEquals((4.5 + 27.5) * 1.1, calculator.getCost(WEDNESDAY_10H, false), 1e-9);
        assertEquals((4.5 + 37.5) * 1.1, calculator.getCost(WEDNESDAY_21H, false), 1e-9);
        assertEquals((4.5 + 37.5) * 1.1, calculator.getCost(SUNDAY_10H, false), 1e-9);
        // Formatted with a comma decimal and two places: 35.2 becomes "Valor: R$35,20".
        assertEquals("Valor: R$35,20", calculator.formatResult(WEDNESDAY_10H));
    }

    @Test
    public void anOvernightBand1StartedTheEveningBeforeHoldsAfterMidnight() throws Exception {
        PriceCalculator calculator = calculator(10, null, false, null, null);
        // The bands are changed after calculate, and getCost follows the new hours, so the band is
        // picked for each date when getCost runs.
        calculator.setB1StartTime("20:00");
        calculator.setB2StartTime("6:00");
        // Band 1 from 20:00 to 6:00 the next morning: 02:00 and 21:00 are band 1 and 10:00 is band
        // 2.
        assertEquals((4.5 + 27.5) * 1.1, calculator.getCost(WEDNESDAY_2H, false), 1e-9);
        assertEquals((4.5 + 37.5) * 1.1, calculator.getCost(WEDNESDAY_10H, false), 1e-9);
        assertEquals((4.5 + 27.5) * 1.1, calculator.getCost(WEDNESDAY_21H, false), 1e-9);
    }

    @Test
    public void priceTableRowAtTheRoundedDistanceElseTheFormula() throws Exception {
        String table = "[{\"km\":10,\"b1\":30.0,\"b2\":40.0}]";
        // 9.6 and 10.4 both round to the 10 km row, whose b1 or b2 value is used as is, with no
        // rate factor; 11 km has no row, so the formula gives (4.5 + 30.25) × 1.1 = 38.225.
        assertEquals(30.0, calculator(9.6, table, false, null, null).getCost(WEDNESDAY_10H, false), 1e-9);
        assertEquals(40.0, calculator(10.4, table, false, null, null).getCost(SUNDAY_10H, false), 1e-9);
        assertEquals((4.5 + 11 * 2.75) * 1.1, calculator(11, table, false, null, null).getCost(WEDNESDAY_10H, false), 1e-9);
    }

    @Test
    public void discountByPercentOrAmountNeverBelowTheStartPrice() throws Exception {
        PriceCalculator percent = calculator(10, null, true, "10%", null);
        // 10% off 35.2 gives 31.68, but only when getCost is asked for the discounted price.
        assertEquals(35.2 * 0.9, percent.getCost(WEDNESDAY_10H, true), 1e-9);
        assertEquals(35.2, percent.getCost(WEDNESDAY_10H, false), 1e-9);
        assertEquals("Sem desconto: R$35,20\nCom desconto: R$31,68", percent.formatResult(WEDNESDAY_10H));

        // A fixed "R$10" takes 35.2 down to 25.2; 1 km costs (4.5 + 2.75) × 1.1 = 7.975, and less
        // 5 that would be 2.975, so it is held at the 4.5 start price; "abc" applies no discount.
        assertEquals(35.2 - 10, calculator(10, null, true, "R$10", null).getCost(WEDNESDAY_10H, true), 1e-9);
        assertEquals(4.5, calculator(1, null, true, "R$5", null).getCost(WEDNESDAY_10H, true), 1e-9);
        assertEquals(35.2, calculator(10, null, true, "abc", null).getCost(WEDNESDAY_10H, true), 1e-9);
    }

    @Test
    public void minimumCost() throws Exception {
        // 1 km costs 7.975, which is raised to the 10.0 minimum, while 35.2 at 10 km is already
        // above it.
        assertEquals(10.0, calculator(1, null, false, null, 10.0).getCost(WEDNESDAY_10H, false), 1e-9);
        assertEquals(35.2, calculator(10, null, false, null, 10.0).getCost(WEDNESDAY_10H, false), 1e-9);
    }
}
