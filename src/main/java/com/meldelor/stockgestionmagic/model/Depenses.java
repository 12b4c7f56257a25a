/*
 * Mutable holder for one expense row plus aggregate figures, with no logic beyond getters and
 * setters. The category is held twice, as a CategorieDepense object and as a bare categoryId.
 * Setting one leaves the other unchanged, so a caller must keep them in step. Every numeric field
 * is a BigDecimal that stays null until set.
 */
package com.meldelor.stockgestionmagic.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One expense entry. The total amount is set by the total queries, and the balance is stored as
 * given and is not derived here.
 */
public class Depenses {
    private Integer expenseId;
    private String label;
    private BigDecimal amount;
    /**
     * A Timestamp keeps the time of day, unlike the java.sql.Date values that DateUtils builds at
     * midnight.
     */
    private Timestamp date;
    private CategorieDepense category;
    private Integer categoryId;
    private BigDecimal totalMontant;
    /**
     * The count is a BigDecimal rather than an Integer. intValueExact reads it as a whole number
     * and throws when a fraction is present.
     */
    private BigDecimal nombreDepenses;
    private BigDecimal balance;

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    public Integer getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(Integer expenseId) {
        this.expenseId = expenseId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Timestamp getDate() {
        return date;
    }

    public CategorieDepense getCategory() {
        return category;
    }

    public void setCategory(CategorieDepense category) {
        this.category = category;
    }

    public void setTotalMontant(BigDecimal totalMontant) {
        this.totalMontant = totalMontant;
    }

    public BigDecimal getTotalMontant() {
        return totalMontant;
    }

    public void setNombreDepenses(BigDecimal nombreDepenses) {
        this.nombreDepenses = nombreDepenses;
    }
}
