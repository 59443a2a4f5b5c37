// Stand-in for the AdMob SDK's AdSize (an ad service, not rebuilt): the banner size only.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int ancho;
	final int alto;

	AdSize(int ancho, int alto) {
		this.ancho = ancho;
		this.alto = alto;
	}
}
