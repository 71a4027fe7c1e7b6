/*
 * Pairs a country name with its code and a selection flag. The flag starts false and is changed by
 * setClick and setUnClick. It has no getter, so callers read the public isClick field directly.
 */
package com.solriren.b2b.Info;

public class CountryInfo {

    public String country;
    public String code;
    public boolean isClick;

    public CountryInfo(String country, String code)
    {
        this.country = country;
        this.code = code;
        isClick = false;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public void setClick() {
        this.isClick = true;
    }

    public void setUnClick() {
        this.isClick = false;
    }
}
