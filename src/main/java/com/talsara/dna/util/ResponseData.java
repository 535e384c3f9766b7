/*
 * Holds a response sequence and a song id list that is created on the first addSongId.
 */
package com.talsara.dna.util;

import java.util.ArrayList;

/**
 * DNA query function을 위한 Response data
 * 
 */
public class ResponseData {
	private String sequense = null;
	private ArrayList<String> songIdList = null;

	public String getSequense() {
		return sequense;
	}

	public void setSequense(String seq) {
		this.sequense = seq;
	}

	public int getSongIdListSize() {
		if (songIdList == null) {
			return 0;
		}

		return songIdList.size();
	}

	/**
	 * Returns null before any id exists; an out-of-range index throws IndexOutOfBoundsException.
	 */
	public String getSongId(int index) {
		if (songIdList == null) {
			return null;
		}

		return songIdList.get(index);
	}

	public void addSongId(String p_songId) {
		if (songIdList == null) {
			this.songIdList = new ArrayList<String>();
		}

		songIdList.add(p_songId);
	}

	/**
	 * Returns the live list, or null when nothing was added.
	 */
	public ArrayList<String> getSongIdList() {
		if (songIdList == null) {
			return null;
		} else {
			return songIdList;
		}
	}

	public void setSongIdList(ArrayList<String> songIdList) {
		this.songIdList = songIdList;
	}
}
