/*
 * Bundles a province count with parallel arrays of province codes and names.
 */
package com.dorteren.navi.data;

public class ProvsResult {
	public int mNum;
	public int[] provCode;
	public String[] provName;
	public ProvsResult( int num, int[] code, String[] name ) {
		mNum = num;
		provCode = code;
		provName = name;
	}
}
