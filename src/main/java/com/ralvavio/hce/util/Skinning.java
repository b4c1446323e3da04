/*
 * Reads a string resource as a flag, true only for exactly "true".
 */
package com.ralvavio.hce.util;

public class Skinning {

	public static boolean value(int identifier){
		return Manager.getText(identifier).equals("true");
	}

}
