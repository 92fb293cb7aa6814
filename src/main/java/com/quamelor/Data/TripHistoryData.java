/*
 * Carries one trip history record in which every value, numbers included, is a String. The record
 * is built either all at once through the 25-argument constructor, or empty and then filled field
 * by field. Fields are public and also have getters and setters; the setters only assign, so
 * writing a field directly and calling its setter have the same effect. Unlike TripData, distance,
 * speeds, points, counts and penalty stay as text here, so any arithmetic or comparison needs
 * parsing first, and the caller must handle a null or non-numeric string.
 */
package com.quamelor.Data;

public class TripHistoryData {

    /**
     * Because the fields are public, outside code can read or replace them without the accessors,
     * so a check added to a setter would not cover those direct writes.
     */
    public String id;
    public String level_id;
    public String start_date;
    /**
     * Start and end moments appear both as the raw start_date and end_date and as separate format_
     * strings. These are independent, so changing start_date does not update format_start_date or
     * format_start_time.
     */
    public String format_start_date;
    public String format_start_time;
    public String end_date;
    public String format_end_time;
    public String start_location;
    public String end_location;
    public String trip_status;
    public String distance;
    /**
     * maxSpeed breaks the underscore pattern of its neighbours, and its accessors are getMaxSpeed
     * and setMaxSpeed, so code that expects a name such as max_speed will not find it.
     */
    public String maxSpeed;
    public String average_speed;
    public String points;
    public String bonus_points;
    public String overallrunningtime;
    public String tripidletme;
    /**
     * Each count (rapidaccelerationcnt, hardbrakecnt) sits beside its list string
     * (rapidaccelerationlst, hardbrakelst), and nothing keeps them in step, so an update to one
     * should update the other.
     */
    public String rapidaccelerationcnt;
    public String hardbrakecnt;
    public String rapidaccelerationlst;
    public String hardbrakelst;
    public String distraction;
    public String penalty;
    /**
     * non_change_points and non_change_bonus_points are stored apart from points and bonus_points,
     * and no setter for one pair touches the other, so the two pairs can differ freely.
     */
    public String non_change_points;
    public String non_change_bonus_points;


    public String getAverage_speed() {
        return average_speed;
    }

    public String getBonus_points() {
        return bonus_points;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistraction() {
        return distraction;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEnd_location() {
        return end_location;
    }

    public String getFormat_end_time() {
        return format_end_time;
    }

    public String getFormat_start_date() {
        return format_start_date;
    }

    public String getFormat_start_time() {
        return format_start_time;
    }

    public String getHardbrakecnt() {
        return hardbrakecnt;
    }

    public String getHardbrakelst() {
        return hardbrakelst;
    }

    public String getId() {
        return id;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getNon_change_bonus_points() {
        return non_change_bonus_points;
    }

    public String getNon_change_points() {
        return non_change_points;
    }

    public String getOverallrunningtime() {
        return overallrunningtime;
    }

    public String getPenalty() {
        return penalty;
    }

    public String getPoints() {
        return points;
    }

    public String getRapidaccelerationcnt() {
        return rapidaccelerationcnt;
    }

    public String getRapidaccelerationlst() {
        return rapidaccelerationlst;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStart_location() {
        return start_location;
    }

    public String getTrip_status() {
        return trip_status;
    }

    public String getTripidletme() {
        return tripidletme;
    }

    public void setAverage_speed(String average_speed) {
        this.average_speed = average_speed;
    }

    public void setBonus_points(String bonus_points) {
        this.bonus_points = bonus_points;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistraction(String distraction) {
        this.distraction = distraction;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEnd_location(String end_location) {
        this.end_location = end_location;
    }

    public void setFormat_end_time(String format_end_time) {
        this.format_end_time = format_end_time;
    }

    public void setFormat_start_date(String format_start_date) {
        this.format_start_date = format_start_date;
    }

    public void setFormat_start_time(String format_start_time) {
        this.format_start_time = format_start_time;
    }

    public void setHardbrakecnt(String hardbrakecnt) {
        this.hardbrakecnt = hardbrakecnt;
    }

    public void setHardbrakelst(String hardbrakelst) {
        this.hardbrakelst = hardbrakelst;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setNon_change_bonus_points(String non_change_bonus_points) {
        this.non_change_bonus_points = non_change_bonus_points;
    }

    public void setNon_change_points(String non_change_points) {
        this.non_change_points = non_change_points;
    }

    public void setOverallrunningtime(String overallrunningtime) {
        this.overallrunningtime = overallrunningtime;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setRapidaccelerationcnt(String rapidaccelerationcnt) {
        this.rapidaccelerationcnt = rapidaccelerationcnt;
    }

    public void setRapidaccelerationlst(String rapidaccelerationlst) {
        this.rapidaccelerationlst = rapidaccelerationlst;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setStart_location(String start_location) {
        this.start_location = start_location;
    }

    public void setTrip_status(String trip_status) {
        this.trip_status = trip_status;
    }

    public void setTripidletme(String tripidletme) {
        this.tripidletme = tripidletme;
    }

    /**
     * All 25 parameters are String and are assigned in declared order, so swapping two arguments
     * at a call site still compiles and puts values in the wrong fields. For example, if the 12th
     * and 14th arguments are "120" for points and "80" for maxSpeed, then maxSpeed holds "120" and
     * points holds "80". Values are stored as given, with no trimming, parsing or null check.
     */
    public TripHistoryData(String id, String level_id, String start_date, String format_start_date, String format_start_time, String end_date, String format_end_time, String start_location, String end_location, String trip_status, String distance, String maxSpeed, String average_speed, String points, String bonus_points, String overallrunningtime, String tripidletme, String rapidaccelerationcnt, String hardbrakecnt, String rapidaccelerationlst, String hardbrakelst, String distraction, String penalty, String non_change_points, String non_change_bonus_points) {
        this.id = id;
        this.level_id = level_id;
        this.start_date = start_date;
        this.format_start_date = format_start_date;
        this.format_start_time = format_start_time;
        this.end_date = end_date;
        this.format_end_time = format_end_time;
        this.start_location = start_location;
        this.end_location = end_location;
        this.trip_status = trip_status;
        this.distance = distance;
        this.maxSpeed = maxSpeed;
        this.average_speed = average_speed;
        this.points = points;
        this.bonus_points = bonus_points;
        this.overallrunningtime = overallrunningtime;
        this.tripidletme = tripidletme;
        this.rapidaccelerationcnt = rapidaccelerationcnt;
        this.hardbrakecnt = hardbrakecnt;
        this.rapidaccelerationlst = rapidaccelerationlst;
        this.hardbrakelst = hardbrakelst;
        this.distraction = distraction;
        this.penalty = penalty;
        this.non_change_points = non_change_points;
        this.non_change_bonus_points = non_change_bonus_points;
    }

    /**
     * Leaves every field null, so a caller using this form must set each value it later reads;
     * otherwise that getter returns null.
     */
    public TripHistoryData() {
    }
}
