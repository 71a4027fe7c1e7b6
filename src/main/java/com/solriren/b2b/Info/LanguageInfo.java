/*
 * Pairs a language name with its code and a private selection flag. The flag is false on creation,
 * is changed by setClick and setUnClick, and is read by isClick(). Unlike in CountryInfo, the flag
 * is reached only through these methods.
 */
package com.solriren.b2b.Info;

public class LanguageInfo {

    private String language;
    private String code;
    private boolean isClick;

    public LanguageInfo(String language, String code)
    {
        this.language = language;
        this.code = code;
        isClick = false;
    }

    public String getLanguage() {
        return language;
    }

    public String getCode() {
        return code;
    }

    public void setClick() {
        this.isClick = true;
    }

    public void setUnClick() {
        this.isClick = false;
    }

    public boolean isClick() {
        return isClick;
    }
}
