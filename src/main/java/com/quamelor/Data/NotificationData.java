/*
 * Holds six String properties of a single notification, each with a plain getter and setter and no
 * validation or parsing.
 */
package com.quamelor.Data;

public class NotificationData {

    /**
     * All fields start as null; datetime and imageurl stay plain text here, so any date parsing or
     * image loading happens in the caller, which must allow for null.
     */
    private String datetime;
    private String imageurl;
    private String message;
    private String notifyid;
    private String title;
    private String type;

    public String getDatetime() {
        return datetime;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getMessage() {
        return message;
    }

    public String getNotifyid() {
        return notifyid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotifyid(String notifyid) {
        this.notifyid = notifyid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
