/*
 * Holds fourteen String properties and lets Android pass them between components as a Parcelable.
 * An instance is filled either by the no-argument constructor followed by setters, or by the
 * Parcel constructor that CREATOR calls when unparceling. writeToParcel and the Parcel constructor
 * form a pair that must handle the fields in exactly the same order, because a Parcel stores
 * values by position, not by name.
 */
package com.quamelor.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class ListPolicyData implements Parcelable{

    private String MakeCode;
    private String inceptionDate;
    private String expiryDate;
    private String YearofMake;
    private String policyType;
    private String vehicle;
    private String brand;
    private String ModelDescription;
    private String policy;
    private String NCD;
    private String PolicyCoverage;
    private String SumInsured;
    private String ProductName;
    private String ProductType;

    /**
     * Used when building an instance field by field; every property starts as null until its
     * setter runs.
     */
    public ListPolicyData() {
    }

    public String getBrand() {
        return brand;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getInceptionDate() {
        return inceptionDate;
    }

    public String getMakeCode() {
        return MakeCode;
    }

    public String getModelDescription() {
        return ModelDescription;
    }

    public String getNCD() {
        return NCD;
    }

    public String getPolicy() {
        return policy;
    }

    public String getPolicyCoverage() {
        return PolicyCoverage;
    }

    public String getPolicyType() {
        return policyType;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProductType() {
        return ProductType;
    }

    public String getSumInsured() {
        return SumInsured;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getYearofMake() {
        return YearofMake;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setInceptionDate(String inceptionDate) {
        this.inceptionDate = inceptionDate;
    }

    public void setMakeCode(String MakeCode) {
        this.MakeCode = MakeCode;
    }

    public void setModelDescription(String ModelDescription) {
        this.ModelDescription = ModelDescription;
    }

    public void setNCD(String NCD) {
        this.NCD = NCD;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setPolicyCoverage(String PolicyCoverage) {
        this.PolicyCoverage = PolicyCoverage;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public void setProductType(String ProductType) {
        this.ProductType = ProductType;
    }

    public void setSumInsured(String SumInsured) {
        this.SumInsured = SumInsured;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setYearofMake(String YearofMake) {
        this.YearofMake = YearofMake;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors, so no special
        // content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the fields in a fixed order that the Parcel constructor reads back one by one;
        // MakeCode is first and ProductType fourteenth in both. Adding a field here without
        // putting it at the same position there shifts every later value, so for example vehicle's
        // text would land in brand.
        dest.writeString(MakeCode);
        dest.writeString(inceptionDate);
        dest.writeString(expiryDate);
        dest.writeString(YearofMake);
        dest.writeString(policyType);
        dest.writeString(vehicle);
        dest.writeString(brand);
        dest.writeString(ModelDescription);
        dest.writeString(policy);
        dest.writeString(NCD);
        dest.writeString(PolicyCoverage);
        dest.writeString(SumInsured);
        dest.writeString(ProductName);
        dest.writeString(ProductType);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel,
     * so it must stay public, static and keep that name.
     */
    public static final Parcelable.Creator<ListPolicyData> CREATOR = new Parcelable.Creator<ListPolicyData>() {

        @Override
        public ListPolicyData createFromParcel(Parcel source) {
            return new ListPolicyData(source);
        }
        @Override
        public ListPolicyData[] newArray(int size) {
            // Returns an array of the requested size whose slots all start as null.
            return new ListPolicyData[size];
        }
    };

    /**
     * Reads each string in the order writeToParcel wrote it; readString returns null for a field
     * that was null when written, so nulls survive the round trip.
     */
    public ListPolicyData(Parcel in) {

        MakeCode = in.readString();
        inceptionDate = in.readString();
        expiryDate = in.readString();
        YearofMake = in.readString();
        policyType = in.readString();
        vehicle =  in.readString();
        brand = in.readString();
        ModelDescription = in.readString();
        policy = in.readString();
        NCD = in.readString();
        PolicyCoverage = in.readString();
        SumInsured = in.readString();
        ProductName = in.readString();
        ProductType = in.readString();
    }
}
