package com.welveza.skill.snd.util;

/**
 * One transaction offered for claiming: its number, sale amount, prize (pwt), date of sale and the
 * server's note. Every string starts empty.
 */
public class ClaimTransListModel {

	private String transNo = "";
	private String saleAmt = "";
	private String pwt = "";
	private String drawDate = "";
	private String transMsg = "";

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getSaleAmt() {
		return saleAmt;
	}

	public void setSaleAmt(String saleAmt) {
		this.saleAmt = saleAmt;
	}

	public String getPwt() {
		return pwt;
	}

	public void setPwt(String pwt) {
		this.pwt = pwt;
	}

	public String getDrawDate() {
		return drawDate;
	}

	public void setDrawDate(String drawDate) {
		this.drawDate = drawDate;
	}

	public String getTransMsg() {
		return transMsg;
	}

	public void setTransMsg(String transMsg) {
		this.transMsg = transMsg;
	}
}
