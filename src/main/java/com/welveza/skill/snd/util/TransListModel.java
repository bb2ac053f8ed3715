package com.welveza.skill.snd.util;

/**
 * Value holder for one transaction entry. Every string starts empty and isDrawtimeOver starts at
 * 0.
 */
public class TransListModel {

	private String lotCode = "";
	private String drawTime = "";
	private String Arg2 = "";
	private String TransStatus = "";
	private String Arg1 = "";
	private String PurchaseDate = "";
	private String completeTransNo = "";
	private String drawDate = "";
	private String WinningAmt = "";
	private int isDrawtimeOver = 0;

	/**
	 * The transaction number is stored in Arg1 and is reachable only through getTransNo and
	 * setTransNo.
	 */
	public String getTransNo() {
		return Arg1;
	}

	public void setTransNo(String Arg1) {
		this.Arg1 = Arg1;
	}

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
	 * This value is stored in Arg2 and is reachable only through getTransMrp and setTransMrp.
	 */
	public String getTransMrp() {
		return Arg2;
	}

	public void setTransMrp(String Arg2) {
		this.Arg2 = Arg2;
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
