/*
 * Prints the list, then waits for the registration to reach SitioAcme, then may play one lesson.
 * escuchar follows the intents MenuPrincipal → MenuModulo → Reproductorbin by hand, because
 * Robolectric records started activities but does not start them. It sets the shared duracion
 * before the player is built, and ticks until the flipper leaves child 0. SitioAcme is stopped in
 * finally, so port 80 is freed even if a step throws.
 */
package com.app.free.escuchayaprende;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import example.acme.SitioAcme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Arranca la app en Robolectric, su anfitrión, desde MenuPrincipal como lo haría Android, y
 * muestra lo que se ve. El ejemplo solo hace la parte del anfitrión: los datos del dispositivo,
 * la duración que daría el decodificador de audio, el reloj y arrancar cada actividad que la app
 * pide. Con -Dleccion=N toca la lección N, la escucha hasta el final y pulsa BACK.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

	private static final Looper PRINCIPAL = Looper.getMainLooper();

	/** La duración del audio de la lección, en ms. */
	private static int duracion;

	@Test
	public void arrancar() throws Exception {
		Anfitrion.dispositivo();
		// Robolectric no decodifica audio: la duración es la del mp3 de la lección a 8 kbps constantes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(duracion, 0));
		// Started before MenuPrincipal is built, so the registration the activity sends finds a
		// server already listening.
		SitioAcme sitio = new SitioAcme();
		try {
			// setup() runs create, start, postCreate and resume, and makes the activity visible.
			MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
			ListView lv = (ListView) menu.findViewById(R.id.ListView01);
			System.out.println("== " + menu.getTitle());
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				System.out.println(i + "  " + lv.getAdapter().getItem(i));
			}
			// Waits at most 100 × 50 ms = 5 s for the first registration. It idles the main looper
			// each time, so work posted to the main thread can run.
			for (int i = 0; i < 100 && sitio.getRegistros().isEmpty(); i++) {
				Thread.sleep(50);
				shadowOf(PRINCIPAL).idle();
			}
			// One more wait and idle, so a "registrado" value written after the server's answer
			// shows in the print below.
			Thread.sleep(200);
			shadowOf(PRINCIPAL).idle();
			System.out.println("registrado = " + menu.getSharedPreferences("perfil", Context.MODE_PRIVATE).getInt("registrado", 0));
			// Without -Dleccion the run ends after the list. A value outside 0–6 fails in
			// escuchar's asset table, and a value that is not a number fails in parseInt.
			String leccion = System.getProperty("leccion");
			if (leccion != null) {
				escuchar(menu, lv, Integer.parseInt(leccion));
			}
		} finally {
			sitio.parar();
		}
	}

	private void escuchar(MenuPrincipal menu, ListView lv, int n) throws Exception {
		// The view is null; position and id are both n, which is enough for the list's click
		// listener to pick row n.
		lv.performItemClick(null, n, n);
		// Takes the intent MenuPrincipal asked to start, so MenuModulo can be built from it.
		Intent i = shadowOf(menu).getNextStartedActivity();
		MenuModulo modulo = Robolectric.buildActivity(MenuModulo.class, i).setup().get();
		Intent r = shadowOf(modulo).getNextStartedActivity();
		// Asset base names indexed by row, in list order: row 3 is Concertando, the lesson
		// ReproductorbinTest expects for row 3.
		String asset = new String[] { "Anuncios_binaurality", "Buscando_Binaurality", "Compra_Binaurality", "Concertando_Binaurality",
				"Corazones_Binaurality", "Paella_Binaurality", "Viaje_Binaurality" }[n];
		try (AssetFileDescriptor afd = menu.getAssets().openFd(asset + ".mp3")) {
			// The byte length is used as milliseconds. At 8 kbps a file holds 1000 bytes per
			// second, so a 96,000-byte file gives 96,000 ms. This has to be set before the player
			// is built, because the provider reads it then.
			duracion = (int) afd.getLength();
		}
		ActivityController<Reproductorbin> c = Robolectric.buildActivity(Reproductorbin.class, r).setup();
		Reproductorbin rep = c.get();
		// Prints the lesson title and the latest toast the player showed.
		System.out.println("== " + ((TextView) rep.findViewById(R.id.titrepb)).getText() + "  (" + ShadowToast.getTextOfLatestToast() + ")");
		SeekBar sb = (SeekBar) rep.findViewById(R.id.SeekBar01);
		ViewFlipper vf = (ViewFlipper) rep.findViewById(R.id.ViewFlipper02);
		String visto = "";
		String hora = "";
		// Child 0 is shown while the audio plays, and the player switches to another child when it
		// ends. If that never happens, this loop does not stop.
		while (vf.getDisplayedChild() == 0) {
			Anfitrion.tic(sb);
			String tiempo = ((TextView) rep.findViewById(R.id.tiempo)).getText().toString();
			String ahora = lineas(rep, R.id.texto) + "\n  --\n" + lineas(rep, R.id.textoes);
			// Prints the time label and the transcript only when they change, not on every tic.
			if (!tiempo.equals(hora)) {
				System.out.println(tiempo);
				hora = tiempo;
			}
			if (!ahora.equals(visto)) {
				System.out.println(ahora);
				visto = ahora;
			}
		}
		System.out.println("== fin del audio; BACK");
		// BACK first, then the controller is torn down, so the player's tic thread ends before the
		// list state is printed.
		rep.onBackPressed();
		c.pause().stop().destroy();
		shadowOf(PRINCIPAL).idle();
		System.out.println(ShadowToast.getTextOfLatestToast() + "; la lista " + (menu.isFinishing() ? "se ha cerrado" : "sigue abierta"));
	}

	/** El texto de la transcripción, una línea por frase, con el color con que se ve. */
	private static String lineas(Reproductorbin rep, int id) {
		TextView tv = (TextView) rep.findViewById(id);
		Spanned s = (Spanned) tv.getText();
		StringBuilder b = new StringBuilder();
		// inicio is each line's offset in the whole text; the + 1 below counts the '\n' that split
		// removed.
		int inicio = 0;
		// The -1 limit keeps every empty piece, so blank lines are skipped in the output but still
		// advance inicio.
		for (String linea : s.toString().split("\n", -1)) {
			if (!linea.trim().isEmpty()) {
				ForegroundColorSpan[] colores = s.getSpans(inicio, inicio + linea.length(), ForegroundColorSpan.class);
				// When several color spans cover a line, the last one returned wins; with none,
				// the TextView's own color applies.
				int color = colores.length == 0 ? tv.getCurrentTextColor() : colores[colores.length - 1].getForegroundColor();
				// Any color other than pure yellow or red is printed as blanco.
				String nombre = color == Color.YELLOW ? "amarillo" : color == Color.RED ? "rojo" : "blanco";
				// Pads the bracketed name to at least 9 characters: "[rojo]" gets three spaces,
				// while "[amarillo]" is already 10 and gets none.
				b.append(String.format("  %-9s%s%n", "[" + nombre + "]", linea));
			}
			inicio += linea.length() + 1;
		}
		// Drops the final line break added by %n.
		return b.toString().stripTrailing();
	}
}
