package com.meldelor.stockgestionmagic.model;

import java.sql.Timestamp;

/**
 * Business partner, used for example as a product supplier. FormatUtils.joinPartnerNumbers chooses
 * between contact1 and contact2. The rank field has a setter but no getter.
 */
public class Partenaire {
    private int partnerId;
    private String rank;
    private String name;
    private String contact1;
    private String contact2;
    private Timestamp createdAt;

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public String getContact1() {
        return contact1;
    }

    public void setContact2(String contact2) {
        this.contact2 = contact2;
    }

    public String getContact2() {
        return contact2;
    }
}
