/*
 * Expense category with a nullable Integer id and a label. Depenses can hold one of these as its
 * category object.
 */
package com.meldelor.stockgestionmagic.model;

public class CategorieDepense {
    private Integer categoryId;
    private String label;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
