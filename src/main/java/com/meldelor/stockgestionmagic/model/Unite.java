/*
 * Measurement unit with a primitive int id, which reads 0 until set, and a nullable name that
 * FormatUtils appends to formatted quantities.
 */
package com.meldelor.stockgestionmagic.model;

public class Unite {
    private int unitId;
    private String name;

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
