/*
 * Holds one branch listing as ten String properties, each read and written through its own getter
 * and setter with no checks or conversion.
 */
package com.quamelor.Data;

public class BranchListData {

    /**
     * No field has a default, so each getter returns null until its setter runs, and setters
     * accept null or empty text without complaint.
     */
    private String ADDRESS;
    private String CATEGORY;
    private String FAX;
    private String FEATURE;
    /**
     * LAT and LONG are kept as text exactly as set; nothing here parses them, so a caller needing
     * numbers must convert them and handle null or non-numeric values.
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

    public String getFAX() {
        return FAX;
    }

    public String getFEATURE() {
        return FEATURE;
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

    public void setFAX(String FAX) {
        this.FAX = FAX;
    }

    public void setFEATURE(String FEATURE) {
        this.FEATURE = FEATURE;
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
