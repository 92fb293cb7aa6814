/*
 * Holds five String properties with plain getters and setters, plus an sosApplicable value that
 * can only be read.
 */
package com.quamelor.Data;

public class SOSVehicleData {
    private String agentName;
    /**
     * expiryDays is kept as text; any arithmetic on it needs parsing by the caller, which must
     * handle null since no default is set.
     */
    private String expiryDays;
    private String expiryMsg;
    private String renewalInd;
    private String vehicle;
    /**
     * Defaults to "Y" and has no setter, so within this class getSosApplicable returns "Y".
     */
    private String sosApplicable = "Y";

    public String getAgentName() {
        return agentName;
    }

    public String getExpiryDays() {
        return expiryDays;
    }

    public String getExpiryMsg() {
        return expiryMsg;
    }

    public String getRenewalInd() {
        return renewalInd;
    }

    public String getSosApplicable() {
        return sosApplicable;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }

    public void setExpiryMsg(String expiryMsg) {
        this.expiryMsg = expiryMsg;
    }

    public void setRenewalInd(String renewalInd) {
        this.renewalInd = renewalInd;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
}
