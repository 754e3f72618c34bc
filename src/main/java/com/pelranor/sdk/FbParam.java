/*
 * A ParamInfo under its own type name, adding nothing.
 */
package com.pelranor.sdk;

import com.pelranor.common.ParamInfo;

public class FbParam extends ParamInfo {
	public FbParam(String p1, String p2, String p3, String p4, String p5) {
		super(p1, p2, p3, p4, p5);
	}
}
