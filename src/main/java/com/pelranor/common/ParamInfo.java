/*
 * A plain holder for five strings that travel together as one parameter set.
 */
package com.pelranor.common;

public class ParamInfo {
	public String P1;
	public String P2;
	public String P3;
	public String P4;
	public String P5;
	public ParamInfo(String p1, String p2, String p3, String p4, String p5) {
		P1 = p1;
		P2 = p2;
		P3 = p3;
		P4 = p4;
		P5 = p5;
	}
}
