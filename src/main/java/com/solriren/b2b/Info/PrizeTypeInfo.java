/*
 * Holds one row of the withdrawal prize list: a cell type that chooses how WithdrawAdapter draws
 * it, a code, name, sub name and country code. It also has a public selection flag that starts
 * false.
 */
package com.solriren.b2b.Info;

public class PrizeTypeInfo {

    /**
     * As WithdrawAdapter reads it, 0 and 1 are header rows, 2 is a method row, and anything else
     * is a prize row.
     */
    public int cellType = 0;
    public String typeCode;
    public String typeName;
    /**
     * Used as the icon image source for cell type 2 and as subtitle text for prize rows.
     */
    public String typeSubName;
    public String countryCode;

    public boolean isClick;

    public PrizeTypeInfo(int cellType, String typeCode, String typeName, String typeSubName, String countryCode)
    {
        this.cellType = cellType;
        this.typeCode = typeCode;
        this.typeName = typeName;
        this.typeSubName = typeSubName;
        this.countryCode = countryCode;


        isClick = false;
    }

    public int getCellType() {
        return cellType;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeSubName() {
        return typeSubName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setClick() {
        this.isClick = true;
    }

    public void setUnClick() {
        this.isClick = false;
    }
}
