/*
 * Pairs a name string with a public integer field that starts at 0.
 */
package com.syvitia.android.clashofdesert;

public class FuncPrt {
	public String FuncName;
	public int Prt = 0;

	public FuncPrt(String name) {
		FuncName = name;
	}

}
