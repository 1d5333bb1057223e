package com.jalrevio.movienow.bean;

/**
 * A friend the app was recommended to, kept as JSON in share_users.txt. The empty constructor and
 * the setters are for fastjson.
 */
public class User {

    private String email;
    private String deviceId;

    public User() {

    }

    public User(String email, String deviceId) {
        this.email = email;
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
