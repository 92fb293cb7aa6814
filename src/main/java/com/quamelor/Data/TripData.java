/*
 * Holds one trip's figures as a mutable bean, with private fields that are set and read only
 * through matching setters and getters, and no constructor other than the implicit no-argument
 * one. No setter checks or converts its value, or relates it to another field, so a caller may
 * store a negative count or a points value that disagrees with actualpoints. Any rule between
 * fields has to live in the code that fills or reads the object. Fields that are never set keep
 * Java defaults: 0 or 0.0 for numbers and null for strings, so a getter cannot tell an unset
 * number from a real zero.
 */
package com.quamelor.Data;

public class TripData {
    /**
     * Points and bonus points are held as double, while speeds, counts, penalty, levelid and the
     * two ids are int, so a fractional speed must be rounded or cast by the caller before
     * setAveragespeed or setMaxspeed will accept it.
     */
    private double actualbonuspoints;
    private double actualpoints;
    private int averagespeed;
    private double bonuspoints;
    private String deviceId;
    private double distance;
    private int distractioncount;
    private String endlocation;
    /**
     * Times, locations, idletme and overallrunningtime are plain strings whose format is not
     * checked here, so any parsing, or any ordering of starttime against endtime, is up to whoever
     * reads them.
     */
    private String endtime;
    private int hardbrakecount;
    /**
     * hardbrakelist and rapidaccelist are single strings kept beside the int counts hardbrakecount
     * and rapidacccount; nothing ties a count to the number of entries in its list, so code that
     * updates one should update the other.
     */
    private String hardbrakelist;
    private int histripid;
    private String icNo;
    private String idletme;
    /**
     * isforcestart and updateind are strings, not booleans, so readers compare text rather than
     * test a flag, and null is what they return before a value is set.
     */
    private String isforcestart;
    private int levelid;
    private int maxspeed;
    private String overallrunningtime;
    private int penalty;
    private double points;
    private int rapidacccount;
    private String rapidaccelist;
    private String startlocation;
    private String starttime;
    private String status;
    /**
     * tripid and histripid are independent ints; setting one never changes the other, and both
     * read 0 until assigned.
     */
    private int tripid;
    private String updateind;

    public double getActualbonuspoints() {
        return actualbonuspoints;
    }

    public double getActualpoints() {
        return actualpoints;
    }

    public int getAveragespeed() {
        return averagespeed;
    }

    public double getBonuspoints() {
        return bonuspoints;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public double getDistance() {
        return distance;
    }

    public int getDistractioncount() {
        return distractioncount;
    }

    public String getEndlocation() {
        return endlocation;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getHardbrakecount() {
        return hardbrakecount;
    }

    public String getHardbrakelist() {
        return hardbrakelist;
    }

    public int getHistripid() {
        return histripid;
    }

    public String getIcNo() {
        return icNo;
    }

    public String getIdletme() {
        return idletme;
    }

    public String getIsforcestart() {
        return isforcestart;
    }

    public int getLevelid() {
        return levelid;
    }

    public int getMaxspeed() {
        return maxspeed;
    }

    public String getOverallrunningtime() {
        return overallrunningtime;
    }

    public int getPenalty() {
        return penalty;
    }

    public double getPoints() {
        return points;
    }

    public int getRapidacccount() {
        return rapidacccount;
    }

    public String getRapidaccelist() {
        return rapidaccelist;
    }

    public String getStartlocation() {
        return startlocation;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getStatus() {
        return status;
    }

    public int getTripid() {
        return tripid;
    }

    public String getUpdateind() {
        return updateind;
    }

    /**
     * Each setter overwrites the field in place and notifies nothing, so one instance shared
     * between holders shows every change to all of them.
     */
    public void setActualbonuspoints(double actualbonuspoints) {
        this.actualbonuspoints = actualbonuspoints;
    }

    public void setActualpoints(double actualpoints) {
        this.actualpoints = actualpoints;
    }

    public void setAveragespeed(int averagespeed) {
        this.averagespeed = averagespeed;
    }

    public void setBonuspoints(double bonuspoints) {
        this.bonuspoints = bonuspoints;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDistractioncount(int distractioncount) {
        this.distractioncount = distractioncount;
    }

    public void setEndlocation(String endlocation) {
        this.endlocation = endlocation;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setHardbrakecount(int hardbrakecount) {
        this.hardbrakecount = hardbrakecount;
    }

    public void setHardbrakelist(String hardbrakelist) {
        this.hardbrakelist = hardbrakelist;
    }

    public void setHistripid(int histripid) {
        this.histripid = histripid;
    }

    public void setIcNo(String icNo) {
        this.icNo = icNo;
    }

    public void setIdletme(String idletme) {
        this.idletme = idletme;
    }

    public void setIsforcestart(String isforcestart) {
        this.isforcestart = isforcestart;
    }

    public void setLevelid(int levelid) {
        this.levelid = levelid;
    }

    public void setMaxspeed(int maxspeed) {
        this.maxspeed = maxspeed;
    }

    public void setOverallrunningtime(String overallrunningtime) {
        this.overallrunningtime = overallrunningtime;
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public void setRapidacccount(int rapidacccount) {
        this.rapidacccount = rapidacccount;
    }

    public void setRapidaccelist(String rapidaccelist) {
        this.rapidaccelist = rapidaccelist;
    }

    public void setStartlocation(String startlocation) {
        this.startlocation = startlocation;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public void setUpdateind(String updateind) {
        this.updateind = updateind;
    }
}
