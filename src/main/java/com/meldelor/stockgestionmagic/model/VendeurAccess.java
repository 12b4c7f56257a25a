/*
 * Vendor id, name and access flag. The flag is a primitive boolean, so it reads false until
 * setAccessGranted(true) is called.
 */
package com.meldelor.stockgestionmagic.model;

public class VendeurAccess {
    private Integer vendorId;
    private String name;
    private boolean accessGranted;

    public String getName() {
        return name;
    }

    public void setVendorId(Integer vendorId) {
        this.vendorId = vendorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccessGranted(boolean accessGranted) {
        this.accessGranted = accessGranted;
    }

    public boolean isAccessGranted() {
        return accessGranted;
    }
}
