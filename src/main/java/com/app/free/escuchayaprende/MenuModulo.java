/*
 * Reads the "titulo" extra (0 if absent) and passes it on as "modulo", with "version" set to true.
 * finish() runs right after startActivity, so this activity shows nothing.
 */
package com.app.free.escuchayaprende;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Abre el reproductor binaural de la lección elegida en la lista y se cierra, para que BACK vuelva a la lista. */
public class MenuModulo extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = new Intent(this, Reproductorbin.class);
		i.putExtra("modulo", getIntent().getIntExtra("titulo", 0));
		i.putExtra("version", true);
		startActivity(i);
		finish();
	}
}
