/*
 * Mutable holder for an application user's id, login, phone, password and creation time, with no
 * checks on any of them.
 */
package com.meldelor.stockgestionmagic.model;

import java.sql.Timestamp;

/**
 * Application user. The password is stored and returned exactly as set. createdAt has a setter but
 * no getter.
 */
public class Utilisateurs {
    /**
     * A primitive int, so an unset id reads as 0 rather than null, unlike the Integer ids in the
     * other models.
     */
    private int userId;
    private String login;
    private String phone;
    private String password;
    private Timestamp createdAt;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public String getLogin() {
        return login;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
