/*
 * Callback interface through which an implementer is handed one String value.
 */
package com.example.freead.linstener;

public interface OngetTimesLinstener {	
	public void getString(String t);
	
}
