package com.welveza.skill.snd.util;

import org.json.JSONArray;

/**
 * Bunch lotto data as the server sends it: the list of bunches and the list of games they are
 * made of, kept as the JSON arrays of the reply.
 */
public class BunchLottoModel {

	private JSONArray bunchArray = new JSONArray();
	private JSONArray bunchGameArray = new JSONArray();

	public JSONArray getBunchArray() {
		return bunchArray;
	}

	public void setBunchArray(JSONArray bunchArray) {
		this.bunchArray = bunchArray;
	}

	public JSONArray getBunchGameArray() {
		return bunchGameArray;
	}

	public void setBunchGameArray(JSONArray bunchGameArray) {
		this.bunchGameArray = bunchGameArray;
	}
}
