/*
 * Builds the player's time label: mmss splits seconds by 60, so 65 and 180 give "01:05 / 03:00".
 */
package com.app.free.escuchayaprende;

/** El tiempo actual y el total, dados en segundos, como mm:ss / mm:ss. */
public class FormatoSeg {
	
	public static String formatoSeg(int actual, int total) {
		return mmss(actual) + " / " + mmss(total);
	}
	
	private static String mmss(int segundos) {
		return String.format("%02d:%02d", segundos / 60, segundos % 60);
	}
}
