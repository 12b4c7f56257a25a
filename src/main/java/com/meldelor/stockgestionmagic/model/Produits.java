/*
 * Mutable product record with no logic beyond getters and setters. Its fields cover identity,
 * supplier, unit, stock levels, prices, promotion and sold-quantity figures, all nullable
 * references that start as null. The supplier and unit are each held twice, as an object and as a
 * bare id, and the purchase price is held twice, as purchasePrice and prixAchat. Setting one
 * member of a pair never changes the other, so callers must fill the one they later read.
 */
package com.meldelor.stockgestionmagic.model;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Product record. FormatUtils.formatQuantity and parseQuantity read the stock quantity and unit
 * through this class. Fields can be null unless a caller sets them, and the formatting helpers
 * check the unit and stock for null. Several setters, such as those for prixVente and codeBarre, are
 * paired with getters, but the promotion start and end dates use java.sql.Date while the creation
 * time uses Timestamp.
 */
public class Produits {
    private Integer id;
    private String designation;
    private Timestamp createdAt;
    private Integer idFournisseur;
    /**
     * Independent of idFournisseur, so a Partenaire object and the id can disagree if only one is
     * updated.
     */
    private Partenaire supplier;
    /**
     * Stored as a BigDecimal, so fractional stock is kept exactly; formatQuantity shows a value
     * like 2.50 as "2,50".
     */
    private BigDecimal stockQuantity;
    private BigDecimal purchasePrice;
    private BigDecimal prixAchat;
    private BigDecimal prixVente;
    private BigDecimal maxStock;
    private BigDecimal quantitySold;
    private BigDecimal lineAmount;
    /**
     * Separate from stockQuantity and quantitySold. The formatting helpers never read it, and
     * nothing here keeps the three in step.
     */
    private BigDecimal quantity;
    private String codeBarre;
    /**
     * Nothing here compares promotionPrice with prixVente or checks the promotion dates against
     * the current day.
     */
    private BigDecimal promotionPrice;
    /**
     * DateUtils.toSqlDate and toSqlDateFromTimestamp build values of this type at local midnight.
     */
    private Date promotionStart;
    private Date promotionEnd;
    /**
     * FormatUtils reads only this object's name, never idUnite. A product with an id but no Unite
     * object is therefore shown without a unit label.
     */
    private Unite unit;
    private Integer idUnite;
    /**
     * Stored as given; nothing here compares stockQuantity with seuilStock or maxStock.
     */
    private BigDecimal seuilStock;
    private BigDecimal benefice;

    public Unite getUnit() {
        return unit;
    }

    public void setSupplier(Partenaire supplier) {
        this.supplier = supplier;
    }

    public void setUnit(Unite unit) {
        this.unit = unit;
    }

    public void setIdUnite(Integer idUnite) {
        this.idUnite = idUnite;
    }

    public void setCodeBarre(String codeBarre) {
        this.codeBarre = codeBarre;
    }

    public void setPromotionPrice(BigDecimal promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public void setPromotionStart(Date promotionStart) {
        this.promotionStart = promotionStart;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getIdUnite() {
        return idUnite;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setPromotionEnd(Date promotionEnd) {
        this.promotionEnd = promotionEnd;
    }

    public BigDecimal getPromotionPrice() {
        return promotionPrice;
    }

    public void setIdFournisseur(Integer idFournisseur) {
        this.idFournisseur = idFournisseur;
    }

    public void setStockQuantity(BigDecimal stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public Date getPromotionStart() {
        return promotionStart;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public Date getPromotionEnd() {
        return promotionEnd;
    }

    public void setPrixAchat(BigDecimal prixAchat) {
        this.prixAchat = prixAchat;
    }

    public String getCodeBarre() {
        return codeBarre;
    }

    public void setPrixVente(BigDecimal prixVente) {
        this.prixVente = prixVente;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setMaxStock(BigDecimal maxStock) {
        this.maxStock = maxStock;
    }

    public Integer getId() {
        return id;
    }

    public void setQuantitySold(BigDecimal quantitySold) {
        this.quantitySold = quantitySold;
    }

    public String getDesignation() {
        return designation;
    }

    public void setLineAmount(BigDecimal lineAmount) {
        this.lineAmount = lineAmount;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public Integer getIdFournisseur() {
        return idFournisseur;
    }

    public Partenaire getSupplier() {
        return supplier;
    }

    public BigDecimal getStockQuantity() {
        return stockQuantity;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public BigDecimal getPrixAchat() {
        return prixAchat;
    }

    public BigDecimal getPrixVente() {
        return prixVente;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public BigDecimal getQuantitySold() {
        return quantitySold;
    }

    public BigDecimal getLineAmount() {
        return lineAmount;
    }

    public BigDecimal getSeuilStock() {
        return seuilStock;
    }

    public void setSeuilStock(BigDecimal seuilStock) {
        this.seuilStock = seuilStock;
    }

    public BigDecimal getBenefice() {
        return benefice;
    }

    public void setBenefice(BigDecimal benefice) {
        this.benefice = benefice;
    }
}
