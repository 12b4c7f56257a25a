package com.meldelor.stockgestionmagic.model;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Product record. FormatUtils.formatQuantity and parseQuantity read the initial stock and unit
 * through this class. Fields can be null unless a caller sets them, and the formatting helpers
 * check the unit and stock for null. Several setters, such as those for min stock and barcode, are
 * paired with getters, but the manufacture and expiry dates use java.sql.Date while the creation
 * time uses Timestamp.
 */
public class Produits {
    private Integer productId;
    private String name;
    private Timestamp createdAt;
    private Integer categoryId;
    private Partenaire supplier;
    private BigDecimal initialStock;
    private BigDecimal purchasePrice;
    private BigDecimal salePrice;
    private BigDecimal minStock;
    private BigDecimal maxStock;
    private BigDecimal wholesalePrice;
    private BigDecimal discount;
    private BigDecimal quantity;
    private String barcode;
    private BigDecimal alertThreshold;
    private Date manufactureDate;
    private Date expiryDate;
    private Unite unit;
    private Integer statusId;

    public Unite getUnit() {
        return unit;
    }

    public void setSupplier(Partenaire supplier) {
        this.supplier = supplier;
    }

    public void setUnit(Unite unit) {
        this.unit = unit;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setAlertThreshold(BigDecimal alertThreshold) {
        this.alertThreshold = alertThreshold;
    }

    public void setManufactureDate(Date manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public BigDecimal getAlertThreshold() {
        return alertThreshold;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setInitialStock(BigDecimal initialStock) {
        this.initialStock = initialStock;
    }

    public Date getManufactureDate() {
        return manufactureDate;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setMinStock(BigDecimal minStock) {
        this.minStock = minStock;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setMaxStock(BigDecimal maxStock) {
        this.maxStock = maxStock;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setWholesalePrice(BigDecimal wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public String getName() {
        return name;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Partenaire getSupplier() {
        return supplier;
    }

    public BigDecimal getInitialStock() {
        return initialStock;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public BigDecimal getMinStock() {
        return minStock;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public BigDecimal getWholesalePrice() {
        return wholesalePrice;
    }

    public BigDecimal getDiscount() {
        return discount;
    }
}
