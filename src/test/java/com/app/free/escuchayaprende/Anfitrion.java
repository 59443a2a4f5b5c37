/*
 * Test helpers shared by Inicio and the test classes. dispositivo fixes the country, id and
 * software version that MenuPrincipal's registration sends. tic moves Robolectric's clock and then
 * waits for the player's own background thread to update the seek bar, because that thread runs
 * outside the main looper.
 */
package com.app.free.escuchayaprende;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** La parte del anfitrión que comparten el ejemplo y las pruebas: el dispositivo y el reloj. */
class Anfitrion {

	/** El país de la SIM, el id y la versión de software que da el teléfono. */
	static void dispositivo() {
		TelephonyManager tel = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setSimCountryIso("es");
		shadowOf(tel).setDeviceId("356938035643809");
		shadowOf(tel).setDeviceSoftwareVersion("07");
	}

	/** Deja correr el reloj 500 ms y espera el tic del hilo del reproductor, que mueve la barra. */
	static void tic(SeekBar sb) throws InterruptedException {
		// Runs pending main-thread work first, so the starting progress is read after any earlier
		// update has been applied.
		shadowOf(Looper.getMainLooper()).idle();
		int antes = sb.getProgress();
		// El reloj salta entero antes de correr nada, así cada tic ve el final del paso.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		shadowOf(Looper.getMainLooper()).idle();
		// Polls at most 300 times at 5 ms, about 1.5 s, for the progress to change. A paused or
		// finished player never changes it, so the loop just ends without failing, and callers
		// must check the bar themselves.
		for (int espera = 0; espera < 300 && sb.getProgress() == antes; espera++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
