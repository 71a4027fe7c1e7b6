/*
 * Holds one user review: user number, profile image path, review date, cash amount and comment
 * text. The fields have package access, so classes in this package can change them; others read
 * them through the getters.
 */
package com.solriren.b2b.Info;

public class ReviewInfo {

    String user_no;
    String user_profile_img_path;
    String review_date;
    int cash;
    String user_comment;

    public ReviewInfo(String user_no, String user_profile_img_path, String review_date, int cash, String user_comment) {
        this.user_no = user_no;
        this.user_profile_img_path = user_profile_img_path;
        this.review_date = review_date;
        this.cash = cash;
        this.user_comment = user_comment;
    }

    public String getUser_no() {
        return user_no;
    }

    public String getUser_profile_img_path() {
        return user_profile_img_path;
    }

    public String getReview_date() {
        return review_date;
    }

    public int getCash() {
        return cash;
    }

    public String getUser_comment() {
        return user_comment;
    }
}
