/*
 * Reverses arrays in place, with overloads for Object and each of the eight primitive element
 * types that all share the same two-index swap loop; a null array is ignored and nothing is
 * returned.
 */
package com.valtano.util;

/**
 * Reverse the order of the elements in an array
 * 
 * 
 */
public class ArrayUtil {

	/**
	 * Zero-length String array shared by callers that need an empty result.
	 */
	public static final String EMPTY[] = new String[0];

	/**
	 * Walks one index from each end toward the middle, swapping as it goes: for length 5 the pairs
	 * (0,4) and (1,3) swap and index 2 stays put, while lengths 0 and 1 never enter the loop.
	 */
	public static void reverse(Object[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			Object tmp = in[right];
			// Post-decrement and post-increment move both indexes only after each assignment has
			// used them, so the next pass swaps the next pair inward.
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(long[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			long tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(int[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			int tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(short[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			short tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(char[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			char tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(byte[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			byte tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(double[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			double tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(float[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			float tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}

	public static void reverse(boolean[] in) {
		if (in == null) { return; }

		int left = 0;
		int right = in.length - 1;
		while (right > left) {
			boolean tmp = in[right];
			in[right--] = in[left];
			in[left++] = tmp;
		}
	}
}
