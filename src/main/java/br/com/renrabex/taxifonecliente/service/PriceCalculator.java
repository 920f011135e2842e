/*
 * Computes a taxi fare for two tariff bands, B1 and B2, either from a start price, a per-km price
 * for each band, a distance and a rate factor, or from a price table keyed by whole kilometres,
 * and then optionally derives discounted costs. Callers fill the fields through the setters, call
 * calculate() once, and then read results through getCost or formatResult. Those two pick the band
 * for a given moment through isB1. On weekdays the band depends on the B1 and B2 start times,
 * Saturdays use their own B1 window, and Sundays always fall to B2. Costs live in instance fields,
 * so reading before calculate() yields 0 and null discounts.
 */
package br.com.renrabex.taxifonecliente.service;

import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.model.PriceTableItem;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PriceCalculator {
 	private static final String TAG = PriceCalculator.class.getSimpleName();

 	public double priceStart;

 	private double priceKmB1;

 	private double priceKmB2;

 	private double distanceInKm;

 	private double rateFactor;

 	private boolean hasDiscount;

 	private String discountValueString;

 	private Date b1StartTime;

 	private Date b2StartTime;

 	private Date b1StartTimeSaturday;

 	private Date b1EndTimeSaturday;

 	protected Double costMin;

 	private double costB1;

 	private double costB2;

 	private Double costB1WithDiscount = null;

 	private Double costB2WithDiscount = null;

	private List<PriceTableItem> priceTableItems;

	/**
	 * Table pricing is used only with a non-empty table and at most 100 km, so priceTableItems
	 * must be set first. The discount runs only when the flag is set and the string parses to a
	 * positive number: "10%" gives 10 and is applied, while "abc" gives 0 and is skipped.
	 */
	public void calculate() {
		if (priceTableItems.size() > 0 && distanceInKm <= 100 ) {
			calculatePriceWithPriceTable();
		} else {
			calculatePriceNormal();
		}
		if (hasDiscount && !StringUtils.isNullOrEmpty(discountValueString) && parseDiscountValue(discountValueString) > 0) {
			applyDiscount();
		}
	}

	/**
	 * Both bands share the start price and differ only in the per-km rate. Example: start 5, 10
	 * km, B1 at 2.0/km and factor 1.1 give (5 + 20) × 1.1 = 27.5.
	 */
	private void calculatePriceNormal() {
		costB1 = priceStart + (distanceInKm * priceKmB1);
		costB1 = applyRateFactor(costB1, rateFactor);
		costB2 = priceStart + (distanceInKm * priceKmB2);
		costB2 = applyRateFactor(costB2, rateFactor);
	}

	private void calculatePriceWithPriceTable() {
		// Rounds to the nearest whole km, so 7.4 matches the entry for 7 and 7.5 matches the entry
		// for 8.
		long roundDistance = Math.round(distanceInKm);
		PriceTableItem item = null;
		// The first entry with a matching km wins, and later duplicates are ignored.
		for (PriceTableItem i : priceTableItems) {
			if (i.km == roundDistance) {
				item = i;
				break;
			}
			}
		// A missing km falls back to per-km pricing, while table values are used as they are,
		// without the rate factor.
		if (item == null) {
			calculatePriceNormal();
		} else {
			costB1 = item.b1;
			costB2 = item.b2;
		}
	}

	/**
	 * "10%" gives a factor of 0.9, so 50 becomes 45. With "R$5" a cost of 8 drops to 3, which is
	 * not above 5, so it becomes 0 and is then raised to priceStart below.
	 */
	private void applyDiscount() {
		try {
			if (discountValueString.contains("%")) {
				double percent = Double.parseDouble(discountValueString.replace("%", ""));
				double factor = 1 - (percent / 100);
				costB1WithDiscount = costB1 * factor;
				costB2WithDiscount = costB2 * factor;
			} else if (discountValueString.contains("R$")) {
				double valueToSubtract = Double.parseDouble(discountValueString.replace("R$", ""));
				costB1WithDiscount = costB1 - valueToSubtract > 5 ? costB1 - valueToSubtract : 0d;
				costB2WithDiscount = costB2 - valueToSubtract > 5 ? costB2 - valueToSubtract : 0d;
			}
		}catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}

		// If the string has neither "%" nor "R$", both stay null and no discount is shown;
		// otherwise each is floored at priceStart.
		if (costB1WithDiscount != null && costB2WithDiscount != null) {
			costB1WithDiscount = costB1WithDiscount < priceStart ? priceStart : costB1WithDiscount;
			costB2WithDiscount = costB2WithDiscount < priceStart ? priceStart : costB2WithDiscount;
		}

	}

	/**
	 * costMin is not applied here, unlike getCost. Both lines are shown only when a discounted
	 * cost exists for the chosen band.
	 */
	public String formatResult(Date date) throws Exception {
		Double costResult = null;
		Double discountResult = null;
		StringBuilder sb = new StringBuilder();
		if(isB1(date)){
			costResult = costB1;
			discountResult = costB1WithDiscount;
		}else{
			costResult = costB2;
			discountResult = costB2WithDiscount;
		}
		if(hasDiscount && discountResult != null){
			sb.append("Sem desconto: ").append(formatCurrency(costResult)).append("\n");
			sb.append("Com desconto: ").append(formatCurrency(discountResult));
		}else {
			sb.append("Valor: ").append(formatCurrency(costResult));
		}
		return sb.toString();
	}

	/**
	 * The discounted cost is used only when requested and computed. The result is raised to
	 * costMin when that is set: a cost of 12 with a minimum of 15 returns 15.
	 */
	public Double getCost(final Date date, final boolean withDiscount) throws Exception {
		double costResult = 0;
		if (isB1(date)) {
			costResult = withDiscount && costB1WithDiscount != null ? costB1WithDiscount : costB1;
			
		} else {
			costResult = withDiscount && costB2WithDiscount != null ? costB2WithDiscount : costB2;
		}
		if (costMin == null) {
			return costResult;
		}
		return costResult > costMin ? costResult : costMin;
	}

	private String formatCurrency(double value) {
		// The Brazilian locale gives a comma decimal separator, so 27.5 becomes "R$27,50".
		return String.format(new Locale("pt", "BR"), "R$%.2f", value);
	}

	private double applyRateFactor(double cost, double rateFactor) {
		return cost * rateFactor;
	}

	private double roundUp(double value, double roundToNearest) {
		return (roundToNearest) * Math.ceil(value / (roundToNearest));
	}

	private double roundUp(double value) {
		return Math.ceil(value);
	}

	/**
	 * Strips both markers so "10%" and "R$5" parse as numbers. Null, empty or unparsable input
	 * yields 0, which makes calculate skip the discount.
	 */
	private double parseDiscountValue(String discountValueString) {
		try {
			if (StringUtils.isNullOrEmpty(discountValueString)) {
				discountValueString = "0";
			}
			return Double.parseDouble(discountValueString.replace("%", "").replace("R$", ""));
		} catch (Exception e) {
			return 0d;
		}
	}

	/**
	 * Takes the day from dateToSet and the hour and minute from hourDate, with seconds zeroed, so
	 * the Saturday bounds fall on the trip's own day.
	 */
	private Date createDateCopyingHourAndMinute(Date hourDate, Date dateToSet) {
		Calendar calHour = Calendar.getInstance();
		calHour.setTime(hourDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateToSet);
		cal.set(Calendar.HOUR_OF_DAY, calHour.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, calHour.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private boolean isDateHourAndMinuteEqualTo(Date dateToTest, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateToTest);
		return cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) == minute;
	}

	private boolean isB1(final Date date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			return false;
		}else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			Date b1SaturdayStartTime = createDateCopyingHourAndMinute(b1StartTimeSaturday, date);
			Date b1SaturdayEndTime = createDateCopyingHourAndMinute(b1EndTimeSaturday, date);
			// With both bounds at 00:00, which is the setters' default, Saturdays have no B1
			// window.
			if (isDateHourAndMinuteEqualTo(b1SaturdayStartTime, 0, 0) && isDateHourAndMinuteEqualTo(b1SaturdayEndTime, 0, 0)) {
				return false;
			}
			// Both ends are inclusive, so a trip at exactly the end minute, with zero seconds, is
			// still B1.
			if (date.getTime() < b1SaturdayStartTime.getTime() || date.getTime() > b1SaturdayEndTime.getTime()) {
				return false;
			}
			return true;
		}
		Date minDate;
		Date maxDate;
		Calendar calB1 = Calendar.getInstance();
		calB1.setTime(b1StartTime);
		Calendar calB2 = Calendar.getInstance();
		calB2.setTime(b2StartTime);
		// When both times come from the string setters, they share one parsed day, so this
		// compares times of day.
		if (b1StartTime.before(b2StartTime)) {// se B1 e antes do B2
			// min date
			c.setTime(date);
			c.set(Calendar.HOUR_OF_DAY, calB1.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, calB1.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			minDate = c.getTime();
			// max date
			c.setTime(date);
			c.set(Calendar.HOUR_OF_DAY, calB2.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, calB2.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Subtracting 1 ms makes the B2 start exclusive: with 6:00 and 20:00 the window runs
			// from 06:00:00.000 to 19:59:59.999.
			c.add(Calendar.MILLISECOND, -1);
			maxDate = c.getTime();
		} else { // se B1 depois do B2
			// min date
			c.setTime(date);
			c.set(Calendar.HOUR_OF_DAY, calB1.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, calB1.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Before today's B1 start, the trip falls in the window that began the evening before.
			if (date.before(c.getTime())) {
				c.add(Calendar.DATE, -1);
			}
			minDate = c.getTime();
			// max date
			c.setTime(minDate);
			c.add(Calendar.DATE, 1);
			c.set(Calendar.HOUR_OF_DAY, calB2.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, calB2.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.MILLISECOND, -1);
			maxDate = c.getTime();
		}
		if (date.getTime() < minDate.getTime() || date.getTime() > maxDate.getTime()) {
			return false;
		}
		return true;
	}

	/**
	 * A null string falls back to the default. An unparsable string throws ParseException and
	 * leaves the field unchanged.
	 */
	private Date parseTimeString(String timeString, String defaultValue) throws ParseException {
		String timeStringToParse = timeString != null ? timeString : defaultValue;
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.parse(timeStringToParse);
	}

	public void setB1StartTime(final String b1StartTime) throws ParseException {
		this.b1StartTime = parseTimeString(b1StartTime, "6:00");
	}

	public void setB2StartTime(final String b2StartTime) throws ParseException {
		this.b2StartTime = parseTimeString(b2StartTime, "20:00");
	}


	/**
	 * Both Saturday bounds default to 0:00, so Saturdays get no B1 window unless they are
	 * configured.
	 */
	public void setB1StartTimeSaturday(final String b1StartTimeSaturday) throws ParseException {
		this.b1StartTimeSaturday = parseTimeString(b1StartTimeSaturday, "0:00");
	}

	public void setB1EndTimeSaturday(final String b1EndTimeSaturday) throws ParseException {
		this.b1EndTimeSaturday = parseTimeString(b1EndTimeSaturday, "0:00");
	}

	/**
	 * Only the language is compared, so any Portuguese locale turns "2.5%" into "2,5%".
	 */
	public String formatDiscountValue(Locale locale) {
		if (StringUtils.isNullOrEmpty(discountValueString)) {
			return "";
		}

		String language = new Locale("pt").getLanguage();
		if (locale.getLanguage().equals(language)) {
			return discountValueString.replace(".", ",");
		}

		return discountValueString;
	}

	public void setPriceStart(double priceStart) {
		this.priceStart = priceStart;
	}

	public void setPriceKmB1(double priceKmB1) {
		this.priceKmB1 = priceKmB1;
	}

	public void setPriceKmB2(double priceKmB2) {
		this.priceKmB2 = priceKmB2;
	}

	public void setDistanceInKm(double distanceInKm) {
		this.distanceInKm = distanceInKm;
	}

	public void setRateFactor(double rateFactor) {
		this.rateFactor = rateFactor;
	}

	public boolean isHasDiscount() {
		return hasDiscount;
	}

	public void setHasDiscount(boolean hasDiscount) {
		this.hasDiscount = hasDiscount;
	}

	public void setDiscountValueString(String discountValueString) {
		this.discountValueString = discountValueString;
	}

	public void setB1StartTime(Date b1StartTime) {
		this.b1StartTime = b1StartTime;
	}

	public void setB2StartTime(Date b2StartTime) {
		this.b2StartTime = b2StartTime;
	}

	public void setB1StartTimeSaturday(Date b1StartTimeSaturday) {
		this.b1StartTimeSaturday = b1StartTimeSaturday;
	}

	public void setB1EndTimeSaturday(Date b1EndTimeSaturday) {
		this.b1EndTimeSaturday = b1EndTimeSaturday;
	}

	public void setCostMin(Double costMin) {
		this.costMin = costMin;
	}

	public void setPriceTable(List<PriceTableItem> priceTableItems) {
		this.priceTableItems = priceTableItems;
	}
}
