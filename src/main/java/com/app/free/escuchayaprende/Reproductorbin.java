/*
 * Plays one of seven bundled lesson recordings, chosen by the "modulo" extra, and keeps a
 * two-language transcript in step with it. onCreate prepares the MediaPlayer, loads the matching
 * "frase"+modulo entries into the interval list and starts a background ticker. While audio plays,
 * each tick moves the seek bar through the handler, and the seek bar's change listener rebuilds
 * the HTML strings impres/impresS and their ES twins that fill the two text views. Seeks and the
 * prev/next buttons rebuild the phrase history and set tocado, so the next progress change scrolls
 * down and recomputes the preview. onPause either posts a notification that reopens this activity
 * or pauses the audio, depending on the screen state the receiver last recorded.
 */
package com.app.free.escuchayaprende;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class Reproductorbin extends Activity {
	private ImageButton btnPlay;
	private ImageButton btnPausa;
	private ImageButton next;
	private ImageButton prev;
	private MediaPlayer mp;
	private TextView tiempo;
	private TextView texto;
	private TextView textoes;
	private ListaIntervalos lista;
	private TextView titulo;
	private TextView stream;
	private SeekBar sb;
	private ViewFlipper vf;
	/**
	 * Read from the launching intent. It picks the asset in onCreate and the XML element name in
	 * cargaXML, and it goes back into the notification intent. A value outside 0 to 6 leaves the
	 * player without a source, and the prepare failure is only printed.
	 */
	private Integer modulo;
	/**
	 * Set only by onBackPressed, so that the onPause which follows closing neither posts a
	 * notification nor pauses the already stopped player.
	 */
	public Boolean atras=false;
	/**
	 * impres holds the phrases reached so far, with the current one in yellow. impresS holds the
	 * following phrase as a preview appended after it, and an empty impresS means no preview. The
	 * ES fields play the same roles for the second text view.
	 */
	public String impres;
	public String impresS;
	public String impresES;
	public String impresSES;
	/**
	 * Set when a phrase is within 500 ms of its end. The next progress change scrolls both views
	 * and clears it.
	 */
	public Boolean nuevo=false;
	/**
	 * Set after a drag or a prev/next jump. The next progress change scrolls to the bottom,
	 * recomputes the preview and clears it.
	 */
	public Boolean tocado=false;
	/**
	 * Only read from the extras and forwarded in the notification intent, so a reopened activity
	 * gets the same value.
	 */
	private Boolean vers;
	private ScrollView scrollview;
	private ScrollView scrollviewes;
	private BroadcastReceiver mReceiver;
	private Thread reloj;
    
	 /**
	  * Created in a field initializer, so it is bound to the main thread's looper and
	  * handleMessage may touch views. While the player is paused nothing is updated, so the
	  * display freezes.
	  */
	 private final Handler handler = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	           if (mp.isPlaying()) {
	                // Positions are milliseconds and are shown as seconds, so 65400 ms at 180000
	                // ms total becomes 65 and 180, by integer division.
	                tiempo.setText(FormatoSeg.formatoSeg(mp.getCurrentPosition()/1000, mp.getDuration()/1000));
	                // setProgress invokes onProgressChanged whenever the value actually changes,
	                // and that call drives all the transcript updates below.
	                sb.setProgress(mp.getCurrentPosition());      
	          }
	      }
	 };
	 
