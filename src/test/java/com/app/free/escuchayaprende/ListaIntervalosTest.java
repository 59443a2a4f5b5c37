/*
 * Checks ListaIntervalos's cursor rules and gotoIntervalo's fallbacks on three phrases with gaps
 * (1000–2800, 3000–5800, 6000–8800), plus FormatoSeg's output.
 */
package com.app.free.escuchayaprende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ListaIntervalosTest {

	private ListaIntervalos lista() {
		ListaIntervalos l = new ListaIntervalos();
		l.add(new Intervalo(1000, "one", "uno", 2800));
		l.add(new Intervalo(3000, "two", "dos", 5800));
		l.add(new Intervalo(6000, "three", "tres", 8800));
		return l;
	}

	@Test
	public void lasReglasDeLaLista() {
		ListaIntervalos l = lista();
		l.prev();
		assertEquals(0, l.getPosActual());
		// Two moves reach index 2; the third next is already on the last phrase, so it returns
		// true and stays there.
		assertFalse(l.next());
		assertFalse(l.next());
		assertTrue(l.next());
		assertEquals("tres", l.get().getTextoEs());
		l.gotoIntervalo(4000);
		assertEquals(1, l.getPosActual());
		// 5900 lies in the gap after phrase two, so the last start before it, index 1, is chosen.
		l.gotoIntervalo(5900);
		assertEquals("two", l.get().getTexto());
		// 500 is before every start, so the reset to 0 stands.
		l.gotoIntervalo(500);
		assertEquals(0, l.getPosActual());
		// 9500 is past every end; index 2 has the latest start.
		l.gotoIntervalo(9500);
		assertEquals(2, l.getPosActual());
	}

	@Test
	public void formatoSegDaMinutosYSegundos() {
		assertEquals("01:05 / 03:00", FormatoSeg.formatoSeg(65, 180));
	}
}
