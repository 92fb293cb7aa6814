/*
 * Holds a registration flag and six String properties for a profile, all with plain getters and
 * setters and non-null defaults.
 */
package com.quamelor.Data;

public class ProfileData {
    /**
     * Starts unregistered; only setRegister changes it, and isRegister reads it back.
     */
    private boolean isRegister = false;
    /**
     * Text fields default to "" so a fresh instance can be read without null checks; a setter
     * given null removes that guarantee for its field.
     */
    private String profileName = "";
    private String profileIcno = "";
    private String profilePhone = "";
    private String profileEmail = "";
    private String profilePolicyno = "";
    private String profilePolicyregno = "";

    public String getProfileEmail() {
        return profileEmail;
    }

    public String getProfileIcno() {
        return profileIcno;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getProfilePhone() {
        return profilePhone;
    }

    public String getProfilePolicyno() {
        return profilePolicyno;
    }

    public String getProfilePolicyregno() {
        return profilePolicyregno;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setProfileEmail(String profileEmail) {
        this.profileEmail = profileEmail;
    }

    public void setProfileIcno(String profileIcno) {
        this.profileIcno = profileIcno;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setProfilePhone(String profilePhone) {
        this.profilePhone = profilePhone;
    }

    public void setProfilePolicyno(String profilePolicyno) {
        this.profilePolicyno = profilePolicyno;
    }

    public void setProfilePolicyregno(String profilePolicyregno) {
        this.profilePolicyregno = profilePolicyregno;
    }

    /**
     * The getter is isRegister and this setter drops the "is", the usual naming for a boolean bean
     * property called register.
     */
    public void setRegister(boolean register) {
        isRegister = register;
    }
}
