package com.meldelor.stockgestionmagic.model;

/**
 * Company identity details. The registration number is an Integer and has a setter but no getter.
 */
public class Entreprise {
    private String name;
    private String address;
    private Integer registrationNumber;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public void setRegistrationNumber(Integer registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
