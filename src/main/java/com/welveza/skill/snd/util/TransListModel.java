/*
 * Plain holder for one transaction's values, each with a getter and a setter and no checks. Every
 * string field starts as an empty string and isDrawtimeOver starts at 0.
 */
package com.welveza.skill.snd.util;

public class TransListModel {

	private String lotCode = "";
	private String drawTime = "";
	private String transMrp = "";
	private String TransStatus = "";
	private String transNo = "";
	private String PurchaseDate = "";
	private String completeTransNo = "";
	private String drawDate = "";
	private String WinningAmt = "";
	/**
	 * An int flag that accepts any value; the class gives no meaning to values other than its
	 * default of 0.
	 */
	private int isDrawtimeOver = 0;

	/**
	 * The transaction number is stored in transNo and is reachable only through getTransNo and
	 * setTransNo.
	 */
	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	/**
	 * The accessors for lotCode are spelled getLotcode and setLotcode.
	 */
	public String getLotcode() {
		return lotCode;
	}

	public void setLotcode(String LotCode) {
		this.lotCode = LotCode;
	}

	public String getDrawTime() {
		return drawTime;
	}

	public void setDrawTime(String drawTime) {
		this.drawTime = drawTime;
	}

	/**
	 * This value is stored in transMrp and is reachable only through getTransMrp and setTransMrp.
	 */
	public String getTransMrp() {
		return transMrp;
	}

	public void setTransMrp(String transMrp) {
		this.transMrp = transMrp;
	}

	public String getTransStatus() {
		return TransStatus;
	}

	public void setTransStatus(String TransStatus) {
		this.TransStatus = TransStatus;
	}

	public String getPurchaseDate() {
		return PurchaseDate;
	}

	public void setPurchaseDate(String PurchaseDate) {
		this.PurchaseDate = PurchaseDate;
	}

	/**
	 * Kept apart from transNo; setting one never changes the other.
	 */
	public String getCompleteTransNo() {
		return completeTransNo;
	}

	public void setCompleteTransNo(String completeTransNo) {
		this.completeTransNo = completeTransNo;
	}

	public String getDrawDate() {
		return drawDate;
	}

	public void setDrawDate(String drawDate) {
		this.drawDate = drawDate;
	}

	/**
	 * The amount is stored as text and never parsed, so any string is accepted.
	 */
	public String getWinningAmt() {
		return WinningAmt;
	}

	public void setWinningAmt(String WinningAmt) {
		this.WinningAmt = WinningAmt;
	}

	public int getIsDrawtimeOver() {
		return isDrawtimeOver;
	}

	public void setIsDrawtimeOver(int isDrawtimeOver) {
		this.isDrawtimeOver = isDrawtimeOver;
	}

}
