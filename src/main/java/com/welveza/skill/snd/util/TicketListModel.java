/*
 * Mutable holder of strings for building a ticket, plus an Activity and a growing list of strings.
 * Most string fields start as empty strings. lotHeads and lotNums start as null until they are
 * set. setNormalData adds to the list instead of replacing it.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;

import java.util.ArrayList;

public class TicketListModel {

	private String imageName = "";

	private String lotString = "";
	private String lotRow = "";
	/**
	 * No initializer, so getLotHeads returns null until setLotHeads is called; lotNums behaves the
	 * same way.
	 */
	private String lotHeads;
	private String[] lotNums;

	private String mrpRow = "";
	private String bottomRow = "";
	private String barCode = "";

	private String sign = "";

	/**
	 * Created once per model and only ever grows through setNormalData.
	 */
	private ArrayList<String> data = new ArrayList<String>();

	/**
	 * Holds a strong reference to the Activity for as long as this model is kept.
	 */
	private Activity activity;

	private String barcodeImageData = "";

	private String appLogo = "";

	private String winnerlogo = "";

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getLotString() {
		return lotString;
	}

	public void setLotString(String lotString) {
		this.lotString = lotString;
	}

	public String getLotRow() {
		return lotRow;
	}

	public void setLotRow(String lotRow) {
		this.lotRow = lotRow;
	}

	public String getLotHeads() {
		return lotHeads;
	}

	public void setLotHeads(String lotHeads) {
		this.lotHeads = lotHeads;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements show up here.
	 */
	public String[] getLotNums() {
		return lotNums;
	}

	public void setLotNums(String[] lotNums) {
		this.lotNums = lotNums;
	}

	/**
	 * Returns the live list, so a caller's edits change this model's data.
	 */
	public ArrayList<String> getNormalData() {
		return data;
	}

	/**
	 * Appends on each call, so calling it twice with the same value stores that value twice.
	 */
	public void setNormalData( String normalData) {
		this.data.add(normalData);
	}


	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getMrpRow() {
		return mrpRow;
	}

	public void setMrpRow(String mrpRow) {
		this.mrpRow = mrpRow;
	}

	public String getBottomRow() {
		return bottomRow;
	}

	public void setBottomRow(String bottomRow) {
		this.bottomRow = bottomRow;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Backed by the field winnerlogo; the getter and setter use the capitalized name WinnerLogo.
	 */
	public String getWinnerLogo() {
		return winnerlogo;
	}

	public void setWinnerLogo(String winnerlogo) {
		this.winnerlogo = winnerlogo;
	}

	public String getBarcodeImageData() {
		return barcodeImageData;
	}

	public void setBarcodeImageData(String barcodeImageData) {
		this.barcodeImageData = barcodeImageData;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

}
