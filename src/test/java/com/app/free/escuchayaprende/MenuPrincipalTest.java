/*
 * Drives MenuPrincipal in Robolectric: the list rows and icons, the rating dialog that depends on
 * launch count, the options menu and exit question, the corner-touch sequence, and the
 * registration POST. arrancar builds a new activity on each call, so calling it n times stands for
 * n launches. All tests read the "perfil" preferences through the application, and Robolectric
 * gives each test a fresh application, so the counters start empty in every test.
 */
package com.app.free.escuchayaprende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import example.acme.SitioAcme;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

	/**
	 * Expected drawable for each row, in list order.
	 */
	private static final int[] ICONOS = { R.drawable.mcanuncios_trabajo, R.drawable.mcbuscando, R.drawable.mccompra,
			R.drawable.mcccanditado, R.drawable.mccorazones, R.drawable.mcpaella, R.drawable.mcviaje };

	private SharedPreferences perfil() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("perfil", Context.MODE_PRIVATE);
	}

	private MenuPrincipal arrancar() {
		return Robolectric.buildActivity(MenuPrincipal.class).setup().get();
	}

	@Test
	public void laListaMuestraLasSieteLeccionesConSusIconos() {
		MenuPrincipal a = arrancar();
		ListView lv = (ListView) a.findViewById(R.id.ListView01);
		String[] nombres = a.getResources().getStringArray(R.array.modulos_array);
		assertEquals(7, lv.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			View fila = lv.getAdapter().getView(i, null, lv);
			assertEquals(nombres[i], ((TextView) fila.findViewById(R.id.TextView01)).getText().toString());
			ImageView icono = (ImageView) fila.findViewById(R.id.ImageView01);
			assertEquals(ICONOS[i], shadowOf(icono.getDrawable()).getCreatedFromResId());
		}
		assertEquals("Sabroso: Paella", nombres[5]);
		LinearLayout layout = (LinearLayout) a.findViewById(R.id.mainLayout);
		// The banner is the layout's second child, just after the list.
		assertTrue(layout.getChildAt(1) instanceof AdView);
	}

	@Test
	public void laEvaluacionSePideEnElSegundoTerceroYCuartoArranque() {
		arrancar();
		assertNull(ShadowDialog.getLatestDialog());
		for (int i = 2; i <= 4; i++) {
			Dialog anterior = ShadowDialog.getLatestDialog();
			arrancar();
			assertNotSame(anterior, ShadowDialog.getLatestDialog());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		Dialog cuarto = ShadowDialog.getLatestDialog();
		arrancar();
		assertSame(cuarto, ShadowDialog.getLatestDialog());
	}

	@Test
	public void masTardeVuelveAEmpezarYAhoraAbreLaTiendaYNoPideMas() {
		arrancar();
		arrancar();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2_dialog).performClick();
		assertEquals(0, perfil().getInt("rating", -1));
		arrancar();
		assertEquals(1, perfil().getInt("rating", -1));
		MenuPrincipal a = arrancar();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Ahora", ((TextView) d.findViewById(R.id.button1_dialog)).getText().toString());
		d.findViewById(R.id.button1_dialog).performClick();
		assertEquals(5, perfil().getInt("rating", -1));
		assertEquals("market://details?id=com.app.free.escuchayaprende", shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(d.isShowing());
		arrancar();
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void tocarLaImagenTambienAbreLaTienda() {
		arrancar();
		MenuPrincipal a = arrancar();
		ImageView imagen = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image_dialog);
		// A single ACTION_DOWN at (1, 1) is enough for the image to act.
		imagen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(5, perfil().getInt("rating", -1));
		assertEquals("market://details?id=com.app.free.escuchayaprende", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void elMenuAbreLaWebElAcercaDeYPreguntaAntesDeSalir() {
		// Rating 5 is set first, so no rating dialog opens and the latest dialog is the about
		// dialog.
		perfil().edit().putInt("rating", 5).commit();
		MenuPrincipal a = arrancar();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.web));
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.acme.example", web.getDataString());
		a.onOptionsItemSelected(menu.findItem(R.id.acercade));
		TextView texto = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
		assertTrue(texto.getText().toString().contains("Acme Lenguas"));
		a.onOptionsItemSelected(menu.findItem(R.id.salir));
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Deseas realmente salir?", shadowOf(pregunta).getMessage().toString());
		// The negative answer, then idling, leaves the activity running. BACK asks the same
		// question again, and the positive answer finishes it.
		pregunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/**
	 * Sends a down and an up at the same point and time through the activity's own dispatch, so it
	 * sees window coordinates.
	 */
	private void tocar(MenuPrincipal a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void lasCuatroEsquinasEnOrdenMuestranLosAgradecimientos() {
		perfil().edit().putInt("rating", 5).commit();
		MenuPrincipal a = arrancar();
		tocar(a, 5, 5);
		tocar(a, 475, 795);
		// (240, 790) is not a corner, and after it the round shows no dialog. The full four-corner
		// order that follows shows the thanks dialog.
		tocar(a, 240, 790);
		tocar(a, 475, 5);
		tocar(a, 5, 795);
		assertNull(ShadowDialog.getLatestDialog());
		tocar(a, 5, 5);
		tocar(a, 475, 795);
		tocar(a, 475, 5);
		tocar(a, 5, 795);
		assertEquals("Agradecimientos Ana y Luis!!", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	/**
	 * Polls at most 500 × 20 ms = 10 s, idling the looper each time, then asserts, so a timeout
	 * fails with the expected and actual values.
	 */
	private void esperar(String clave, int valor) throws InterruptedException {
		for (int i = 0; i < 500 && perfil().getInt(clave, -1) != valor; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(valor, perfil().getInt(clave, -1));
	}

	@Test
	public void elRegistroLlegaAlSitioConLosDatosDelDispositivo() throws Exception {
		// Set before the activity is built, so its registration reads these values.
		Anfitrion.dispositivo();
		SitioAcme sitio = new SitioAcme();
		try {
			arrancar();
			// "registrado" reaches 3 once the server has answered, and only then is the stored
			// form read.
			esperar("registrado", 3);
			Map<String, String> registro = sitio.getRegistros().get(0);
			assertEquals("es", registro.get("dispositivo"));
			assertEquals("356938035643809", registro.get("num_serie"));
			assertEquals("07", registro.get("so"));
			assertEquals("a_v1.3_EA", registro.get("software"));
			// A second launch with "registrado" already at 3 gets time to send, and the server
			// still holds only one registration.
			arrancar();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, sitio.getRegistros().size());
		} finally {
			sitio.parar();
		}
	}

	@Test
	public void sinServidorElRegistroQuedaEnCero() throws Exception {
		// Starts from 1 with no server listening, and expects the failed registration to set the
		// value back to 0.
		perfil().edit().putInt("registrado", 1).commit();
		arrancar();
		esperar("registrado", 0);
	}
}
