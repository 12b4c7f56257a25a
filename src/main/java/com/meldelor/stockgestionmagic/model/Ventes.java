/*
 * Mutable holder whose fields describe either one sale or figures over many sales, namely first
 * and last sale times, totals and a count. Nothing links the two groups: salesTotal is not summed
 * from saleAmount, and saleCount is not counted here. No method does more than store or return a
 * field.
 */
package com.meldelor.stockgestionmagic.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Sale header. Amounts such as the sale amount, amount received, balance due, tax and profit are stored as
 * given, and none is computed from the others here. Because they are BigDecimal, unset values stay
 * null rather than zero. The tax amount has a getter but no setter, so it stays null unless set by
 * reflection.
 */
public class Ventes {
    private Integer saleId;
    /**
     * profit and profitTotal are separate fields, and neither is derived from the other.
     */
    private BigDecimal profit;
    private BigDecimal saleAmount;
    private BigDecimal amountReceived;
    /**
     * The client is held only by name, as text, with no id or Clients reference.
     */
    private String clientName;
    /**
     * A Timestamp, so the time of day of the sale is kept; DateUtils.formatTimestamp shows it as
     * locale text.
     */
    private Timestamp createdAt;
    private BigDecimal taxAmount;
    private BigDecimal balanceDue;
    /**
     * Independent of createdAt; nothing here checks that firstSaleAt is not after lastSaleAt.
     */
    private Timestamp firstSaleAt;
    private Timestamp lastSaleAt;
    private BigDecimal salesTotal;
    private BigDecimal profitTotal;
    private BigDecimal creditTotal;
    /**
     * saleCount and quantitySold are BigDecimal. intValueExact reads a whole number and throws if
     * a fraction is present.
     */
    private BigDecimal saleCount;
    /**
     * Independent of salesTotal and creditTotal; no method checks that received and credit amounts
     * add up to the sales total.
     */
    private BigDecimal amountReceivedTotal;
    private BigDecimal quantitySold;


    public BigDecimal getQuantitySold() {
        return quantitySold;
    }

    public void setSaleId(Integer saleId) {
        this.saleId = saleId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setQuantitySold(BigDecimal quantitySold) {
        this.quantitySold = quantitySold;
    }

    public void setFirstSaleAt(Timestamp firstSaleAt) {
        this.firstSaleAt = firstSaleAt;
    }

    public BigDecimal getAmountReceivedTotal() {
        return amountReceivedTotal;
    }

    public void setAmountReceivedTotal(BigDecimal amountReceivedTotal) {
        this.amountReceivedTotal = amountReceivedTotal;
    }

    public void setLastSaleAt(Timestamp lastSaleAt) {
        this.lastSaleAt = lastSaleAt;
    }

    public Timestamp getFirstSaleAt() {
        return firstSaleAt;
    }

    public void setSalesTotal(BigDecimal salesTotal) {
        this.salesTotal = salesTotal;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Timestamp getLastSaleAt() {
        return lastSaleAt;
    }

    public void setProfitTotal(BigDecimal profitTotal) {
        this.profitTotal = profitTotal;
    }

    public BigDecimal getSalesTotal() {
        return salesTotal;
    }

    public void setCreditTotal(BigDecimal creditTotal) {
        this.creditTotal = creditTotal;
    }

    public BigDecimal getProfitTotal() {
        return profitTotal;
    }

    public void setSaleCount(BigDecimal saleCount) {
        this.saleCount = saleCount;
    }

    public BigDecimal getCreditTotal() {
        return creditTotal;
    }

    public void setBalanceDue(BigDecimal balanceDue) {
        this.balanceDue = balanceDue;
    }

    public BigDecimal getSaleCount() {
        return saleCount;
    }

    public void setAmountReceived(BigDecimal amountReceived) {
        this.amountReceived = amountReceived;
    }

    public BigDecimal getBalanceDue() {
        return balanceDue;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getAmountReceived() {
        return amountReceived;
    }

    public Integer getSaleId() {
        return saleId;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public String getClientName() {
        return clientName;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }
}
