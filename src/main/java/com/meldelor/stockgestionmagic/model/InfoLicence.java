/*
 * Plain holder for licence and contact details, with only getters and setters. None of its methods
 * inspects the key, activation code, device id or expiry. Every field is a nullable reference and
 * starts as null.
 */
package com.meldelor.stockgestionmagic.model;

public class InfoLicence {

    private String licenseKey;
    private String licenseOwner;
    private String licenseType;
    /**
     * Stored as text, so comparing expiries needs parsing. Plain string order matches date order
     * only for year-first formats with fixed-width fields.
     */
    private String expiryDate;
    /**
     * Free text; this class does not read any identifier from the device itself.
     */
    private String deviceId;
    private String activationCode;
    /**
     * Contact fields are stored as typed, with no format check on the e-mail or phone.
     */
    private String email;
    private String phone;
    private String address;
    private String country;
    private String city;
    private String notes;
    private String status;
    /**
     * A number, separate from versionApplication, which is free text; nothing here keeps the two
     * in step.
     */
    private Integer licenseVersion;
    private Integer id;
    /**
     * Also a String rather than a Timestamp, unlike the creation times held by the other models.
     */
    private String date;
    private String versionApplication;


    public String getNotes() {
        return notes;
    }

    public void setLicenseVersion(Integer licenseVersion) {
        this.licenseVersion = licenseVersion;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLicenseOwner() {
        return licenseOwner;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseOwner(String licenseOwner) {
        this.licenseOwner = licenseOwner;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setVersionApplication(String versionApplication) {
        this.versionApplication = versionApplication;
    }
}
