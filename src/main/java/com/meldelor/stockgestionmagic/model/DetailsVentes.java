/*
 * Serializable holder for one sale line and for per-product totals, with no logic beyond
 * accessors. The line refers to its sale only through the saleId value and keeps no Ventes object.
 * Every field type (Integer, String, BigDecimal, Timestamp) is itself serializable, so Java
 * serialization covers the whole object. No serialVersionUID is declared, so the runtime computes
 * one from the class shape. Adding or removing a member changes that value and makes earlier
 * serialized forms unreadable.
 */
package com.meldelor.stockgestionmagic.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One sale line. The line total and discount are stored as given, so nothing keeps them consistent
 * with the unit price and quantity. The per-product totals also carry a label and the total as
 * display text.
 */
public class DetailsVentes implements Serializable {
    private Integer idDetailsVentes;
    private Integer saleId;
    private String designation;
    private BigDecimal unitPrice;
    /**
     * Quantity is a BigDecimal, so fractional amounts such as 1.5 fit.
     */
    private BigDecimal quantity;
    private BigDecimal discount;
    private BigDecimal lineTotal;
    private Timestamp saleDate;
    /**
     * The total as text is kept beside the numeric lineTotal, and nothing here converts one into
     * the other.
     */
    private String totalText;
    private String totalLabel;
    private BigDecimal benefice;

    public String getTotalText() {
        return totalText;
    }

    public void setSaleId(Integer saleId) {
        this.saleId = saleId;
    }

    public void setTotalText(String totalText) {
        this.totalText = totalText;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setSaleDate(Timestamp saleDate) {
        this.saleDate = saleDate;
    }

    public String getTotalLabel() {
        return totalLabel;
    }

    public void setIdDetailsVentes(Integer idDetailsVentes) {
        this.idDetailsVentes = idDetailsVentes;
    }

    public void setTotalLabel(String totalLabel) {
        this.totalLabel = totalLabel;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Timestamp getSaleDate() {
        return saleDate;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Integer getSaleId() {
        return saleId;
    }

    public void setLineTotal(BigDecimal lineTotal) {
        this.lineTotal = lineTotal;
    }

    public Integer getIdDetailsVentes() {
        return idDetailsVentes;
    }

    public String getDesignation() {
        return designation;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getLineTotal() {
        return lineTotal;
    }

    public BigDecimal getBenefice() {
        return benefice;
    }

    public void setBenefice(BigDecimal benefice) {
        this.benefice = benefice;
    }
}
