/*
 * Holds one workshop entry as ten private String fields, each read and written only through its
 * own getter and setter, which assign and return without checks. LAT and LONG are text as well, so
 * a caller must parse them before using them as coordinates. A new instance returns null from
 * every getter until that field is set.
 */
package com.quamelor.Data;

public class WorkshopListData {
    private String ADDRESS;
    private String CATEGORY;
    private String FAX;
    private String LAT;
    /**
     * The field can be named LONG because Java keywords are case-sensitive and only the lowercase
     * long is reserved.
     */
    private String LONG;
    private String NAME;
    private String PHONE;
    private String REPAIRERTYPE;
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

    public String getREPAIRERTYPE() {
        return REPAIRERTYPE;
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

    public void setREPAIRERTYPE(String REPAIRERTYPE) {
        this.REPAIRERTYPE = REPAIRERTYPE;
    }

    public void setSEARCH(String SEARCH) {
        this.SEARCH = SEARCH;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }
}
