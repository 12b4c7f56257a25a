package com.meldelor.stockgestionmagic.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One sale line. The line total and discount are stored as given, so nothing keeps them consistent
 * with the unit price and quantity. The unit name is kept as text rather than as a Unite
 * reference.
 */
public class DetailsVentes {
    private Integer detailId;
    private Integer productId;
    private String productName;
    private BigDecimal unitPrice;
    private BigDecimal quantity;
    private BigDecimal discount;
    private BigDecimal lineTotal;
    private Timestamp saleDate;
    private String unitName;
    private String note;

    public String getUnitName() {
        return unitName;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setSaleDate(Timestamp saleDate) {
        this.saleDate = saleDate;
    }

    public String getNote() {
        return note;
    }

    public void setDetailId(Integer detailId) {
        this.detailId = detailId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Timestamp getSaleDate() {
        return saleDate;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setLineTotal(BigDecimal lineTotal) {
        this.lineTotal = lineTotal;
    }

    public Integer getDetailId() {
        return detailId;
    }

    public String getProductName() {
        return productName;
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
}
