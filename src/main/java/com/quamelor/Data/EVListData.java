/*
 * Holds one listing as ten String properties, shaped like the branch listing but with
 * EVCHARGINGTYPE in place of FEATURE, each exposed by a plain getter and setter.
 */
package com.quamelor.Data;

public class EVListData {

    /**
     * No field has a default, so each getter returns null until the matching setter is called, and
     * setters store null or empty text unchanged.
     */
    private String ADDRESS;
    private String CATEGORY;
    private String EVCHARGINGTYPE;
    private String FAX;
    /**
     * LAT and LONG are stored as raw strings; any numeric use needs parsing by the caller, which
     * must cope with null or text that is not a number.
     */
    private String LAT;
    private String LONG;
    private String NAME;
    private String PHONE;
    private String SEARCH;
    private String STATE;

    public String getADDRESS() {
        return ADDRESS;
    }

    public String getCATEGORY() {
        return CATEGORY;
    }

    public String getEVCHARGINGTYPE() {
        return EVCHARGINGTYPE;
    }

    public String getFAX() {
        return FAX;
    }

    public String getLAT() {
        return LAT;
    }

    public String getLONG() {
        return LONG;
    }

    public String getNAME() {
        return NAME;
    }

    public String getPHONE() {
        return PHONE;
    }

    public String getSEARCH() {
        return SEARCH;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public void setCATEGORY(String CATEGORY) {
        this.CATEGORY = CATEGORY;
    }

    public void setEVCHARGINGTYPE(String EVCHARGINGTYPE) {
        this.EVCHARGINGTYPE = EVCHARGINGTYPE;
    }

    public void setFAX(String FAX) {
        this.FAX = FAX;
    }

    public void setLAT(String LAT) {
        this.LAT = LAT;
    }

    public void setLONG(String LONG) {
        this.LONG = LONG;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public void setSEARCH(String SEARCH) {
        this.SEARCH = SEARCH;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }
}
