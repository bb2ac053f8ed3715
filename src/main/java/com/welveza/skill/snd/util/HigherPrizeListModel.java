package com.welveza.skill.snd.util;

/**
 * Holds one prize entry. Every field starts as an empty string, so a getter returns "" unless a
 * setter was given null.
 */
public class HigherPrizeListModel {

    private String transNo = "";
    private String mrp = "";
    private String lotCode = "";
    private String drawTime = "";
    private String WinningAmt = "";
    private String PurchaseDate = "";
    private String drawDate = "";

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getLotcode() {
        return lotCode;
    }

    public void setLotcode(String lotCode) {
        this.lotCode = lotCode;
    }

    public String getDrawTime() {
        return drawTime;
    }

    public void setDrawTime(String drawTime) {
        this.drawTime = drawTime;
    }

    /**
     * getTransMrp and setTransMrp read and write the mrp field.
     */
    public String getTransMrp() {
        return mrp;
    }

    public void setTransMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getPurchaseDate() {
        return PurchaseDate;
    }

    public void setPurchaseDate(String PurchaseDate) {
        this.PurchaseDate = PurchaseDate;
    }

    public String getDrawDate() {
        return drawDate;
    }

    public void setDrawDate(String drawDate) {
        this.drawDate = drawDate;
    }

    public String getWinningAmt() {
        return WinningAmt;
    }

    public void setWinningAmt(String WinningAmt) {
        this.WinningAmt = WinningAmt;
    }

}
