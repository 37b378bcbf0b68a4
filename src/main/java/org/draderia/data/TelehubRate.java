/*
 * Holds the values of one rate lookup: fields that match the display-rate request parameters, plus
 * the returned rate and a display string. It only stores values and never validates, formats or
 * sends anything. The constructor starts every string as empty and the rate at zero, so a new
 * instance returns no null until a setter is passed one.
 */
package org.draderia.data;

public class TelehubRate {

    private String appID;
    private String accessNumber;
    private String aniNumber;
    private String country;
    private String showLanuage;
    private String calledNumber;
    /**
     * Stored as a plain double; this class applies no currency, unit or rounding.
     */
    private double rate;
    private String display;

    /**
     * Empty strings rather than nulls let callers read or concatenate the fields before any setter
     * has run.
     */
    public TelehubRate() {
        this.appID = "";
        this.accessNumber = "";
        this.aniNumber = "";
        this.country = "";
        this.showLanuage = "";
        this.calledNumber = "";
        this.rate = 0.0;
        this.display = "";
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAccessNumber() {
        return accessNumber;
    }

    public void setAccessNumber(String accessNumber) {
        this.accessNumber = accessNumber;
    }

    public String getAniNumber() {
        return aniNumber;
    }

    public void setAniNumber(String aniNumber) {
        this.aniNumber = aniNumber;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The getter and setter keep the field's spelling, so callers must use these exact names.
     */
    public String getShowLanuage() {
        return showLanuage;
    }

    public void setShowLanuage(String showLanuage) {
        this.showLanuage = showLanuage;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
