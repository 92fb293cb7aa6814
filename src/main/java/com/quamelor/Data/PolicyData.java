/*
 * Holds three String properties that start as empty strings, so getters return "" rather than null
 * until set.
 */
package com.quamelor.Data;

public class PolicyData {
    private String policyid = "";
    private String policyno = "";
    private String policyregno = "";

    public String getPolicyid() {
        return policyid;
    }

    public String getPolicyno() {
        return policyno;
    }

    public String getPolicyregno() {
        return policyregno;
    }

    /**
     * Setters store their argument unchanged, so passing null replaces the empty default with
     * null.
     */
    public void setPolicyid(String policyid) {
        this.policyid = policyid;
    }

    public void setPolicyno(String policyno) {
        this.policyno = policyno;
    }

    public void setPolicyregno(String policyregno) {
        this.policyregno = policyregno;
    }
}
