/*
 * Holds one phrase's start and end times and its two texts. The fields are private and have no
 * setters, so an instance never changes after construction.
 */
package com.app.free.escuchayaprende;

/** Una frase de la lección: su texto en inglés y en español, y sus tiempos en ms. */
public class Intervalo implements Cloneable {
	
	private int inicio;
	private String texto;
	private String textoEs;
	private int fin;
	
	public Intervalo(int inicio, String texto, String textoEs, int fin) {
		this.inicio = inicio;
		this.texto = texto;
		this.textoEs = textoEs;
		this.fin = fin;
	}
	
	public int getInicio() {
		return inicio;
	}
	
	public String getTexto() {
		return texto;
	}
	
	public String getTextoEs() {
		return textoEs;
	}
	
	public int getFin() {
		return fin;
	}
	
	@Override
	public Intervalo clone() {
		// Copies the fields through the constructor instead of calling super.clone(), so no
		// CloneNotSupportedException has to be caught.
		return new Intervalo(inicio, texto, textoEs, fin);
	}
}
