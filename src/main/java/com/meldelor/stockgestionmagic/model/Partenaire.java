package com.meldelor.stockgestionmagic.model;

import java.sql.Timestamp;

/**
 * Business partner, used for example as a product supplier. FormatUtils.joinPartnerNames chooses
 * between the display name and the alias. The name field has a setter but no getter.
 */
public class Partenaire {
    private int partnerId;
    private String name;
    private String reference;
    private String displayName;
    private String alias;
    private Timestamp createdAt;

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
