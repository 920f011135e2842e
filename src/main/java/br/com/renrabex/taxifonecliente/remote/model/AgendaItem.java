package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Corrida da agenda ou do histórico; também é a resposta do status de uma corrida.
 */
@Root(strict = false)
public class AgendaItem implements Serializable {

    /**
     * Twelve digits with no separators: four for the year, then two each for month, day, hour and
     * minute. DISPLAY_DATE_FORMAT writes the same moment with slashes and a colon.
     */
    private static final String SERVER_DATE_FORMAT = "yyyyMMddHHmm";
    private static final String DISPLAY_DATE_FORMAT = "dd/MM/yyyy HH:mm";

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "code", required = false)
    private String code;

    @Element(name = "taxi_id", required = false)
    private String taxiId;

    @Element(name = "date", required = false)
    private String date;

    @Element(name = "date_scheduled", required = false)
    private String dateScheduled;

    @Element(name = "address", required = false)
    private String address;

    @Element(name = "number", required = false)
    private String addressNumber;

    @Element(name = "district", required = false)
    private String district;

    @Element(name = "city", required = false)
    private String city;

    @Element(name = "state", required = false)
    private String state;

    @Element(name = "destination", required = false)
    private String destination;

    @Element(name = "price", required = false)
    private String price;

    @Element(name = "discount", required = false)
    private String discount;

    public AgendaItem() {
    }

    public String getDateFormated() {
        return format(date);
    }

    /**
     * Returns null for a missing, empty or unreadable date_scheduled, so callers must check the
     * result before using it.
     */
    public Date getScheduleDate() {
        return parse(dateScheduled);
    }

    public String getScheduleDateFormated() {
        return format(dateScheduled);
    }

    public Double getPrice() {
        return toDouble(price);
    }

    public Double getDiscount() {
        return toDouble(discount);
    }

    /**
     * A null price gives null. A missing or unparsable discount leaves the price unchanged.
     * Otherwise price 20.0 with discount 5.0 gives 15.0.
     */
    public Double getFinalPrice() {
        Double priceValue = getPrice();
        Double discountValue = getDiscount();
        if (priceValue == null || discountValue == null) {
            return priceValue;
        }
        return priceValue - discountValue;
    }

    private static Date parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe. Locale.US fixes how digits are read, and the device's default time zone
            // applies.
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String value) {
        Date parsed = parse(value);
        if (parsed == null) {
            // When parsing fails the raw text is returned, so null stays null and text in another
            // format is shown as received.
            return value;
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US).format(parsed);
    }

    private static Double toDouble(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Drops every character except digits, comma, period and minus, then turns commas into
            // periods: "R$ 12,50" becomes "12.50", which is 12.5. Text with both separators, such
            // as "1.234,56", becomes "1.234.56" and returns null. Text that is empty after
            // cleaning also returns null.
            return Double.valueOf(value.replaceAll("[^0-9,.-]", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTaxiId() {
        return taxiId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDestination() {
        return destination;
    }
}
