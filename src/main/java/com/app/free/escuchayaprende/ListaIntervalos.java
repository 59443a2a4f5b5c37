/*
 * Keeps phrases in insertion order with one cursor: next, prev and gotoIntervalo move it, and get
 * reads it. Nothing sorts the list. gotoIntervalo therefore picks the highest index whose start is
 * at or before ms, which is the latest phrase only when phrases were added in time order.
 */
package com.app.free.escuchayaprende;

import java.util.ArrayList;

/** Las frases de la lección en orden, con una posición actual que empieza en la primera. */
public class ListaIntervalos {
	
	private ArrayList<Intervalo> intervalos = new ArrayList<Intervalo>();
	private int posActual = 0;
	
	public void add(Intervalo intervalo) {
		intervalos.add(intervalo);
	}
	
	public Intervalo get() {
		// On an empty list this throws IndexOutOfBoundsException, since posActual is 0.
		return intervalos.get(posActual);
	}
	
	/** Pasa a la frase siguiente; en la última se queda y devuelve true (no hay frase posterior). */
	public boolean next() {
		// On an empty list, size() - 1 is -1, so this returns true without moving.
		if (posActual >= intervalos.size() - 1) {
			return true;
		}
		posActual++;
		return false;
	}
	
	/** Vuelve una frase atrás; en la primera se queda. */
	public void prev() {
		if (posActual > 0) {
			posActual--;
		}
	}
	
	public int getPosActual() {
		return posActual;
	}
	
	/** La frase cuyo inicio..fin contiene ms; si no, la última que empieza antes de ms; si no, la primera. */
	public void gotoIntervalo(int ms) {
		// Resets first, so an ms before every start leaves the cursor on 0; a later match
		// overwrites it.
		posActual = 0;
		for (int i = 0; i < intervalos.size(); i++) {
			Intervalo intervalo = intervalos.get(i);
			if (intervalo.getInicio() <= ms && ms <= intervalo.getFin()) {
				posActual = i;
				return;
			}
			if (intervalo.getInicio() <= ms) {
				posActual = i;
			}
		}
	}
}
