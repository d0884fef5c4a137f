/*
 * Holds one chat user's profile as twelve string fields, stored by Realm and passed between
 * Android components as a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR is how Android rebuilds the object from
 * a Parcel. The getters and setters each read or replace a single field.
 */
package com.soldarel.connect.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat user (a patient of the family or a doctor), as stored under "users/{uid}" in the Database
 * and kept in Realm keyed by uid. Passed between screens as the "MODEL" extra.
 */
public class User extends RealmObject implements Parcelable {
    /**
     * As the primary key, uid allows Realm to store at most one User for each uid value.
     */
    @PrimaryKey
    private String uid;
    private String id;
    private String userName;
    private String phone;
    private String email;
    private String imagePath;
    private String role;
    private String status;
    private String appVer;
    private String platform;
    private String api;
    private String dateTime;

    /**
     * Realm requires a no-arg constructor.
     */
    public User() {
    }

    /**
     * Parcel strings carry no names, so fields are read in exactly the order writeToParcel writes
     * them. Swapping two lines on either side would, for example, put the phone into email. A new
     * field must go in the same position in both methods.
     */
    protected User(Parcel in) {
        uid = in.readString();
        id = in.readString();
        userName = in.readString();
        phone = in.readString();
        email = in.readString();
        imagePath = in.readString();
        role = in.readString();
        status = in.readString();
        appVer = in.readString();
        platform = in.readString();
        api = in.readString();
        dateTime = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a User taken from an Intent extra or a Bundle, and
     * calls newArray when it unparcels an array of users.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the one the Parcel constructor reads: uid first and dateTime last.
        dest.writeString(uid);
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(imagePath);
        dest.writeString(role);
        dest.writeString(status);
        dest.writeString(appVer);
        dest.writeString(platform);
        dest.writeString(api);
        dest.writeString(dateTime);
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
