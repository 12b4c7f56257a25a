/*
 * Mutable holder for a company's name, phone, boss name, city and id. Every field is a nullable
 * reference set through setters, with no validation or formatting.
 */
package com.meldelor.stockgestionmagic.model;

/**
 * Company identity details. The row id is an Integer and has a setter but no getter.
 */
public class Entreprise {
    private String name;
    /**
     * Kept as a String, so leading zeros, spaces and a leading plus sign survive.
     */
    private String phone;
    private Integer id;
    private String bossName;
    private String city;

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBossName() {
        return bossName;
    }

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