/**************************************** GET SCREAN ON OFF*********************/
	   
	   
	    public static class ScreenReceiver extends BroadcastReceiver {

	        /**
	         * Static, so every instance and onPause share one flag. It starts true, so before any
	         * screen event onPause treats the screen as on.
	         */
	        public static boolean wasScreenOn = true;

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Only the two actions registered in onCreate arrive here. Any other action would
	            // leave the flag unchanged.
	            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	                wasScreenOn = false;
	            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	                wasScreenOn = true;
	            }
	        }

	    }

	   
	     /****************************************************************************/
	 

	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  //Mantener la pantalla encendida
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  setContentView(R.layout.reproductorbin);
	  
	  // Registered once per activity instance and unregistered in onDestroy, so each instance
	  // keeps its own receiver only while it lives.
	  IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	  filter.addAction(Intent.ACTION_SCREEN_OFF);
	  mReceiver = new ScreenReceiver();
	  registerReceiver(mReceiver, filter);

	  
	   Bundle extras = getIntent().getExtras();
	   // Bundle.getInt yields 0 when the key is missing, which selects the first lesson.
	   modulo = extras.getInt("modulo");
	   vers=extras.getBoolean("version");
	   titulo=(TextView)findViewById(R.id.titrepb);
	   
	   mp=new MediaPlayer();
	   try {
	    // Each case opens a packaged MP3 by descriptor, start offset and length, because an asset
	    // lives inside the package and not as a standalone file. The descriptor may be closed as
	    // soon as setDataSource returns.
	    switch (modulo){
	    case 0:
	     AssetFileDescriptor afd = getAssets().openFd("Anuncios_binaurality.mp3");
	     mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
	     afd.close();
	     titulo.setText("Anuncios de trabajo");
	     break;
	    case 1:
	     AssetFileDescriptor afd2 = getAssets().openFd("Buscando_Binaurality.mp3");
	     mp.setDataSource(afd2.getFileDescriptor(),afd2.getStartOffset(),afd2.getLength());
	     afd2.close();
	     titulo.setText("Buscando trabajo");
	     break;
	    case 2:
	     AssetFileDescriptor afd3 = getAssets().openFd("Compra_Binaurality.mp3");
	     mp.setDataSource(afd3.getFileDescriptor(),afd3.getStartOffset(),afd3.getLength());
	     afd3.close();
	     titulo.setText("Compra inteligente");
	     break;
	    case 3:
	     AssetFileDescriptor afd4 = getAssets().openFd("Concertando_Binaurality.mp3");
	     mp.setDataSource(afd4.getFileDescriptor(),afd4.getStartOffset(),afd4.getLength());
	     afd4.close();
	     titulo.setText("Concertando una entrevista");
	     break;
	    case 4:
	     AssetFileDescriptor afd5 = getAssets().openFd("Corazones_Binaurality.mp3");
	     mp.setDataSource(afd5.getFileDescriptor(),afd5.getStartOffset(),afd5.getLength());
	     afd5.close();
	     titulo.setText("Corazones solitarios");
	     break;
	    case 5:
	     AssetFileDescriptor afd6 = getAssets().openFd("Paella_Binaurality.mp3");
	     mp.setDataSource(afd6.getFileDescriptor(),afd6.getStartOffset(),afd6.getLength());
	     afd6.close();
	     titulo.setText("Sabroso: Paella");
	     break;
	    case 6:
	     AssetFileDescriptor afd7 = getAssets().openFd("Viaje_Binaurality.mp3");
	     mp.setDataSource(afd7.getFileDescriptor(),afd7.getStartOffset(),afd7.getLength());
	     afd7.close();
	     titulo.setText("Viaje seguro");
	     break;   
	    }
	    
	    // Synchronous prepare, so by the time setMax runs below getDuration already has the real
	    // length.
	    mp.prepare();
	   } catch (IllegalArgumentException e) {
	    e.printStackTrace();
	   } catch (IllegalStateException e) {
	    e.printStackTrace();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	   try {
	    mp.prepare();
	   } catch (IllegalStateException e) {
	    e.printStackTrace();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	   // Empty here; cargaXML fills it below before the first phrase is read.
	   lista = new ListaIntervalos();
	   
	   btnPlay=(ImageButton)findViewById(R.id.ImageButton01);
	    scrollview = ((ScrollView) findViewById(R.id.scrollview));
	    scrollviewes = ((ScrollView) findViewById(R.id.scrollviewes));
	    scrollview.setVerticalScrollBarEnabled(false);
	    scrollviewes.setVerticalScrollBarEnabled(false);
	    
	    btnPausa=(ImageButton)findViewById(R.id.ImageButton02);
	    prev=(ImageButton)findViewById(R.id.ImageButton04);
	    next=(ImageButton)findViewById(R.id.ImageButton05);
	   
	   tiempo=(TextView)findViewById(R.id.tiempo);
	   texto=(TextView)findViewById(R.id.texto);
	   textoes=(TextView)findViewById(R.id.textoes);
	   stream=(TextView)findViewById(R.id.stream);
	   sb=(SeekBar)findViewById(R.id.SeekBar01);
	   vf=(ViewFlipper)findViewById(R.id.ViewFlipper02);
	   impres= "<font color='red'>Para más lecciones sonoaula.example</font>";
	   impresS= ""; 
	   impresES= "<font color='red'>Para más lecciones sonoaula.example</font>";
	   impresSES= ""; 
	   // The maximum is set in milliseconds, like getCurrentPosition, so every progress value is a
	   // position that can go straight to seekTo and gotoIntervalo.
	   sb.setMax(mp.getDuration());
	   // Placeholder until the first tick of a playing player replaces it.
	   tiempo.setText("--:--");
	   // All lessons share one XML resource and differ only by element name: modulo 3 reads the
	   // "frase3" elements.
	   cargaXML(R.xml.anuncios_bin,modulo);
	   // The first phrase is shown as plain text until a progress change writes the HTML strings.
	   texto.setText(lista.get().getTexto());
	   textoes.setText(lista.get().getTextoEs());
	   
	   // The listener's parameter shadows the field, but it is the same player. Pausing and
	   // calling showNext mirror what the pause button does.
	   mp.setOnCompletionListener(new OnCompletionListener(){
	    @Override
	    public void onCompletion(MediaPlayer mp) {
	           try
	                     {
	           mp.pause();
	           vf.showNext();
	           // Replaces the transcript strings with a prompt. It shows once ticks resume after
	           // play, with the later phrases appended below it.
	           impres= "<br/><br/><font color='red'>Pulsa play para volver a escuchar el audio</font><br/><br/>";
	           impresES= "<br/><br/><font color='red'>Pulsa play para volver a escuchar el audio</font><br/><br/>"; 
	          }
	          catch(IllegalStateException e)
	          {
	              e.printStackTrace();
	          }
	    }
	   });
	   
	   
	   // Posts a tick every 500 ms until onDestroy interrupts it. Only the handler touches views,
	   // never this thread.
	   reloj = new Thread() {
	            @Override
	            public void run() {
	                 while (true) {
	                  handler.sendEmptyMessage(0);
	                  try {
	                       Thread.sleep(500);
	                  } catch (InterruptedException e) {
	                       // An interrupt that arrives between sleeps still lands here, because
	                       // sleep throws at once when the interrupt flag is already set.
	                       return;
	                  }
	                 }
	            }
	       };
	   reloj.start();
		   try {
	    		        runAnimations();
	    		    } catch (InterruptedException e) {
	    		        e.printStackTrace();
	    		    }

		   sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				 // On release of a drag, seeks the audio and rebuilds the whole history up to the
				 // interval that holds the new position.
				 public void onStopTrackingTouch(SeekBar seekBar) {
					       mp.seekTo(seekBar.getProgress());
					       tiempo.setText(FormatoSeg.formatoSeg(mp.getCurrentPosition()/1000, mp.getDuration()/1000));
					       impres = " ";
					       impresES = " ";
					       // Moves the list to the interval that holds the dragged position, so
					       // get() and getPosActual() describe it.
					       lista.gotoIntervalo(seekBar.getProgress());
					       int actual= lista.getPosActual();
							   		    impres = "<font color='yellow'>"+ lista.get().getTexto()+"</font>";
							   		    impresES = "<font color='yellow'>"+ lista.get().getTextoEs()+"</font>";
					    	    // Runs actual+1 times. With actual 2 and prev() stepping back one
					    	    // interval, pass 0 only steps back, and passes 1 and 2 prepend the
					    	    // two earlier phrases in white. The result is p0, p1 in white and
					    	    // p2 in yellow. The list ends up moved back, and the next progress
					    	    // change re-anchors it.
					    	    for(int i=0;i-1<actual ;i++) {
					    	     	 if(i>0){
							   		    impres = "<font color='white'>"+ lista.get().getTexto()+"</font>" + "<br/><br/>"+  impres;
							   		    impresES = "<font color='white'>"+ lista.get().getTextoEs()+"</font>" + "<br/><br/>"+  impresES;
							   		    lista.prev();
					    	     	 }else{
					    	     		lista.prev();
					    	     	 }
					    	    }
					        
					        
					     mp.seekTo(seekBar.getProgress());
					     tiempo.setText(FormatoSeg.formatoSeg(mp.getCurrentPosition()/1000, mp.getDuration()/1000));
					     // Makes the next progress change scroll to the bottom and add the preview
					     // of the following phrase.
					     tocado=true;
						}

						// Repeats the seek-and-rebuild at drag start, so the text already matches
						// the position while the finger is down.
						public void onStartTrackingTouch(SeekBar seekBar) {
							       mp.seekTo(seekBar.getProgress());
							       tiempo.setText(FormatoSeg.formatoSeg(mp.getCurrentPosition()/1000, mp.getDuration()/1000));
								       impres = " ";
								       impresES = " ";
							       lista.gotoIntervalo(seekBar.getProgress());
							       int actual= lista.getPosActual();
									   		    impres = "<font color='yellow'>"+ lista.get().getTexto()+"</font>";
									   		    impresES = "<font color='yellow'>"+ lista.get().getTextoEs()+"</font>";
							    	    for(int i=0;i-1<actual ;i++) {
							    	     	 if(i>0){
									   		    impres = "<font color='white'>"+ lista.get().getTexto()+"</font>" + "<br/><br/>"+  impres;
									   		    impresES = "<font color='white'>"+ lista.get().getTextoEs()+"</font>" + "<br/><br/>"+  impresES;
									   		    lista.prev();
							    	     	 }else{
							    	     		lista.prev();
							    	     	 }
							    	    }
							        
							        
							     mp.seekTo(seekBar.getProgress());
							     tiempo.setText(FormatoSeg.formatoSeg(mp.getCurrentPosition()/1000, mp.getDuration()/1000));
							  tocado = true;
				}

				 // Runs for both ticks and user drags; fromUser is not checked, so both take the
				 // same path.
				 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					 if (tocado == true){
								
						          // Posted, so the scroll runs after the setText calls below have
						          // been laid out.
						          scrollview.post(new Runnable(){

							  		public void run(){

							  		scrollview.fullScroll(ScrollView.FOCUS_DOWN);

							  		}});
						          scrollviewes.post(new Runnable(){

								  		public void run(){

								  		scrollviewes.fullScroll(ScrollView.FOCUS_DOWN);

								  		}});
						 // Re-anchors the list, because the handlers that set tocado left it
						 // stepped back.
						 lista.gotoIntervalo(seekBar.getProgress());
						 
			 	    	 // A true result from next() is treated as there being no later phrase, so
			 	    	 // an end marker is appended. Otherwise the phrase after the current one
			 	    	 // becomes the preview.
			 	    	 if(lista.next() == true){
			 	    		impres = impres + "<br/>"
			 	    						+ "<br/>"
			 	    						+ "<br/>" 
			 	    						+ "<font color='yellow'>"+"Fin de la lección"+"</font>";
			 	    		impresES = impresES + "<br/>"
    								+ "<br/>"
    								+ "<br/>" 
    								+ "<font color='yellow'>"+"Fin de la lección"+"</font>";
			 	    	 } else{
			 	    		impresS = "<br/><br/>" + "<font color='white'>"+ lista.get().getTexto()+"</font>";
			 	    		impresSES = "<br/><br/>" + "<font color='white'>"+ lista.get().getTextoEs()+"</font>";
			 	    	 }
			 	    	 
			 	    	tocado = false;
					 
					 }
					 
					 
					 
					 // Re-anchored on every call, because earlier branches and handlers move the
					 // list. finFrase is then the end of the phrase that holds the current
					 // position.
					 lista.gotoIntervalo(seekBar.getProgress());
					 int finFrase = lista.get().getFin();
					 int posicion = seekBar.getProgress();
					 
					 // nuevo was set by an earlier call whose phrase was about to end. Scrolling
					 // by twice the maximum amount moves both views well down to the newly
					 // appended lines.
					 if(nuevo == true){
						 
						 scrollview.post(new Runnable(){

					  		public void run(){
					  			int maximo = scrollview.getMaxScrollAmount();
						  		maximo = maximo*2;
					  		scrollview.smoothScrollBy(0, maximo);

					  		}});
						 scrollviewes.post(new Runnable(){

						  		public void run(){
						  			int maximo2 = scrollviewes.getMaxScrollAmount();
							  		maximo2 = maximo2*2;
						  		scrollviewes.smoothScrollBy(0, maximo2);

						  		}});
				    	 nuevo=false;
				    	 }
					 
					 // Without a preview only the history is shown. Otherwise the preview is
					 // appended after it.
					 if(impresS == ""){
						 texto.setText(Html.fromHtml(impres));
					 }else{
						 texto.setText(Html.fromHtml(impres + impresS));
					 }
					 if(impresSES == ""){
						 textoes.setText(Html.fromHtml(impresES));
					 }else{
						 textoes.setText(Html.fromHtml(impresES + impresSES));
					 }
					 
					
					
					 
					 // The window covers the last 500 ms before a phrase ends. With fin 12000, a
					 // progress of 11700 gives -300 and matches, while 12000 gives 0 and does not.
					 // At 500 ms ticks, about one call per phrase lands inside it.
					 if ((posicion - finFrase) > -500 && (posicion - finFrase) < 0) {
						 
						 nuevo = true;
			 	    	 
			 	    	 
			 	    	 
			 	    	 // No phrase follows the one ending, so the end marker is added in red.
			 	    	 if(lista.next() == true){
			 	    		impres = impres + "<br/>"
			 	    						+ "<br/>"
			 	    						+ "<br/>" 
			 	    						+ "<font color='red'>"+"Fin de la lección"+"</font>";
			 	    		impresES = impresES + "<br/>"
									+ "<br/>"
									+ "<br/>" 
									+ "<font color='red'>"+"Fin de la lección"+"</font>";
			 	    	 } else{
			 	    		 // After next(), these are the phrase that follows the one ending; it
			 	    		 // becomes the new yellow line.
			 	    		 String frase = lista.get().getTexto();
			 	    		 String fraseEs = lista.get().getTextoEs();
				 	    	 // A second step looks two phrases ahead, for the preview or for the
				 	    	 // end marker when none is left.
				 	    	 if(lista.next() == true){
				 	    		impresS = "<br/><br/>" + "<font color='red'>"+"Fin de la lección"+"</font>";
				 	    		impresSES = "<br/><br/>" + "<font color='red'>"+"Fin de la lección"+"</font>";
				 	    	 } else{
				 	    		impresS = "<br/><br/>" + "<font color='white'>"+ lista.get().getTexto()+"</font>";
				 	    		impresSES = "<br/><br/>" + "<font color='white'>"+ lista.get().getTextoEs()+"</font>";
				 	    	 }
				 	    	// Wraps the whole earlier history in white and adds the new current
				 	    	// phrase in yellow at the bottom.
				 	    	impres = "<font color='white'>" +impres + "</font>" + "<br/><br/>"+ "<font color='yellow'>"+frase+"</font>" ;
				 	    	impresES = "<font color='white'>" +impresES + "</font>" + "<br/><br/>"+ "<font color='yellow'>"+fraseEs+"</font>" ;
			 	    	 }
			 	    	
			 	    	 
			 	    }
					 
					 
					 
									 
					 
				}
		 });

		mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener(){
		  @Override
		  public void onBufferingUpdate(MediaPlayer mp, int percent) {
		   // The player reports how much of its source is buffered as a percentage, for example
		   // "40%".
		   stream.setText(String.valueOf(percent) + "%");
		   
		  }
		 });
		
		
			 
			 
		/********************** listener del boton play**************** */
		
		btnPlay.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 // The check stops a second press while playing from flipping the view again.
				 if(mp.isPlaying()) return;
				 // Pressed look, restored after 100 ms by the posted runnable. The same pattern is
				 // used on every button.
				 btnPlay.setBackgroundResource(R.layout.customshape);
				 mp.start();
				 
				 
				 Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
				         @Override
				         public void run() {
				        	 // showPrevious undoes the showNext done by pause or completion, so
				        	 // the flipper follows the play state.
				        	 vf.showPrevious();
				        	 btnPlay.setBackgroundResource(R.layout.botones);
				         }
				    }, 100); 
			 }
			});
		/*********************listener** boton pause ******************************* */
		btnPausa.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 // Does nothing when already paused, so the flipper cannot be advanced twice.
				 if(mp.isPlaying()) {
					 btnPausa.setBackgroundResource(R.layout.customshape);
					 mp.pause();
					 
					 
					 Handler handler = new Handler();
					    handler.postDelayed(new Runnable() {
					         @Override
					         public void run() {
					        	 vf.showNext();
					        	 btnPausa.setBackgroundResource(R.layout.botones);
					         }
					    }, 100); 
				 }
			 }
			});
		/*****************************Listeners botones next y prev *******************************/
		prev.setOnClickListener(new OnClickListener(){
				
			 public void onClick(View v) {
				 prev.setBackgroundResource(R.layout.customshape);
				 // Steps back from wherever the last progress change left the list, then seeks the
				 // audio to the start of that interval before the history is rebuilt.
				 lista.prev();
				 mp.seekTo(lista.get().getInicio());
				 impres = " ";
			     impresES = " ";
					
					int actual= lista.getPosActual();
			   		    impres = "<font color='yellow'>"+ lista.get().getTexto()+"</font>";
			   		    impresES = "<font color='yellow'>"+ lista.get().getTextoEs()+"</font>";
	    	    // Same rebuild as in the seek listeners: earlier phrases in white above the
	    	    // current one in yellow.
	    	    for(int i=0;i-1<actual ;i++) {
	    	     	 if(i>0){
			   		    impres = "<font color='white'>"+ lista.get().getTexto()+"</font>" + "<br/><br/>"+  impres;
			   		    impresES = "<font color='white'>"+ lista.get().getTextoEs()+"</font>" + "<br/><br/>"+  impresES;
			   		    lista.prev();
	    	     	 }else{
	    	     		lista.prev();
	    	     	 }
	    	    }
	    	    tocado = true;

	    	    
	    		 Handler handler = new Handler();
	 		    handler.postDelayed(new Runnable() {
	 		         @Override
	 		         public void run() {
	 		        	prev.setBackgroundResource(R.layout.botones);
	 		         }
	 		    }, 100); 
				 
			 }
			});
		next.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				 next.setBackgroundResource(R.layout.customshape);
				 // Steps forward one interval from the list's last position and jumps the audio to
				 // its start. The rebuild below then matches the new spot.
				 lista.next();
				 mp.seekTo(lista.get().getInicio());
				 impres = " ";
				 impresES = " ";
				int actual= lista.getPosActual();
	   		    impres = "<font color='yellow'>"+ lista.get().getTexto()+"</font>";
	   		    impresES = "<font color='yellow'>"+ lista.get().getTextoEs()+"</font>";
			    	    for(int i=0;i-1<actual ;i++) {
				    	     	 if(i>0){
	   		    impres = "<font color='white'>"+ lista.get().getTexto()+"</font>" + "<br/><br/>"+  impres;
	   		    impresES = "<font color='white'>"+ lista.get().getTextoEs()+"</font>" + "<br/><br/>"+  impresES;
	   		    lista.prev();
			    	     	 }else{
			    	     		lista.prev();
			    	     	 }
			    	    }
			    tocado = true;	    
	    	    
	    	    
	    	    
	    	    Handler handler = new Handler();
	 		    handler.postDelayed(new Runnable() {
	 		         @Override
	 		         public void run() {
	 		        	next.setBackgroundResource(R.layout.botones);
	 		         }
	 		    }, 100);
	 		    
			 }
			});
		
		
	    
	   // The tip toast appears as playback starts; no button press is needed for the first play.
	   mensajeInicio();  //Aviso hacia el usuario
	   mp.start();
	  }
	 
	 @Override
	protected void onResume() {
	  super.onResume();
	 }
	 
	 @Override
	protected void onDestroy() {
	  // A rotation or the notification's reopening makes a new player, so this one's ticker,
	  // receiver and audio end here. After the join no tick can reach the released player.
	  reloj.interrupt();
	  try {
		  reloj.join();
	  } catch (InterruptedException e) {
		  e.printStackTrace();
	  }
	  handler.removeMessages(0);
	  unregisterReceiver(mReceiver);
	  mp.release();
	  super.onDestroy();
	 }
	 
	 
	 @Override 
	public void onBackPressed() {
		 // Set before finish, so the onPause that follows skips both the notification and the
		 // pause.
		 atras=true;
		  avisoCierre();
		  // Stops and resets here; onDestroy releases the player later.
		  mp.stop();
	      mp.reset();
	      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	      // Removes the notification posted by notificacion().
	      nm.cancelAll();
	      finish();
	      System.runFinalization();
	}
	 
	 @Override
	protected void onPause() {
	  // Leaving with the screen on posts the notification and keeps the audio playing. When the
	  // receiver last saw the screen go off, the audio is paused instead.
	  if(atras == false) {
		  if(ScreenReceiver.wasScreenOn==true) {
			  minimizar();
			  Log.v("eltema","Minimizacion inminente"+ ScreenReceiver.wasScreenOn);
		  } else {
			  mp.pause();
			  Log.v("eltema","Pausando el audio file"+ ScreenReceiver.wasScreenOn);
		  }
	  }
	  super.onPause();
	  
	 }
	 /***************************NOTIFICACION***************************** */
	 public void  notificacion() {
			
		 
			String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	 
	        int icon = R.drawable.binaurality;
	        CharSequence tickerText = "Pasando a segundo plano";
	        long when = System.currentTimeMillis();
	 
	        Notification notification = new Notification(icon, tickerText, when);
	        // The no-clear flag keeps the notification through a "clear all". It is removed by
	        // cancelAll in onBackPressed.
	        notification.flags |= Notification.FLAG_NO_CLEAR;
	 
	        Context context = getApplicationContext();
	        CharSequence contentTitle = "Sonoaula";
	        CharSequence contentText = "Reproduciendo en sonoaula";
	        Intent notificationIntent = new Intent(this, Reproductorbin.class);
	        
	        
	        // Brings back this activity, with any activities above it cleared, when the
	        // notification is tapped.
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // The same keys onCreate reads, so a reopened activity loads the same lesson.
	        notificationIntent.putExtra("modulo", modulo);
	        notificationIntent.putExtra("version", vers);
	 
	        // One-shot, so the pending intent can start the activity only once.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
	 
	        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	 
	        // A fixed id makes each new notify replace the earlier notification, not add another.
	        final int ID_NOTIFICACION = 1;
	        mNotificationManager.notify(ID_NOTIFICACION, notification);	
	        
	        avisoMinimizado(); //Aviso visual hacia el usuario
		}
	 
	public void avisoMinimizado(){
		   Context context = getApplicationContext();
		   CharSequence text = "Aplicacion minizada a la barra de notificación";
		   int duration = Toast.LENGTH_SHORT;

		   Toast toast = Toast.makeText(context, text, duration);
		   toast.show();   
		 }
	
	public void avisoCierre(){
		   Context context = getApplicationContext();
		   CharSequence text = "Cerrando reproductor binaural";
		   int duration = 800;

		   Toast toast = Toast.makeText(context, text, duration);
		   toast.show();   
		 }
		
	/**
	 * Only delegates to notificacion, which also shows the minimized toast.
	 */
	public void minimizar() {
			notificacion();
	} 
	
	public void mensajeInicio(){
		   Context context = getApplicationContext();
		   CharSequence text = "Para escuchar la lección minimizada pulsa botón HOME " +"para escojer otra lección pulsa botón BACK";
		   int duration = Toast.LENGTH_LONG;

		   Toast toast = Toast.makeText(context, text, duration);
		   toast.show();   
		 }
	
	@SuppressWarnings("static-access")
	private void cargaXML(int archivo,int modulo){
	     // Any failure, including a missing attribute or a number that does not parse, ends
	     // loading silently and keeps the intervals added so far.
	     try {
	          // Walks every parser event from the start, reading the type with getEventType and
	          // advancing with next() at the bottom of the loop.
	          XmlPullParser xpp= getResources().getXml(archivo);
	          while (xpp.getEventType() !=xpp.END_DOCUMENT){
	               
	               if (xpp.getEventType()==xpp.START_TAG){
	                    // Matches only this lesson's elements; "frase3" is used for modulo 3.
	                    // Attributes are read by position, so their order in the XML matters: 0
	                    // and 1 are the two texts, 2 and 3 the integers.
	                    if(xpp.getName().equals("frase" + modulo))
	                    {
	                         //Creando los objetos y agregandolos ala lista
	                         Intervalo i = new Intervalo(Integer.parseInt(xpp.getAttributeValue(2)),
	                                   xpp.getAttributeValue(0),
	                                   xpp.getAttributeValue(1),
	                                   Integer.parseInt(xpp.getAttributeValue(3)));
	                         //agrego un clon para evitar problemas de referencia.
	                         lista.add(i.clone());
	                         
	                    }
	               }
	               // Advances on every event, matched or not, so the loop always reaches
	               // END_DOCUMENT or throws.
	               xpp.next();
	          }
	     }catch(Throwable t){          
	     }
	}
	
	private void runAnimations() throws InterruptedException {
	    // A separate instance is loaded for each text view, so each view gets its own animation
	    // state.
	    Animation a = AnimationUtils.loadAnimation(this, R.anim.flipanim);
	    a.reset();
	    texto.clearAnimation();
	    texto.startAnimation(a);
	    
	    a = AnimationUtils.loadAnimation(this, R.anim.flipanim);
	    a.reset();
	    textoes.clearAnimation();
	    textoes.startAnimation(a);
	    
	    
	}
	
 
	 
}
