/*
 * Immutable holder of a rotator's total, id and name, all set once in the constructor.
 * RotatorAdapter shows only the name.
 */
package com.daltefen.freebitcoin1.free.dto;

public class Rotator {
	private int total;
	private int rotatorId;
	private String rotatorName;

	public Rotator(int total, int rotatorId, String rotatorName) {
		this.total = total;
		this.rotatorId = rotatorId;
		this.rotatorName = rotatorName;

	}

	public int getRotatorId() {
		return rotatorId;

	}

	public String getRotatorName() {
		return rotatorName;
	}

	public int getTotal() {
		return total;
	}

}
