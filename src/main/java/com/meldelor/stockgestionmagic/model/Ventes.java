package com.meldelor.stockgestionmagic.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Sale header. Amounts such as the total, paid amount, balance due, tax and profit are stored as
 * given, and none is computed from the others here. Because they are BigDecimal, unset values stay
 * null rather than zero. The tax amount has a getter but no setter, so it stays null unless set by
 * reflection.
 */
public class Ventes {
    private Integer saleId;
    private BigDecimal totalAmount;
    private BigDecimal paidAmount;
    private BigDecimal discount;
    private String reference;
    private Timestamp createdAt;
    private BigDecimal taxAmount;
    private BigDecimal balanceDue;
    private Timestamp paidAt;
    private Timestamp dueDate;
    private BigDecimal subtotal;
    private BigDecimal shipping;
    private BigDecimal cashReceived;
    private BigDecimal cardAmount;
    private BigDecimal creditAmount;
    private BigDecimal profit;


    public BigDecimal getProfit() {
        return profit;
    }

    public void setSaleId(Integer saleId) {
        this.saleId = saleId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    public void setPaidAt(Timestamp paidAt) {
        this.paidAt = paidAt;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setDueDate(Timestamp dueDate) {
        this.dueDate = dueDate;
    }

    public Timestamp getPaidAt() {
        return paidAt;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Timestamp getDueDate() {
        return dueDate;
    }

    public void setShipping(BigDecimal shipping) {
        this.shipping = shipping;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setCashReceived(BigDecimal cashReceived) {
        this.cashReceived = cashReceived;
    }

    public BigDecimal getShipping() {
        return shipping;
    }

    public void setCardAmount(BigDecimal cardAmount) {
        this.cardAmount = cardAmount;
    }

    public BigDecimal getCashReceived() {
        return cashReceived;
    }

    public void setBalanceDue(BigDecimal balanceDue) {
        this.balanceDue = balanceDue;
    }

    public BigDecimal getCardAmount() {
        return cardAmount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getBalanceDue() {
        return balanceDue;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public Integer getSaleId() {
        return saleId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public String getReference() {
        return reference;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }
}
