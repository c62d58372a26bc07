/*
 * Mutable pair of ints printed as first/second and ordered by first alone, so pairs with equal
 * first compare as 0 whatever second holds.
 */
package com.valtano.util;

public class IntPair implements Comparable {
   public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public int first;

	public int second;

	public String toString() {
		return first + "/" + second;
	}

	public int compareTo(Object other) {
		IntPair o = (IntPair) other;

		if (first > o.first) return 1;
		if (first < o.first) return -1;
		return 0;
	}

}
