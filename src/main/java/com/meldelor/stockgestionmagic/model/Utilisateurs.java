package com.meldelor.stockgestionmagic.model;

import java.sql.Timestamp;

/**
 * Application user. The password is stored and returned exactly as set. lastLogin has a setter but
 * no getter.
 */
public class Utilisateurs {
    private int userId;
    private String login;
    private String password;
    private String role;
    private Timestamp lastLogin;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setLastLogin(Timestamp lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getLogin() {
        return login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
