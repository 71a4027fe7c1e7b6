/*
 * Holds a scholarship result's title, image URL, price and subtitle, all strings set in the
 * constructor and read through getters. The price is kept as text, not as a number.
 */
package com.solriren.b2b.Info;

public class ScholarResultInfo {
    private String title = "";
    private String imgUrl = "";
    private String price = "";
    private String subtitle = "";

    public ScholarResultInfo(String title, String imgUrl, String price, String subtitle)
    {
        this.title = title;
        this.imgUrl = imgUrl;
        this.price = price;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getSubtitle() {
        return subtitle;
    }

}
