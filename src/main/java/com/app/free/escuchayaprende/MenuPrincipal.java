/*
 * Main menu activity: it lists lesson modules and opens MenuModulo for the tapped row, and runs
 * start-up chores whose state lives in the "perfil" shared preferences. On each launch onCreate
 * advances a rating counter that decides whether ratetheapp asks for a store review. While the
 * stored registration flag allows it and a network is up, it chains two background tasks:
 * registrarWeb reads telephony values into shared fields, then postBinaural sends them in a form
 * POST and records the outcome. Options menu items and the back key lead to a web page, an info
 * dialog or an exit confirmation, and a four-corner touch sequence opens a hidden dialog.
 */
package com.app.free.escuchayaprende;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.airpush.android.Airpush;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class MenuPrincipal extends Activity {
	
	/**
	 * Labels of the main list, loaded in onCreate; IconicAdapter also reads them by position to
	 * pick each row's icon.
	 */
	private String [] modulos; 
	/**
	 * Second set of labels, read only by IconicAdapter2.
	 */
	private String [] otros;
	/**
	 * In-memory copy of the stored "rating" counter: 0 starts counting, 1 to 3 show the review
	 * dialog on launch, and 4 or more (5 after choosing to rate) suppress it.
	 */
	private Integer rating;
	/**
	 * Stored registration flag: postBinaural writes 3 after a server reply and 0 after a failure,
	 * and onCreate maps 1 to 0, so only 0 or 1 leads to a registration attempt.
	 */
	private Integer registrado;
	private Resources res;
	private ListView lv;
	/**
	 * Shared by every writer in this class and reassigned before each use; each write commits at
	 * once so the next launch sees it.
	 */
	protected SharedPreferences.Editor editor;
	
	/**
	 * Filled by registrarWeb on its background thread and copied by postBinaural when that task is
	 * constructed.
	 */
	private String compania;
	private String imei;
	private String soft;
	
    String comprar;
	
	/**
	 * Progress through the hidden corner sequence in onTouchEvent, from 0 (none) to 4 (complete).
	 */
	private int esquinasTocadas = 0;
	
	/** Called when the activity is first created. */
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new Airpush(getApplicationContext(), "AIRPUSH_APP_ID", "AIRPUSH_API_KEY", false, true, true);
		 
		setContentView(R.layout.main);
		
		AdView adView = new AdView(this, AdSize.BANNER, "ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest()); 
		
		// The same preference file that every other method here reads and writes.
		SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE); 
		
		registrado = settings.getInt("registrado", 0);
		
		rating = settings.getInt("rating",0);
		
		// Example: stored 0 writes 1 and shows nothing; stored 1 becomes 2, ratetheapp saves it
		// and shows the dialog; stored 3 becomes 4, the dialog shows one last time, and later
		// launches skip this block.
		if (rating < 4) {
			if (rating == 0) {
				editor = settings.edit();
				editor.putInt("rating", 1);
				editor.commit();
			}
			else{
				// Incremented only in memory here; ratetheapp persists this value.
				rating++;
				ratetheapp();
				
			}
		
		}
		
		// A stored 1 is handled like 0, so the device is registered again.
		if (registrado == 1) {
			registrado = 0;
		}
		
		// Registration runs at most once per launch and only with a network; a stored 3 skips it
		// on every later launch.
		if (registrado == 0 && isOnline()) {
			
			new registrarWeb().execute();
			
		}
			        
		lv = (ListView) findViewById(R.id.ListView01);

		res = getResources();
		modulos =  res.getStringArray(R.array.modulos_array);
		otros = res.getStringArray(R.array.modulos_array2);
		comprar = res.getString(R.string.otras_lecs);
		
		// Must come after modulos is loaded, because IconicAdapter's constructor hands that array
		// to ArrayAdapter.
		lv.setAdapter(new IconicAdapter()); 
		lv.setTextFilterEnabled(true);
		
		
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> a, View v, int position, long id ) 
			{
				
				
					// MenuModulo receives the row position under "titulo", not the label text.
					Intent i = new Intent(MenuPrincipal.this, MenuModulo.class);
					i.putExtra("titulo", position);
					startActivity(i);
					
				
			}
		});
			
	}//fin metodo oncreate
	
	/**
	 * Builds the review dialog from custom_dialog. Tapping the image or "Ahora" stores 5 and opens
	 * the store page, which stops future prompts; "Más tarde" stores 0, so the next launch writes
	 * 1 and the prompt returns on the launch after that.
	 */
	public void ratetheapp(){
		
		final Dialog dialog = new Dialog(this);
		
		dialog.setOwnerActivity(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle("Evalúa Escucha y Aprende Inglés");
		
		TextView texto = (TextView) dialog.findViewById(R.id.text_dialog);
		texto.setText("Si ya la has probado te agradecemos una evaluación en el Android Market!!");
		ImageView image = (ImageView) dialog.findViewById(R.id.image_dialog);
		image.setImageResource(R.drawable.tienda_pres);
		// Acts on the first touch event it receives, so it does not wait for a complete tap.
		image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE); 
				editor = settings.edit();
				editor.putInt("rating",5);
				editor.commit();
				
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.app.free.escuchayaprende"));
				startActivity(goToMarket);
				dialog.dismiss();
				
				return true;
			}
		});
		
		Button boton =(Button) dialog.findViewById(R.id.button1_dialog);
		boton.setText("Ahora");
		boton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE); 
				editor = settings.edit();
				editor.putInt("rating",5);
				editor.commit();
				
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.app.free.escuchayaprende"));
				startActivity(goToMarket);
				dialog.dismiss();
				
			}
		});
		Button boton2 =(Button) dialog.findViewById(R.id.button2_dialog);
		boton2.setText("Más tarde");
		boton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE); 
				editor = settings.edit();
				editor.putInt("rating", 0);
				editor.commit();
				
				dialog.dismiss();
				
			}
		});
		
		// Saves the incremented counter before showing; a later button press overwrites it, while
		// closing the dialog any other way keeps this value.
		SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE); 
		editor = settings.edit();
		editor.putInt("rating",rating);
		editor.commit();
		dialog.show();
		}
	
	/**
	 * getActiveNetworkInfo returns null when no network is active; the resulting
	 * NullPointerException is caught, so the method then returns false.
	 */
	public boolean isOnline() {
	     ConnectivityManager cm =
	         (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     boolean connected = false;
		try {
			connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (NullPointerException nullp) {
			// no active network
		}
	     return connected;
	 }
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mimenu, menu);
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
        // Every item, known or not, is reported as handled by returning true.
        switch (item.getItemId()) {
        
        case R.id.web:
        	
       		paginabin();
        	
        	break;

        case R.id.acercade:
        	
        	acercade();
        	
        	break;
        	
        case R.id.salir:
        	
        	salir();
        	
        	break;
        }
        
        return true;
    }
	
	/**
	 * Reuses the custom_dialog layout for an information box, setting only its title, text and
	 * image.
	 */
	public void acercade() {
		
		final Dialog dialog = new Dialog(this);
		dialog.setOwnerActivity(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle("Información Acme App");
		
		TextView texto = (TextView) dialog.findViewById(R.id.text_dialog);
		texto.setText("Esta aplicación ha sido integramente desarrollada por Acme Lenguas S.L. v1.3 para más información info@acme.example ");		
		
		ImageView image = (ImageView) dialog.findViewById(R.id.image_dialog);
		image.setImageResource(R.drawable.android);
		
		dialog.show(); 
				
	}
	
	/**
	 * The back key never closes the activity directly; it always goes through the exit
	 * confirmation.
	 */
	@Override
    public void onBackPressed() {
       
		salir();
		
    }
	
	/**
	 * Built as non-cancelable, so the user must answer "Si" or "No" to close it.
	 */
	public void salir() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Deseas realmente salir?")
		       .setCancelable(false)
		       .setPositiveButton("Si", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // Returns the launching intent as the result and finishes any child
		                // started with request code 1 before closing itself.
		                MenuPrincipal.this.setResult(RESULT_OK,MenuPrincipal.this.getIntent());
		                MenuPrincipal.this.finishActivity(1); 
		                MenuPrincipal.this.finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
		
	public void paginabin() {
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse("http://www.acme.example"));
		startActivity(intent);
		
	}
	
	/**
	 * Row adapter for modulos: ArrayAdapter fills TextView01 with the label, then getView sets
	 * ImageView01 by comparing that label with fixed strings.
	 */
	class IconicAdapter extends ArrayAdapter<String> {
        
        IconicAdapter() {
                super(MenuPrincipal.this, R.layout.row, R.id.TextView01, modulos);
        }
        
        
        public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                
                ImageView icon = (ImageView) row.findViewById(R.id.ImageView01);
                
                // String.matches tests the whole label as a regular expression; these literals
                // hold no special characters, so each acts as an exact match, and a label matching
                // none keeps the icon already on the row view.
                if (modulos[position].matches("Anuncios de trabajo")){
                	icon.setImageResource(R.drawable.mcanuncios_trabajo);
                }
                
                if (modulos[position].matches("Buscando trabajo")){
                	icon.setImageResource(R.drawable.mcbuscando);
                }
                
                if (modulos[position].matches("Compra inteligente")){
                	icon.setImageResource(R.drawable.mccompra);
                }
                
                if (modulos[position].matches("Concertando una entrevista")){
                	icon.setImageResource(R.drawable.mcccanditado);
                }
                
                if (modulos[position].matches("Corazones solitarios")){
                	icon.setImageResource(R.drawable.mccorazones);
                }
                
                if (modulos[position].matches("Sabroso: Paella")){
                	icon.setImageResource(R.drawable.mcpaella);
                }
                
                if (modulos[position].matches("Viaje seguro")){
                	icon.setImageResource(R.drawable.mcviaje);
                }
                
               return row;
        }
	}
	
	/**
	 * Same scheme as IconicAdapter, applied to the otros labels.
	 */
	class IconicAdapter2 extends ArrayAdapter<String> {
        
        IconicAdapter2() {
                super(MenuPrincipal.this, R.layout.row, R.id.TextView01, otros);
        }
        
        
        public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                
                ImageView icon = (ImageView) row.findViewById(R.id.ImageView01);
                
                if (otros[position].matches("Hablando en el trabajo")){
                	icon.setImageResource(R.drawable.mcharla);
                }
                
                if (otros[position].matches("Presentando un producto")){
                	icon.setImageResource(R.drawable.mpresentar_producto);
                }
	                
               return row;
        }
	}
	
	/**
	 * Receives only touches that no view consumed. Each ACTION_DOWN advances esquinasTocadas if it
	 * lands in the next corner in the order top-left, bottom-right, top-right, bottom-left, and
	 * otherwise resets it; a top-left touch always restarts at 1.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
			// Example: touches at (10, 50), (470, 800), (470, 40), (5, 790) step the counter
			// through 1, 2, 3, 4 and open the dialog; a touch at (200, 400) in between resets it
			// to 0.
			if (event.getX() <= 20 && event.getY() <= 90  ) {
				esquinasTocadas = 1;
			} else if (event.getX() >= 460 && event.getY() >= 780 && esquinasTocadas==1) {
				esquinasTocadas = 2;
			} else if (event.getX() >= 460 && event.getY() <= 90 && esquinasTocadas==2) {
				esquinasTocadas = 3;
			} else if ((event.getX() <= 20 && event.getY() >= 780 && esquinasTocadas==3)) {
				esquinasTocadas = 4;
			} 
			 else esquinasTocadas = 0;
			
			// The counter stays at 4 until the next ACTION_DOWN, which resets or restarts it.
			if (esquinasTocadas == 4){
				final Dialog dialog = new Dialog(this);
				dialog.setTitle("Agradecimientos Ana y Luis!!");
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				
				dialog.show();
			}
			
			Log.i("x",String.valueOf(event.getX()));
			Log.i("y",String.valueOf(event.getY()));
			Log.i("camino al dialogo",String.valueOf(esquinasTocadas));
			}
				
		// All events are consumed, whether or not they are ACTION_DOWN.
		return true;
		
	}
	
	/**
	 * Returns the SIM's ISO country code, which postBinaural sends as "dispositivo".
	 */
	public String compania(){
		
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		return tel.getSimCountryIso();
		
	}
	
	/**
	 * Device identifier, which postBinaural sends as "num_serie".
	 */
	public String imei(){
		
		TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		 
		return tManager.getDeviceId();
	}
	
	/**
	 * Software version, which postBinaural sends as "so".
	 */
	public String soft(){
		
		TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		 
		return tManager.getDeviceSoftwareVersion();
		
	}

	/**
	 * First stage of registration: doInBackground reads the three telephony values off the UI
	 * thread into the activity fields, and onPostExecute, back on the UI thread, starts
	 * postBinaural only after they are set.
	 */
	private class registrarWeb extends AsyncTask<Void,Void,Void> {
    	
    	@Override
		protected Void doInBackground(Void... params) {
    		
    		compania = compania();
    		
    		imei = imei();
    		
    		soft = soft();
    		
    		return null;
						
		}
    	
    	@Override
		protected void onPreExecute() {
    		
		}
		
		@Override
		protected void onPostExecute(Void v) {
			
			new postBinaural().execute();
			
		}
    }
    
    /**
     * Second stage: its field initializers copy the activity's values when the task is created, so
     * it must be constructed after registrarWeb has filled them.
     */
    private class postBinaural extends AsyncTask<Void,Void,String> {
    	
    	String limei = imei;
    	String lcompania = compania;
    	String lsoft = soft;
    	
    	@Override
		protected String doInBackground(Void... params) {
    			
			HttpParams parames = new BasicHttpParams();
    		HttpClient client = new DefaultHttpClient(parames);
    		HttpPost post = new HttpPost("http://www.acme.example/smartphone.php");
    		String endResult=null;
    		
    		try {
    			ArrayList<BasicNameValuePair> l = new ArrayList<BasicNameValuePair>();
    			l.add(new BasicNameValuePair("pass","SERVER_PASSWORD"));
    			l.add(new BasicNameValuePair("dispositivo",lcompania));
    			l.add(new BasicNameValuePair("num_serie", limei));
    			l.add(new BasicNameValuePair("so",lsoft));
    			l.add(new BasicNameValuePair("software","a_v1.3_EA"));
    			// The pairs become the form-encoded body of the POST.
    			post.setEntity(new UrlEncodedFormEntity(l));
    		
    		} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
    		
    		try {
    			// BasicResponseHandler returns the body for status codes below 300 and otherwise
    			// throws HttpResponseException, a ClientProtocolException; any failure leaves
    			// endResult null.
    			endResult = client.execute(post,new BasicResponseHandler());
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		// Releases the client's connections whether or not the request succeeded.
    		client.getConnectionManager().shutdown();
    		return endResult;
    	}
    
    	@Override
		protected void onPostExecute(String res) {
    		
			// Any non-null reply, even an empty one, counts as success and stores 3 so later
			// launches skip registration; null stores 0 so the next online launch tries again.
			if (res != null) {
				SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE); 
				editor = settings.edit();
				editor.putInt("registrado", 3);
				editor.commit();
			} else {
				SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE); 
				editor = settings.edit();
				editor.putInt("registrado", 0);
				editor.commit();
			}
			
			
		}
    	
    }
}
