/*
 * Opening hours read from JSON: whether the place is open now, a list of open and close periods,
 * and display text for each weekday. All fields are read in only and may stay null when the JSON
 * leaves them out. getOpenPeriod finds the period for a given weekday, and the copy constructor
 * shares the same lists.
 */
package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

public class PlaceOpeningHours {


    /**
     * A boxed Boolean, so null means the JSON did not say, which is different from closed.
     */
    @Expose(serialize = false)
    @SerializedName("open_now")
    private Boolean openNow;

    @Expose(serialize = false)
    @SerializedName("periods")
    private List<OpenPeriod> openPeriods;

    @Expose(serialize = false)
    @SerializedName("weekday_text")
    private List<String> weekdayTexts;


    public PlaceOpeningHours() {
        this(null, null, null);
    }

    public PlaceOpeningHours(PlaceOpeningHours placeOpeningHours) {
        this(placeOpeningHours.isOpenNow(), placeOpeningHours.getOpenPeriods(), placeOpeningHours.getWeekdayTexts());
    }

    public PlaceOpeningHours(Boolean openNow, List<OpenPeriod> openPeriods, List<String> weekdayTexts) {
        this.openNow = openNow;
        this.openPeriods = openPeriods;
        this.weekdayTexts = weekdayTexts;
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value (SUNDAY = 1 to SATURDAY = 7) and returns the first period
     * whose open time falls on that day, so for dayOfWeek 2 a Monday opening matches. Returns null
     * if there are no periods or none match. A period with a null open time throws
     * NullPointerException here.
     */
    public OpenPeriod getOpenPeriod(final int dayOfWeek) {
        if (this.openPeriods != null) {
            for (final OpenPeriod openPeriod : this.openPeriods) {
                openPeriod.getOpen().get(Calendar.DAY_OF_WEEK);
                if (openPeriod.getOpen().get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                    return openPeriod;
                }
            }
        }
        return null;
    }

    public List<OpenPeriod> getOpenPeriods() {
        return openPeriods;
    }

    public List<String> getWeekdayTexts() {
        return weekdayTexts;
    }

    public Boolean isOpenNow() {
        return openNow;
    }


    public static class OpenPeriod {

        @Expose(serialize = false)
        private Calendar open;

        @Expose(serialize = false)
        private Calendar close;

        public OpenPeriod() {
            this(null, null);
        }

        public OpenPeriod(final OpenPeriod openPeriod) {
            this(openPeriod.getOpen(), openPeriod.getClose());
        }

        public OpenPeriod(final Calendar open, final Calendar close) {
            this.open = open;
            this.close = close;
        }


        public Calendar getClose() {
            return close;
        }

        public Calendar getOpen() {
            return open;
        }
    }

}
