/*
 * Opens lessons through the real intent chain and checks the player's audio source, transcript
 * colors, seek bar, phrase buttons, pause and play, rotation, HOME notification, screen-off and
 * BACK. Robolectric plays no audio: the media info provider gives every source 12,500 ms, and the
 * player's own tic thread moves the bar while Anfitrion.tic moves the clock 500 ms at a time. Each
 * test keeps its controller in a field, so @After can destroy it and stop that thread before the
 * next test.
 */
package com.app.free.escuchayaprende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReproductorbinTest {

	/** Lo que el decodificador del dispositivo diría de cada lección: 12,5 s de audio. */
	private final List<DataSource> fuentes = new ArrayList<DataSource>();
	private MenuPrincipal lista;
	private ActivityController<Reproductorbin> controlador;
	private Reproductorbin rep;

	@Before
	public void anfitrion() {
		// Each descriptor becomes a DataSource named by its offset, so the player's source can be
		// matched to one asset's descriptor.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Records every source the player sets, and answers 12,500 ms with no preparation delay,
		// so prepare completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			fuentes.add(ds);
			return new ShadowMediaPlayer.MediaInfo(12500, 0);
		});
	}

	/** El tic del reproductor sigue hasta que este se destruye, y no debe llegar a otra prueba. */
	@After
	public void pantallaEncendidaYReproductorCerrado() {
		// Undoes the SCREEN_OFF that one test sends, before the player is destroyed.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// Null when a test never built a player, as in the first test.
		if (controlador != null) {
			controlador.destroy();
		}
	}

	/** Toca la fila n de la lista y arranca, como Android, cada actividad que la app pide. */
	private Intent tocarLeccion(int n) {
		// Kept in a field so a test can check that BACK from the player leaves the list open.
		lista = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
		ListView lv = (ListView) lista.findViewById(R.id.ListView01);
		lv.performItemClick(null, n, n);
		return shadowOf(lista).getNextStartedActivity();
	}

	private void abrirLeccion(int n) {
		MenuModulo menu = Robolectric.buildActivity(MenuModulo.class, tocarLeccion(n)).setup().get();
		controlador = Robolectric.buildActivity(Reproductorbin.class, shadowOf(menu).getNextStartedActivity()).setup();
		rep = controlador.get();
	}

	/** Deja correr el reloj en pasos de 500 ms, esperando cada vez el tic del hilo del reproductor. */
	private void reproducir(int ms) throws InterruptedException {
		// Rounds up to whole 500 ms steps: 1000 gives two tics, and so would 700.
		for (int t = 0; t < ms; t += 500) {
			Anfitrion.tic((SeekBar) rep.findViewById(R.id.SeekBar01));
		}
	}

	private String texto(int id) {
		return ((TextView) rep.findViewById(id)).getText().toString();
	}

	/**
	 * El color con que se ve la frase: el del último color que la cubre, o el del texto. Html no
	 * da color al blanco puro (Color.getHtmlColor lo devuelve como -1, su valor de error).
	 */
	private int color(int id, String frase) {
		TextView tv = (TextView) rep.findViewById(id);
		Spanned s = (Spanned) tv.getText();
		// Uses the last occurrence of the phrase in the text.
		int i = s.toString().lastIndexOf(frase);
		assertTrue(frase + " en " + s, i >= 0);
		ForegroundColorSpan[] colores = s.getSpans(i, i + frase.length(), ForegroundColorSpan.class);
		return colores.length == 0 ? tv.getCurrentTextColor() : colores[colores.length - 1].getForegroundColor();
	}

	private int flipper() {
		return ((ViewFlipper) rep.findViewById(R.id.ViewFlipper02)).getDisplayedChild();
	}

	private void pulsar(int id) {
		rep.findViewById(id).performClick();
	}

	/** Los hilos del tic que siguen vivos, de todos los reproductores abiertos. */
	private static long tics() {
		// Counts live threads whose class is nested in Reproductorbin, across every player still
		// open in this JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == Reproductorbin.class).count();
	}

	private int progreso() {
		return ((SeekBar) rep.findViewById(R.id.SeekBar01)).getProgress();
	}

	/** Los cambios de ciclo de vida y los avisos adelantan el reloj del anfitrión unos ms. */
	private void assertPosicion(int ms) {
		// Allows 100 ms either way.
		assertEquals(ms, progreso(), 100);
	}

	@Test
	public void laFilaAbreMenuModuloQueAbreElReproductorDeEsaLeccion() {
		Intent i = tocarLeccion(3);
		assertEquals(MenuModulo.class.getName(), i.getComponent().getClassName());
		MenuModulo menu = Robolectric.buildActivity(MenuModulo.class, i).setup().get();
		Intent rep = shadowOf(menu).getNextStartedActivity();
		assertEquals(Reproductorbin.class.getName(), rep.getComponent().getClassName());
		assertEquals(3, rep.getIntExtra("modulo", -1));
		assertTrue(rep.getBooleanExtra("version", false));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void elReproductorAbreLaLeccionYEmpiezaASonar() throws Exception {
		MenuModulo menu = Robolectric.buildActivity(MenuModulo.class, tocarLeccion(3)).setup().get();
		// Only create() runs, so the data source, texts, toast and keep-screen-on flag are checked
		// before start and resume.
		controlador = Robolectric.buildActivity(Reproductorbin.class, shadowOf(menu).getNextStartedActivity()).create();
		rep = controlador.get();
		try (AssetFileDescriptor afd = rep.getAssets().openFd("Concertando_Binaurality.mp3")) {
			// Passes only if the player was given a source with the same offset and length as this
			// asset's descriptor.
			assertTrue(fuentes.contains(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength())));
		}
		assertEquals("Concertando una entrevista", texto(R.id.titrepb));
		assertEquals("I am calling about the job.", texto(R.id.texto));
		assertEquals("Llamo por el puesto de trabajo.", texto(R.id.textoes));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Para escuchar la lección minimizada"));
		assertTrue((rep.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		controlador.start().postCreate(null).resume().visible();
		assertEquals(0, flipper());
		reproducir(1000);
		assertPosicion(2020);
	}

	@Test
	public void laTranscripcionSigueAlAudioHastaElFin() throws Exception {
		abrirLeccion(5);
		reproducir(1000);
		// The total is 12,500 ms, and whole seconds give "00:12".
		assertEquals("00:02 / 00:12", texto(R.id.tiempo));
		reproducir(1000);
		assertEquals(Color.YELLOW, color(R.id.texto, "Add the chicken and the vegetables."));
		assertEquals(Color.YELLOW, color(R.id.textoes, "Añade el pollo y las verduras."));
		assertEquals(Color.WHITE, color(R.id.texto, "Then add the rice and the water."));
		reproducir(3000);
		assertEquals(Color.YELLOW, color(R.id.texto, "Then add the rice and the water."));
		assertEquals(Color.WHITE, color(R.id.texto, "Wait twenty minutes and enjoy."));
		reproducir(6000);
		assertTrue(texto(R.id.texto).endsWith("Fin de la lección"));
		assertTrue(texto(R.id.textoes).endsWith("Fin de la lección"));
	}

	@Test
	public void laBarraLlevaElAudioYLaTranscripcionALaFrase() throws Exception {
		abrirLeccion(0);
		SeekBar sb = (SeekBar) rep.findViewById(R.id.SeekBar01);
		// Calls the listener around setProgress the way a finger drag would, so the player seeks
		// to 7000 when tracking stops.
		SeekBar.OnSeekBarChangeListener arrastre = shadowOf(sb).getOnSeekBarChangeListener();
		arrastre.onStartTrackingTouch(sb);
		sb.setProgress(7000);
		arrastre.onStopTrackingTouch(sb);
		reproducir(500);
		// 7000 plus one 500 ms tic.
		assertPosicion(7500);
		assertEquals(Color.WHITE, color(R.id.texto, "Job advertisements."));
		assertEquals(Color.WHITE, color(R.id.texto, "We are looking for a sales assistant."));
		assertEquals(Color.YELLOW, color(R.id.texto, "Experience is not necessary."));
		assertEquals(Color.YELLOW, color(R.id.textoes, "No se necesita experiencia."));
		assertEquals(Color.WHITE, color(R.id.texto, "Send your CV by email."));
	}

	@Test
	public void losBotonesDeFraseSaltanAlInicioDeLaFrase() throws Exception {
		abrirLeccion(2);
		reproducir(500);
		// After one tic the bar reads 3500, so ImageButton05 jumped to 3000.
		pulsar(R.id.ImageButton05);
		reproducir(500);
		assertPosicion(3500);
		assertEquals(Color.WHITE, color(R.id.texto, "How much is this jacket?"));
		assertEquals(Color.YELLOW, color(R.id.texto, "It is on sale today."));
		// A reading of 500 after one tic means ImageButton04 jumped back to 0.
		pulsar(R.id.ImageButton04);
		reproducir(500);
		assertPosicion(500);
		assertEquals(Color.YELLOW, color(R.id.texto, "How much is this jacket?"));
		assertEquals(Color.WHITE, color(R.id.texto, "It is on sale today."));
	}

	@Test
	public void pausaYPlayYElFinDelAudio() throws Exception {
		abrirLeccion(1);
		reproducir(500);
		// ImageButton02 pauses: the flipper shows child 1 and the bar stays still until
		// ImageButton01 plays again.
		pulsar(R.id.ImageButton02);
		int pausa = progreso();
		reproducir(1000);
		assertEquals(1, flipper());
		assertEquals(pausa, progreso());
		pulsar(R.id.ImageButton01);
		reproducir(500);
		assertEquals(0, flipper());
		assertPosicion(2020);
		// 11,000 ms more reaches the 12,500 ms end, and the flipper goes back to child 1.
		reproducir(11000);
		assertEquals(1, flipper());
		// Lo que la transcripción muestra al volver a sonar.
		assertTrue(rep.impres.contains("Pulsa play para volver a escuchar el audio"));
	}

	@Test
	public void alGirarLaPantallaElReproductorViejoSueltaSuAudioYSuTic() throws Exception {
		abrirLeccion(3);
		// Reads the private field "mp" by reflection, so that name must not change.
		MediaPlayer viejo = ReflectionHelpers.getField(rep, "mp");
		long tics = tics();
		// recreate destroys this activity and builds a new one. The old MediaPlayer must reach
		// END, and the tic thread count must stay the same, because the new player starts one.
		controlador.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(viejo).getState());
		assertEquals(tics, tics());
	}

	@Test
	public void conHomeSigueSonandoConUnaNotificacionQueVuelveALaLeccion() throws Exception {
		abrirLeccion(4);
		// Pause and stop without BACK, as HOME does.
		controlador.pause().stop();
		NotificationManager nm = (NotificationManager) rep.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		// getSavedIntent gives the intent wrapped by the notification's PendingIntent.
		Intent vuelta = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Reproductorbin.class.getName(), vuelta.getComponent().getClassName());
		assertEquals(4, vuelta.getIntExtra("modulo", -1));
		// The bar still moves after stop, so the audio keeps playing in the background.
		reproducir(1000);
		assertPosicion(2020);
	}

	@Test
	public void conLaPantallaApagadaSalirPausa() throws Exception {
		abrirLeccion(4);
		reproducir(500);
		// Screen off, then leaving the activity: no notification is posted and the bar stops.
		rep.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		controlador.pause().stop();
		NotificationManager nm = (NotificationManager) rep.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		int pausa = progreso();
		reproducir(1000);
		assertEquals(pausa, progreso());
	}

	@Test
	public void backParaElAudioQuitaLaNotificacionYVuelveALaLista() throws Exception {
		abrirLeccion(6);
		reproducir(500);
		// Coming back to the front leaves the one notification in place until BACK.
		controlador.pause().stop().restart().resume();
		NotificationManager nm = (NotificationManager) rep.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		rep.onBackPressed();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("Cerrando reproductor binaural", ShadowToast.getTextOfLatestToast());
		assertTrue(rep.isFinishing());
		assertFalse(lista.isFinishing());
		int parada = progreso();
		reproducir(1000);
		assertEquals(parada, progreso());
	}
}
