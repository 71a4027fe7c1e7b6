/*
 * Holds one cash withdrawal request: its request number, date, user number, amount, type code and
 * a numeric status, set in the constructor and read through getters, though the fields are also
 * public.
 */
package com.solriren.b2b.Info;

public class CashProgressInfo {

    public int requestNum;
    public String requestDate;
    public String userNum;
    public int cash;
    public String typeCode;
    public int withdrawalStatus;

    /**
     * Arguments map to fields in order. The date and type code stay strings and are not parsed.
     */
    public CashProgressInfo(int requestNum, String requestDate, String userNum, int cash, String typeCode, int withdrawalStatus) {
        this.requestNum = requestNum;
        this.requestDate = requestDate;
        this.userNum = userNum;
        this.cash = cash;
        this.typeCode = typeCode;
        this.withdrawalStatus = withdrawalStatus;
    }

    public int getRequestNum() {
        return requestNum;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getUserNum() {
        return userNum;
    }

    public int getCash() {
        return cash;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public int getWithdrawalStatus() {
        return withdrawalStatus;
    }
}
