/*
 * Runs a soundboard screen that shows one hero's sound files fourteen per page as buttons. A tap
 * plays the file; a long press copies it into the public Ringtones or Notifications folder and
 * makes it the default. Hero packs are folders under an external-storage directory. The menu reads
 * heroes.txt there, fetching it first with a LIST! task when it is absent. A pick either loads the
 * hero's folder through changeHero or runs DownloadFile, which fetches a zip and an MD5 file,
 * checks the digest, unzips, then calls changeHero. currentHero, soundList and page drive every
 * button lookup.
 */
package com.zenvoro.dota2Soundboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.acra.ErrorReporter;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class dota2SoundboardActivity extends SherlockActivity {
	/// Standard Variables
	Button[] buttons;
	/**
	 * Name of the hero folder whose sounds are shown; stays null until a hero is picked, and
	 * onResume only rebuilds the page when it is set.
	 */
	String currentHero = null;	
	/**
	 * Base server address ending in a slash; single-hero downloads append hero/hero.zip and
	 * hero/hero.md5 to it directly.
	 */
	String url="http://soundpacks.example/android/DotA2/";
	/**
	 * One-based page number; button slot k on page p maps to soundList index (p-1)*14+k, so slot 2
	 * on page 2 is index 16.
	 */
	int page=1;
	private AdView ads;
	/**
	 * File names of the current hero after getSoundList filtering; every button handler indexes
	 * into it, so it must be rebuilt before page is reset or changePage runs.
	 */
	ArrayList<String> soundList;
	/**
	 * The activity itself, kept final so anonymous listeners and the download task can pass it
	 * wherever a Context is needed.
	 */
	final Context ctx= this;
	TextView title;
	/**
	 * Shared by every DownloadFile task and replaced in each onPreExecute; it is set to null after
	 * dismissal, which is why onProgressUpdate checks it and other users wrap access in try
	 * blocks.
	 */
	public ProgressDialog mProgressDialog;
	/**
	 * True while a DownloadFile task is fetching a hero or a batch; onPreExecute of a later task
	 * reads it to warn the user, and onPostExecute clears it.
	 */
	boolean downloadRunning=false;
	/**
	 * Hero being fetched right now, named in the waiting and completion toasts; onPostExecute
	 * resets it to an empty string.
	 */
	String currentDownloadingHero=" ";
	
	
	// Preference Options
	boolean heroFilterIsActive=false;
	/**
	 * Set by getPrefs when any one filter flag below is on; getSoundList skips the whole filter
	 * pass when it is false.
	 */
	boolean soundFilterIsActive=false;
	/**
	 * Preference that replaces the rotating hero picture with plain black in setBackground.
	 */
	boolean hideBackground=false;
	/**
	 * Each filter flag removes from soundList every file whose name contains the matching keyword;
	 * getPrefs loads them all from the default shared preferences.
	 */
	boolean filterEffort=false;
	boolean filterDying=false;
	boolean filterLaugh=false;
	boolean filterWin=false;
	boolean filterThanks=false;
	boolean filterSpawn=false;
	boolean filterRival=false;
	boolean filterRare=false;
	boolean filterPurch=false;
	boolean filterNotYet=false;
	boolean filterPain=false;
	boolean filterMana=false;
	boolean filterMove=false;
	boolean filterLose=false;
	boolean filterLevel=false;
	boolean filterKill=false;
	boolean filterLastHit=false;
	boolean filterItem=false;
	boolean filterDeny=false;
	boolean filterCast=false;
	boolean filterAttack=false;
	boolean filterAbility=false;
	/**
	 * Advanced before each use in setBackground, so the first hero change shows picture index 2 of
	 * 3 and later ones cycle 0, 1, 2.
	 */
	private int bgCounter=1;
	/**
	 * Message text for the batch download dialog; doInBackground appends the current hero name to
	 * progressStringDef and posts changeMessage so the dialog shows it.
	 */
	String progressString="Downloading ALL sound packs.\nPlease wait..\nThis is going to take awhile..";
	/**
	 * Base text that progressString is rebuilt from for every hero, so earlier names never pile up
	 * in the message.
	 */
	String progressStringDef="Downloading ALL sound packs.\nPlease wait..\nThis is going to take awhile..";
	
	/// Helper Runnable for modifying progress dialog from background thread
	private Runnable changeMessage = new Runnable() {
	    // Runs on the UI thread through runOnUiThread, since the dialog may only be touched there;
	    // an exception, such as from a dialog field already set to null, is printed and ignored.
	    public void run() {
	    	try{
	        mProgressDialog.setMessage(progressString);
	    	}catch(Exception e){
	    		System.out.println(e.toString());
	    		e.printStackTrace();
	    	}
	    }
	};
	
	///// BUTTON FUNCTIONS/TASKS ///////
	
	/// Inflates the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Builds the action bar menu whose item ids are handled in onOptionsItemSelected.
	    getSupportMenuInflater().inflate(R.menu.menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	/// Required (default)
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Hardware volume keys then change the music stream, which is the stream a MediaPlayer
	    // plays on by default.
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(R.layout.main);
	    // Fourteen slots, one per sound on a page; the order here fixes the soundList offset each
	    // button uses, with button999 as the ninth slot (offset 8).
	    buttons=new Button[14];
	    buttons[0]=(Button)findViewById(R.id.button1);
	    buttons[1]=(Button)findViewById(R.id.button2);
	    buttons[2]=(Button)findViewById(R.id.button3);
	    buttons[3]=(Button)findViewById(R.id.button4);
	    buttons[4]=(Button)findViewById(R.id.button5);
	    buttons[5]=(Button)findViewById(R.id.button6);
	    buttons[6]=(Button)findViewById(R.id.button7);
	    buttons[7]=(Button)findViewById(R.id.button8);
        buttons[8]=(Button)findViewById(R.id.button999);
        buttons[9]=(Button)findViewById(R.id.button10);  
        buttons[10]=(Button)findViewById(R.id.button11);
        buttons[11]=(Button)findViewById(R.id.button12);
        buttons[12]=(Button)findViewById(R.id.button13);
        buttons[13]=(Button)findViewById(R.id.button14);
        // Alpha 150 out of 255 lets the background picture show through the buttons.
        buttons[0].getBackground().setAlpha(150);
 		buttons[1].getBackground().setAlpha(150);
 		buttons[2].getBackground().setAlpha(150);
 		buttons[3].getBackground().setAlpha(150);
 		buttons[4].getBackground().setAlpha(150);
 		buttons[5].getBackground().setAlpha(150);
 		buttons[6].getBackground().setAlpha(150);
 		buttons[7].getBackground().setAlpha(150);
 		buttons[8].getBackground().setAlpha(150);
 		buttons[9].getBackground().setAlpha(150);
 		buttons[10].getBackground().setAlpha(150);
 		buttons[11].getBackground().setAlpha(150);
 		buttons[12].getBackground().setAlpha(150);
 		buttons[13].getBackground().setAlpha(150);
 		Button nextButton=(Button)findViewById(R.id.nextButton);
 		Button backButton=(Button)findViewById(R.id.prevButton);
 		// Paging buttons stay hidden until changePage decides whether a previous or next page
 		// exists.
 		nextButton.setVisibility(android.view.View.INVISIBLE);
 	    backButton.setVisibility(android.view.View.INVISIBLE);
 		nextButton.getBackground().setAlpha(180);
 		backButton.getBackground().setAlpha(180);
 		// Removes the action bar background and starts with a black content area until a hero sets
 		// a picture.
 		getSupportActionBar().setBackgroundDrawable(null);
        this.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);
        
        title=(TextView)findViewById(R.id.titleText);
        
        /// Banner ad
		if(ads == null){
			// The banner is built once per activity instance and added to the adLayout container
			// before a request is loaded.
			ads = new AdView(this,AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.adLayout);
			layout.addView(ads);
			AdRequest request = new AdRequest();
			ads.loadAd(request);	
		}
        
        /// Check for and/or create main directories
        File mainDir=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/");
        // Every pack folder and heroes.txt live under this directory, so it must exist before any
        // listing or download.
        if(!mainDir.exists()){
        	mainDir.mkdir();
        }
        
        // The public Ringtones and Notifications folders receive copies on long press; copyFile
        // checks them again before each copy.
        File pathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		if(!pathToFolder.exists()){
			pathToFolder.mkdir();
		}
		
		pathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
		if(!pathToFolder.exists()){
			pathToFolder.mkdir();
		}
		
		/// Hide all buttons
		for(int x=0;x<14;x++){
			// No hero is chosen yet, so every slot stays hidden until changePage shows the ones
			// that have sounds.
			buttons[x].setVisibility(android.view.View.INVISIBLE);
		}
		
		// The starting text doubles as help; changePage replaces it with the hero name and page
		// count.
		title.setText("\n\n\n\n\n\n\n\nPress menu and choose a hero!\n\nPlease note choosing a hero you don't have will download the sound pack for that hero.\nHero packs can be large (upwards of 10-12MB) and recommended to download over Wifi!\n\nIf for some reason a hero page is blank or incomplete, delete the sound pack and try redownloading it!  If you still have an issue, send me a bug report!\n\nTo set a sound as a ringtone/notification tone simply long click on the button :)");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		String state = Environment.getExternalStorageState();
		// Without mounted external storage nothing can be stored, so the user is offered an
		// uninstall through an ACTION_DELETE intent for this package, and either answer finishes
		// the activity.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unfortunately, I was unable to detect a place to store the sound files (no SDCard is the most likely culprit).  As such, this app is pretty useless :(\n\nWould you like to uninstall this app?")
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int id) {
            		Uri packageURI = Uri.parse("package:com.zenvoro.dota2Soundboard");
            		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            		startActivity(uninstallIntent);
            		finish();
            	}
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int id) {
            		finish();
            	}
            });
            
            AlertDialog alert = builder.create();
            alert.show();			
		}
	}
	
	/// Delete a hero sound pack class
	public void deleteHeroPack(){
		// Lists every entry in the pack directory, drops the two hero list files, sorts the rest
		// and puts a Hero List entry first. Index 0 of the dialog therefore deletes the list
		// files, and any other index deletes that hero's folder.
		File f = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/");
		String files[] = f.list();  
		List<String> heroList=new ArrayList<String>();
        
		heroList.addAll(Arrays.asList(files));
		heroList.remove("heroes.txt");
		heroList.remove("heroes.txt.old");
		Collections.sort(heroList);
		heroList.add(0,"Hero List");
		heroList.remove("heroes.txt");
		heroList.remove("heroes.txt.old");
		final CharSequence[] items = heroList.toArray(new CharSequence[heroList.size()]); 		        
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a hero to delete:");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Deleting heroes.txt and its .old copy makes the next menu visit download a fresh
		    	// list through a LIST! task.
		    	if(items[item].toString().equals("Hero List")){
		    		File heroListFile=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt");
		    		heroListFile.delete();
		    		File oldHeroListFile=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt.old");
		    		oldHeroListFile.delete();
		    		Toast toast=Toast.makeText(getApplicationContext(), "Hero list deleted!", Toast.LENGTH_SHORT);
	    			toast.show();
		    	}else{
		    		File heroFolder = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/"+items[item].toString());
		    		String files[];
		            // Deletes the files directly inside the folder before the folder itself, since
		            // File.delete removes a directory only when it is empty.
		            if(heroFolder.isDirectory()){
		            	files=heroFolder.list();
		            	for(int i=0;i<files.length;i++){
		            		new File(heroFolder, files[i]).delete();
		            	}    
		            }
		            heroFolder.delete();
		    		Toast toast=Toast.makeText(getApplicationContext(), items[item].toString()+" sound pack deleted!", Toast.LENGTH_SHORT);
	    			toast.show();
		    	}
		    }
		});
		AlertDialog alert = builder.create();
	    alert.show();
	}
		
	/// Long hold to set as ringtone
	public OnLongClickListener longClickPressed(){		
		// Builds a new listener per call, and changePage attaches a fresh one to each visible
		// slot. The sound is looked up when a dialog button is pressed, from the page showing at
		// that moment.
		return new OnLongClickListener(){
			/// Sound file of the long clicked button
			private String path;

			@Override
			public boolean onLongClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	            builder.setMessage("Set as ringtone or notification?")
	            .setCancelable(false)
	            .setPositiveButton("Ringtone", new DialogInterface.OnClickListener(){
	            	public void onClick(DialogInterface dialog, int id) {	    	
	            		// Same slot-to-index mapping as soundButtonPressed: slot k on page p reads
	            		// soundList[(p-1)*14+k], so button14 on page 3 reads index 41.
	            		path=null;
	    		        switch (v.getId()){
	    	    	        case R.id.button1:		
	    	    	        	path=soundList.get(((page-1)*14)+0);
	    	    	            break;
	    	    	        case R.id.button2:
	    	    	        	path=soundList.get(((page-1)*14)+1);
	    	    	            break;
	    	    	        case R.id.button3:
	    	    	        	path=soundList.get(((page-1)*14)+2);
	    	    	            break;
	    	    	        case R.id.button4:
	    	    	        	path=soundList.get(((page-1)*14)+3);
	    	    	            break;
	    	    	        case R.id.button5:
	    	    	        	path=soundList.get(((page-1)*14)+4);
	    	    	            break;
	    	    	        case R.id.button6:
	    	    	        	path=soundList.get(((page-1)*14)+5);
	    	    	            break;
	    	    	        case R.id.button7:
	    	    	        	path=soundList.get(((page-1)*14)+6);
	    	    	            break;
	    	    	        case R.id.button8:
	    	    	        	path=soundList.get(((page-1)*14)+7);
	    	    	            break;
	    	    	        case R.id.button999:
	    	    	        	path=soundList.get(((page-1)*14)+8);
	    	    	            break;
	    	    	        case R.id.button10: 
	    	    	        	path=soundList.get(((page-1)*14)+9);
	    	    	            break;
	    	    	        case R.id.button11:	
	    	    	        	path=soundList.get(((page-1)*14)+10);
	    	    	            break;
	    	    	        case R.id.button12:
	    	    	        	path=soundList.get(((page-1)*14)+11);
	    	    	            break;
	    	    	        case R.id.button13:
	    	    	        	path=soundList.get(((page-1)*14)+12);
	    	    	            break;
	    	    	        case R.id.button14:
	    	    	        	path=soundList.get(((page-1)*14)+13);
	    	    	            break;
	    		        }
	    		        
	    		        /// Get proper directory
	    				File pathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);	    				
	    				 			
	    				/// Get the soundfile to copy 
	    				File file = new File(pathToFolder, "dota2-" + path);
	    			    // The copy goes into the public Ringtones folder under the same file name
	    			    // with a fixed prefix, while the source stays in the hero's pack folder;
	    			    // copyFile replaces an earlier copy of the same name.
	    			    File soundFile = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" +currentHero+"/"+ path);

	    			    try { 
	    			    	copyFile(soundFile,file);
	    			    }catch (IOException e) {
	    			    	Toast toast=Toast.makeText(ctx, "Failed to set Ringtone.  Try again.  If error persists, please report to me!", Toast.LENGTH_LONG);
	    			    	toast.show();
	    	                e.printStackTrace();
	    	                // Failures are passed to the crash-report library as well as printed,
	    	                // and the early return means no scan and no default change happen.
	    	                ErrorReporter.getInstance().handleException(e);
	    	                return;
	    	            }
	    			    
	    			    /// Tell/trigger android to refresh sound list
	    			    MediaScannerConnection.scanFile(ctx,
	    			            new String[] { file.toString() }, null,
	    			            new MediaScannerConnection.OnScanCompletedListener() {
	    			        // The scanner returns a content URI for the copied file once it is
	    			        // indexed; the default ringtone can only point at that URI, which is
	    			        // why the change is made in this callback and not straight after the
	    			        // copy.
	    			        public void onScanCompleted(String path, Uri uri) {
	    			        	RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE,uri );
	    			        }
	    			    });	    	    			    
	    			    
	    			    // Shown straight away, before the scan callback has run.
	    			    Toast toast=Toast.makeText(ctx, "Ringtone set!", Toast.LENGTH_SHORT);
	    				toast.show();
	    				
	            	}

					
	            })
	            .setNeutralButton("Notification", new DialogInterface.OnClickListener() {
	           	 public void onClick(DialogInterface dialog, int id) {
	           		// The notification branch repeats the ringtone steps with the Notifications
	           		// folder and the notification default type.
	           		path=null;
		    		        switch (v.getId()){
		    	    	        case R.id.button1:		
		    	    	        	path=soundList.get(((page-1)*14)+0);
		    	    	            break;
		    	    	        case R.id.button2:
		    	    	        	path=soundList.get(((page-1)*14)+1);
		    	    	            break;
		    	    	        case R.id.button3:
		    	    	        	path=soundList.get(((page-1)*14)+2);
		    	    	            break;
		    	    	        case R.id.button4:
		    	    	        	path=soundList.get(((page-1)*14)+3);
		    	    	            break;
		    	    	        case R.id.button5:
		    	    	        	path=soundList.get(((page-1)*14)+4);
		    	    	            break;
		    	    	        case R.id.button6:
		    	    	        	path=soundList.get(((page-1)*14)+5);
		    	    	            break;
		    	    	        case R.id.button7:
		    	    	        	path=soundList.get(((page-1)*14)+6);
		    	    	            break;
		    	    	        case R.id.button8:
		    	    	        	path=soundList.get(((page-1)*14)+7);
		    	    	            break;
		    	    	        case R.id.button999:
		    	    	        	path=soundList.get(((page-1)*14)+8);
		    	    	            break;
		    	    	        case R.id.button10: 
		    	    	        	path=soundList.get(((page-1)*14)+9);
		    	    	            break;
		    	    	        case R.id.button11:	
		    	    	        	path=soundList.get(((page-1)*14)+10);
		    	    	            break;
		    	    	        case R.id.button12:
		    	    	        	path=soundList.get(((page-1)*14)+11);
		    	    	            break;
		    	    	        case R.id.button13:
		    	    	        	path=soundList.get(((page-1)*14)+12);
		    	    	            break;
		    	    	        case R.id.button14:
		    	    	        	path=soundList.get(((page-1)*14)+13);
		    	    	            break;
		    		        }
		    		        		    		        
		    				File pathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);	    				
		    				 			
		    				File file = new File(pathToFolder, "dota2-" + path);
		    			    File soundFile = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" +currentHero+"/"+ path);

		    			    try { 
		    			    	copyFile(soundFile,file);
		    			    }catch (IOException e) {
		    			    	Toast toast=Toast.makeText(ctx, "Failed to set Notification.  Try again.  If error persists, please report to me!", Toast.LENGTH_LONG);
		    			    	toast.show();
		    	                e.printStackTrace();
		    	                ErrorReporter.getInstance().handleException(e);
		    	                return;
		    	            }
		    			    
		    			    MediaScannerConnection.scanFile(ctx,
		    			            new String[] { file.toString() }, null,
		    			            new MediaScannerConnection.OnScanCompletedListener() {
		    			        public void onScanCompleted(String path, Uri uri) {
		    			        	RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION,uri );
		    			        }
		    			    });	    			    
		    			    
		    			    Toast toast=Toast.makeText(ctx, "Notification set!", Toast.LENGTH_SHORT);
		    				toast.show();
	           	      
	           	 }
	           });
	            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           	 public void onClick(DialogInterface dialog, int id) {
	           		 dialog.cancel();
	           		}
	           });
	    
	    	    AlertDialog alert = builder.create();
	    	    alert.show();
				
				// Returning false leaves the long press unconsumed, so the view's ordinary click
				// can still fire when the finger lifts.
				return false;
			}
			
		};
	}
	
	/// Just as the function says..  changes page 
	public void changePage(){
		// Redraws the whole page from page and soundList: the paging buttons, which slots are
		// visible, their labels and sizes, and the title. Callers must set both fields first.
		Button nextButton=(Button)findViewById(R.id.nextButton);
		Button backButton=(Button)findViewById(R.id.prevButton);
		// Back appears only after page 1.
		if(page>1){
		    backButton.setVisibility(android.view.View.VISIBLE);
		}else{
			backButton.setVisibility(android.view.View.INVISIBLE);
		}
		// Next is hidden once this page reaches the end: with 28 sounds, page 2 covers indices 14
		// to 27, and 28 <= 2*14 hides it.
		if((soundList.size()<=(page)*14)){
 			nextButton.setVisibility(android.view.View.INVISIBLE);
 		}else{
 			nextButton.setVisibility(android.view.View.VISIBLE);
 		}
		
		// Figure out how many buttons to show (max 14)
		int numOfFilesToShow=0;
		// Counts the sounds left from this page's first index, capped at 14; page 3 of 30 sounds
		// starts at index 28 and yields 2.
		for(int x=(page-1)*14,j=0;((j<14)&&(x<soundList.size()));j++,x++){
			numOfFilesToShow=j+1;
		}
		
		// Show those buttons
		for(int x=0;x<numOfFilesToShow;x++){
			buttons[x].setVisibility(android.view.View.VISIBLE);
		}
		
		// Hide/inactive other buttons
		for(int x=13;x>numOfFilesToShow-1;x--){
			buttons[x].setVisibility(android.view.View.INVISIBLE);
		}
		
		// Change button names
		for(int x=0;x<numOfFilesToShow;x++){
			// The label comes from the part before the first dot, split on underscores. For a name
			// like a_b_c.mp3 the first piece is dropped and the rest are joined without
			// separators, giving bc. A name without underscores is shown whole.
			StringTokenizer token=new StringTokenizer(soundList.get(((page-1)*14)+x),".");
			String[] textToSet=token.nextToken().split("_");
			if(textToSet.length>1){
				buttons[x].setText(textToSet[1]);
				for(int y=2;y<textToSet.length;y++){ 
					buttons[x].setText(buttons[x].getText()+textToSet[y]);
				}
			}else if(textToSet.length==1){
				buttons[x].setText(textToSet[0]);
			}else{
				System.out.println("Weird..");
			}
			// A new long-click listener is attached on every redraw; the slot it serves is found
			// from the view id at press time.
			buttons[x].setOnLongClickListener(longClickPressed());
			// Labels longer than 12 characters drop to 12sp so they fit the button.
			if(buttons[x].getText().length()>12){				
				buttons[x].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}else{				
				buttons[x].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}				
		}
		
		String newTitle;
		// The page total is a ceiling division: 28 sounds give 28/14 = 2 pages, and 30 sounds give
		// 30/14 + 1 = 3.
		if((soundList.size()%14)==0){
		    newTitle=currentHero+"   Page: "+page+"/"+(soundList.size()/14);
		}else{
			newTitle=currentHero+"   Page: "+page+"/"+((soundList.size()/14)+1);
		}
		// Hero names longer than 18 characters get a smaller title.
		if(currentHero.length()>18){
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}else{
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		title.setText(newTitle);
	}
	
	/// Takes us back one page
	public void goBack(View v){
		// Does nothing on page 1, so page never drops below 1.
		if(page>1){
			page--;		
		}else{
			return;
		}
		changePage();
	}
	
	/// Takes us forward one page
	public void goNext(View v){		
		// There is no bound check here; changePage hides the next button on the last page, which
		// keeps page within range.
		page++;
		changePage();
	}
	
	/// Plays a sound file of the current hero
	public void playSound(String sound){
		// Each press gets its own player, so sounds can overlap; the completion listener releases
		// that player once playback ends.
		final MediaPlayer media = new MediaPlayer();
		media.setOnCompletionListener(new OnCompletionListener() { 
			public void onCompletion(MediaPlayer arg0) { 
				media.release(); 
				} 
			});
		try {
			// The path joins the pack directory, currentHero and the file name taken from
			// soundList.
			media.setDataSource( Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" +currentHero+"/"+ sound);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			media.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		media.start();
	
	}
	
	/// Plays the sound of the pressed button
	public void soundButtonPressed(View v){
        // Maps the clicked view's id to its slot and plays soundList[(page-1)*14+slot]; an id that
        // is not one of the fourteen slots only logs a message.
        switch (v.getId()){
	        case R.id.button1:		
	        	playSound(soundList.get(((page-1)*14)+0));		              	
	            break;
	        case R.id.button2:
	        	playSound(soundList.get(((page-1)*14)+1));	
	            break;
	        case R.id.button3:
	        	playSound(soundList.get(((page-1)*14)+2));	
	            break;
	        case R.id.button4:
	        	playSound(soundList.get(((page-1)*14)+3));	
	            break;
	        case R.id.button5:
	        	playSound(soundList.get(((page-1)*14)+4));	
	            break;
	        case R.id.button6:
	        	playSound(soundList.get(((page-1)*14)+5));	
	            break;
	        case R.id.button7:
	        	playSound(soundList.get(((page-1)*14)+6));	
	            break;
	        case R.id.button8:
	        	playSound(soundList.get(((page-1)*14)+7));	
	            break;
	        case R.id.button999:
	        	playSound(soundList.get(((page-1)*14)+8));	
	            break;
	        case R.id.button10: 
	        	playSound(soundList.get(((page-1)*14)+9));	
	            break;
	        case R.id.button11:	
	        	playSound(soundList.get(((page-1)*14)+10));	
	            break;
	        case R.id.button12:
	        	playSound(soundList.get(((page-1)*14)+11));	
	            break;
	        case R.id.button13:
	        	playSound(soundList.get(((page-1)*14)+12));	
	            break;
	        case R.id.button14:
	        	playSound(soundList.get(((page-1)*14)+13));	
	            break;
	        default:
	        	System.out.println("DotA2SB: Sound not found!");
	            break;
        }
	}
	
	/// Used to actually change hero
	void changeHero(String hero){
		// Order matters: soundList must be rebuilt before page is reset and changePage reads it.
		// The title set here is overwritten by changePage with the page total.
		currentHero=hero;
		title.setText(currentHero+"   Page: "+page);
		soundList=getSoundList();
		page=1;
		changePage();
		// Advances the background cycle on each hero change, including the one onResume makes.
		setBackground();
	}
	
	/// Lists the sound files of the current hero
	ArrayList<String> getSoundList(){
		// Builds the button list from the hero folder. A missing folder yields three message
		// entries that appear as buttons telling the user to redownload. A folder with fewer than
		// two entries yields a single NONE entry, returned without filtering.
		File f = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/"+currentHero);
		ArrayList<String> list;
		if(!f.exists()){
			list = new ArrayList<String>();
			list.add("Download corrupt");
			list.add("Try deleting");
			list.add("And redownloading");
			list.remove("files.txt");
			list.remove(".nomedia");
			list.remove("background.jpg");
			list.remove(currentHero+".md5");
		}else{
			String files[] = f.list();
			// A single entry, such as only the .nomedia marker, counts as an empty pack.
			if((files!=null)&&(files.length!=0)&&(files.length!=1)){
				list=new ArrayList<String>(Arrays.asList(files));
				list.remove("files.txt");
				list.remove(".nomedia");
				list.remove("background.jpg");
			}else{
				list = new ArrayList<String>();
				list.add("NONE");
				list.remove("files.txt");
				list.remove(".nomedia");
				list.remove("background.jpg");
				list.remove(currentHero+".md5");
				return list;
			}
		}

		if(soundFilterIsActive){
			/// Unused currently..  Likely not needed, but could be useful for new sounds that make sense
			ArrayList<String> testRemove=new ArrayList<String>();
			
			/// Copy to iterate over while removing from list
			ArrayList<String> newArray = new ArrayList<String>();
			// Removals go to list while the loops walk the clone, so the list being iterated is
			// never modified.
			newArray=(ArrayList<String>) list.clone();
			
			// FILTER OUT ONLY SOUNDS YOU'D *NOT* CARE FOR
			
			/// Effort sounds
			if(filterEffort){
				// Matching is a substring test anywhere in the file name, so one keyword can
				// remove files from several categories; each flag runs its own pass over the full
				// clone.
				for (String string : newArray){
					if (string.contains("effort")) list.remove(string);
				}
			}
			/// Dying sounds
			if(filterDying){
				for (String string : newArray){
					// The dying filter accepts either of two keywords.
					if ((string.contains("dying"))||(string.contains("death"))) list.remove(string);
				}
			}
			/// Hero Laughs
			if(filterLaugh){
				for (String string : newArray){
					if (string.contains("laugh")) list.remove(string);
				}
			}
			/// Ability sounds
			if(filterAbility){
				for (String string : newArray){
					if (string.contains("ability")) list.remove(string);
				}
			}
			/// Attack sounds
			if(filterAttack){
				for (String string : newArray){
					if (string.contains("attack")) list.remove(string);
				}
			}
			/// Level up sounds
			if(filterLevel){
				for (String string : newArray){
					if (string.contains("level")) list.remove(string);
				}
			}
			/// Kill sounds
			if(filterKill){
				for (String string : newArray){
					if (string.contains("kill")) list.remove(string);
				}
			}
			/// Item sounds
			if(filterItem){
				for (String string : newArray){
					if (string.contains("item")) list.remove(string);
				}
			}
			/// Last hit sounds
			if(filterLastHit){
				for (String string : newArray){
					if (string.contains("lasthit")) list.remove(string);
				}
			}
			/// Deny sounds
			if(filterDeny){
				for (String string : newArray){
					if (string.contains("deny")) list.remove(string);
				}
			}
			/// Cast sounds
			if(filterCast){
				for (String string : newArray){
					if (string.contains("cast")) list.remove(string);
				}
			}
			/// Not yet sounds
			if(filterNotYet){
				for (String string : newArray){
					if (string.contains("notyet")) list.remove(string);
				}
			}
			/// Pain sounds
			if(filterPain){
				for (String string : newArray){
					if (string.contains("pain")) list.remove(string);
				}
			}
			/// Move sounds
			if(filterMove){
				for (String string : newArray){
					if (string.contains("move")) list.remove(string);
				}
			}
			/// Mana sounds
			if(filterMana){
				for (String string : newArray){
					if (string.contains("mana")) list.remove(string);
				}
			}
			/// Lose sounds
			if(filterLose){
				for (String string : newArray){
					if (string.contains("lose")) list.remove(string);
				}
			}
			/// Win sounds
			if(filterWin){
				for (String string : newArray){
					if (string.contains("win")) list.remove(string);
				}
			}
			/// Thanks sounds
			if(filterThanks){
				for (String string : newArray){
					if (string.contains("thanks")) list.remove(string);
				}
			}
			/// Spawn sounds
			if(filterSpawn){
				for (String string : newArray){
					if (string.contains("spawn")) list.remove(string);
				}
			}
			/// Rival sounds
			if(filterRival){
				for (String string : newArray){
					if (string.contains("rival")) list.remove(string);
				}
			}
			/// Rare sounds
			if(filterRare){
				for (String string : newArray){
					if (string.contains("rare")) list.remove(string);
				}
			}
			/// Purchase sounds
			if(filterPurch){
				for (String string : newArray){
					if (string.contains("purch")) list.remove(string);
				}
			}
		}
		// Bookkeeping files kept in each pack folder are never offered as sounds; they are removed
		// whether or not the filters ran.
		list.remove("files.txt");
    	list.remove(".nomedia");
		list.remove("background.jpg");
    	list.remove(currentHero+".md5");
		return list;
	}
	
	void setBackground(){
		// Detaches the old drawable's callback before the background is replaced, so the dropped
		// drawable no longer refers back to the view.
		if(findViewById(R.id.mainLayout).getBackground()!=null){
	        findViewById(R.id.mainLayout).getBackground().setCallback(null);
	    }
		getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundDrawable(null);
		if(hideBackground){
			getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);
		}else{
			/// Cycle through the backgrounds
			bgCounter++;
			// The index is bgCounter modulo 3; for example, counter 4 gives index 1, the second
			// picture.
			int[] pics={R.drawable.bloodseeker,R.drawable.drow,R.drawable.lina};
			int pos=bgCounter%pics.length;
			// A failure to load the picture is printed and leaves the background cleared.
			try {
				getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundResource(pics[pos]); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/// This get's list of heroes from heroes.txt on the sdcard
	private void getHeroListFromSDCard(){
		// With a network it offers every hero named in heroes.txt, downloaded or not; without one
		// it offers only what is already on storage. Slashes are removed from each line, so a line
		// name/ becomes name.
		ArrayList<String> heroList= new ArrayList<String>();
		/// If internet present we can read heroes.txt
		if(isNetworkAvailable()){
    		try {
				BufferedReader buffer = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt"));
	    		String input1;
				while ((input1 = buffer.readLine()) != null) {
	    			heroList.add(input1.replaceAll("/", ""));
	    		}
	    		buffer.close();
	    		
    		} catch (IOException e) {
    			
	    	}
    	}else{    
    		/// No network.. Let's use directories only..
    		File f = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/");
    		// f.list() returns folder and file names alike; only the two list files are dropped
    		// here.
    		String[] heroListAsArray = f.list();
    		heroList.addAll(Arrays.asList(heroListAsArray));
    		heroList.remove("heroes.txt");
    		heroList.remove("heroes.txt.old");
    		// Empty means no packs and no list, so the toast is the only output and no dialog
    		// opens.
    		if(heroList.isEmpty()){
    			Toast toast=Toast.makeText(ctx, "No sound packs installed.  Connect to a network to download some!", Toast.LENGTH_LONG);
    			toast.show();
    		}
    	}
		
		if(heroFilterIsActive){
			ArrayList<String> testRemove=new ArrayList<String>();
			for (String filtered : testRemove) {
				heroList.remove(filtered);
			}
		}
		     
		// A Download All entry is sorted in with the names; starting with a dash, it sorts ahead
		// of any name that begins with a letter or a digit.
		if(!heroList.isEmpty()){
			heroList.add("-!Download All!-");
			Collections.sort(heroList);
			final CharSequence[] items = heroList.toArray(new CharSequence[heroList.size()]); 		        
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick a hero:");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	
			    	// A dialog object is created before the choice is handled;
			    	// DownloadFile.onPreExecute replaces it with its own.
			    	mProgressDialog = new ProgressDialog(dota2SoundboardActivity.this);
			    						    	
			    	// Download All asks for confirmation, then rebuilds the name list from
			    	// heroes.txt behind an !ALL! marker, the layout DownloadFile expects for a
			    	// batch.
			    	if(items[item].equals("-!Download All!-")){
			    		AlertDialog.Builder builder = new AlertDialog.Builder(dota2SoundboardActivity.this);
		    			builder.setMessage("Are you sure you want to download ALL sound packs?\n\nThis should *only* be done over Wifi as this downloads nearly 400Mb of data!\n\nThis process requires *at least* 500MB free on your SDCard!\n\nLastly, this *will* take upwards of 10 minutes depending on your connection!!")
			    		.setCancelable(false)
			    		.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			    			public void onClick(DialogInterface dialog, int id) {
			    				ArrayList<String> heroList= new ArrayList<String>();
					    		heroList.add("!ALL!");
					    		try {
									// Read errors are ignored; the task then starts with only the
									// marker and finds no heroes to fetch.
									BufferedReader buffer = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt"));
						    		String input1;
									while ((input1 = buffer.readLine()) != null) {
						    			heroList.add(input1.replaceAll("/", ""));
						    		}
									buffer.close();
						    	} catch (IOException e) {
						    	}
					    		
					    		DownloadFile getPack = new DownloadFile(heroList);
					    		getPack.execute();
			    			}
			    		})
			    		.setNegativeButton("No", new DialogInterface.OnClickListener(){
			    			public void onClick(DialogInterface dialog, int id) {
			    				dialog.cancel();
			    			}
			    		});
			    		
			    		AlertDialog alert2 = builder.create();
			    		alert2.show();
			    		
			    	}else{
			    		// Any other pick opens that hero, downloading it first if its folder is
			    		// missing.
			    		checkIfExists(items[item].toString());
			    	}			    	
			    }
			});
			AlertDialog alert = builder.create();
		    alert.show();
		}
	}
	
	/// Checks if a hero's pack is on the SD card and downloads it if not
	public void checkIfExists(String item){
		// A folder that exists counts as installed even if it is incomplete, so a broken pack must
		// be deleted before it can be fetched again.
		File heroFolder = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/"+item);
		if(heroFolder.exists() && heroFolder.isDirectory()){
            changeHero(item);
		}else{
			ArrayList<String> heroList= new ArrayList<String>();
			heroList.add(item);
    		// A one-element list makes DownloadFile take its single-hero branch.
    		DownloadFile getPack = new DownloadFile(heroList);
    		getPack.execute(); 
		}
	}
	
	/// Copies a sound file, making sure the ringtone/notification folders exist
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		// Recreates both public folders in case they were removed since onCreate, because the
		// destination needs an existing parent folder.
		File pathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		if(!pathToFolder.exists()){
			pathToFolder.mkdir();
		}
		
		pathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
		if(!pathToFolder.exists()){
			pathToFolder.mkdir();
		}
		
	    if (!destFile.exists()) {
	        destFile.createNewFile();
	    }
	 
	    FileChannel source = null;
	    FileChannel destination = null;
	 
	    try {
	        // transferFrom copies source.size() bytes starting at offset 0; FileOutputStream
	        // truncates an existing destination first, so a shorter file fully replaces a longer
	        // one.
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        destination.transferFrom(source, 0, source.size());
	    } finally {
	        // The channels are closed in finally, so an exception during the copy still releases
	        // both files.
	        if (source != null) {
	            source.close();
	        }
	        if (destination != null) {
	            destination.close();
	        }
	    }
	}
	
	/// Used as a click menu
	@Override

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // true marks the item as handled; unknown ids fall through to the superclass.
        boolean res = true;

        switch(item.getItemId()) {

                case R.id.morePacks:
                	
            		// If heroes.txt is present, a list is already available. Otherwise a LIST!
            		// task fetches it, and that task's onPostExecute opens the picker.
            		File f = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt");
            		if(f.exists()){
            			getHeroListFromSDCard();
            		}else{
            			ArrayList<String> commandList= new ArrayList<String>();
            			commandList.add("LIST!");
            			DownloadFile getList=new DownloadFile(commandList);
            			getList.execute();            			
            		}
                    
                    break;

                case R.id.deletePack:
                	deleteHeroPack();
                    break;
                    
                case R.id.settings:
                	// Settings are stored in the default shared preferences, which getPrefs
                	// reloads when this activity starts or resumes.
                	Intent settingsActivity= new Intent(getBaseContext(), settingsActivity.class);
                	startActivity(settingsActivity);
                	break;
                	
                case R.id.emailme:
                	
                    // Hands a plain-text message, with recipient and subject filled in, to any app
                    // that handles ACTION_SEND.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    String[] to = {"feedback@soundboard.example"};
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "DotA2SB: Comments/Bug Report");
                    startActivity(Intent.createChooser(emailIntent, "Send email with:"));
                    break;

                case R.id.quitClick:
                    finish();
                    break;

                default:
                    res = super.onOptionsItemSelected(item);
                    break;
        }

        return res;
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clears the app cache folder, then renames heroes.txt to heroes.txt.old, so the next
		// session's menu finds no list and fetches a fresh one; a LIST! task without a network
		// renames the old file back.
		trimCache(this);
		File heroList=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt");
		heroList.renameTo(new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt.old"));
	}
	
	/// Used to clean up the cache directory on destruction
	public static void trimCache(Context context) {
	    try {
	       // Any exception is swallowed, so cleanup never throws out of onDestroy.
	       File dir = context.getCacheDir();
	       if (dir != null && dir.isDirectory()) {
	          deleteDir(dir);
	       }
	    } catch (Exception e) {
	    }
	}
	
	public static void deleteDir(File dir) {
	    // Removes children depth first, so each directory is empty when its own delete runs; a
	    // plain file skips the loop and is deleted directly. The directory passed in is deleted
	    // too, which is how a failed hero folder is wiped.
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            deleteDir(new File(dir, children[i]));
	        }
	    }

	    if (dir != null) {
	        dir.delete();
	    }
	}
	
	// Just check internet connection
	private boolean isNetworkAvailable() {
	    // Reports only that some network is active, not that the server is reachable; request
	    // failures are handled by the download code.
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	/// Read user's settings
	private void getPrefs() {
        // Get the default preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Each key that is not yet stored defaults to false, so a fresh install shows backgrounds
        // and applies no filters.
        hideBackground = prefs.getBoolean("noBackground", false);
        filterEffort = prefs.getBoolean("filterEffort", false);
        filterLaugh = prefs.getBoolean("filterLaugh", false);
        filterDying = prefs.getBoolean("filterDying", false);
        filterWin = prefs.getBoolean("filterWin", false);
        filterThanks = prefs.getBoolean("filterThanks", false);
        filterSpawn = prefs.getBoolean("filterSpawn", false);
        filterRival = prefs.getBoolean("filterRival", false);
        filterRare = prefs.getBoolean("filterRare", false);
        filterPurch = prefs.getBoolean("filterPurch", false);
        filterNotYet = prefs.getBoolean("filterNotYet", false);
        filterPain = prefs.getBoolean("filterPain", false);
        filterMana = prefs.getBoolean("filterMana", false);
        filterMove = prefs.getBoolean("filterMove", false);
        filterLose = prefs.getBoolean("filterLose", false);
        filterLevel = prefs.getBoolean("filterLevel", false);
        filterKill = prefs.getBoolean("filterKill", false);
        filterLastHit = prefs.getBoolean("filterLastHit", false);
        filterItem = prefs.getBoolean("filterItem", false);
        filterDeny = prefs.getBoolean("filterDeny", false);
        filterCast = prefs.getBoolean("filterCast", false);
        filterAttack = prefs.getBoolean("filterAttack", false);
        filterAbility = prefs.getBoolean("filterAbility", false);
        // soundFilterIsActive is the OR of all the filter flags, letting getSoundList skip
        // filtering entirely when none is set.
        if((filterEffort)||(filterLaugh)||(filterDying)||(filterAbility)||(filterAttack)||(filterCast)||(filterDeny)||(filterItem)||(filterLastHit)||(filterKill)||(filterLevel)||(filterLose)||(filterMove)||(filterMana)||(filterPain)||(filterNotYet)||(filterPurch)||(filterRare)||(filterRival)||(filterSpawn)||(filterThanks)||(filterWin)){
        	soundFilterIsActive=true;
        }else{
        	soundFilterIsActive=false;
        }
	}
	
	/// Save the current hero when orientation changes etc...
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);	   	    
	    // The hero name survives recreation such as rotation; page and soundList are not saved, so
	    // the restored screen starts again at page 1.
	    savedInstanceState.putBoolean("resume", true);
	    savedInstanceState.putString("currentHero", currentHero);
	}
	
	/// Sets state on resume
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs between onStart and onResume, so onResume sees the restored hero and rebuilds the
		// page with changeHero.
		currentHero=savedInstanceState.getString("currentHero");
		getPrefs();
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	/// Get user preferences
	@Override
	public void onStart(){
		// Preferences are loaded here and again in onResume, so changes made on the settings
		// screen apply on return.
		getPrefs();
		super.onStart();
	}

	/// Per orientation change we shall refresh the user's preferences
	@Override
	public void onResume() {
		// Preferences are reloaded before changeHero, so new filter or background settings shape
		// the rebuilt list.
		getPrefs();
		if(currentHero!=null){
			changeHero(currentHero);
		}
		super.onResume();
	}
	
	/// Download class that pulls down the proper zip.. md5 and unzips it.  Also will fetch hero list
	protected class DownloadFile extends AsyncTask<ArrayList<String>, Integer, String> {
		 
		/**
		 * The first element selects the mode: LIST! fetches heroes.txt, !ALL! is followed by every
		 * hero to fetch, and anything else is one hero name. The varargs given to execute are not
		 * read.
		 */
		ArrayList<String> heroNames;
		/**
		 * Server address and target folder for the current pack; batch mode recomputes both for
		 * each hero.
		 */
		String downloadPath;
		String location;
		
		/// Tells us if we're fetching heroes.txt and how the download ended
		boolean listing=false;
		/**
		 * Status flags set in doInBackground and read by onPostExecute, which checks them in the
		 * order listing, noNetwork, cancelled, downloadFailed.
		 */
		boolean noNetwork=false;
		boolean downloadFailed=false;
		
		/// If user cancels the dialog the download goes on in the background
		boolean cancelled=false;
		String cancelledHero="";
		
		/// Simple constructor
		public DownloadFile(ArrayList<String> heroList){
			// Keeps the caller's list; the retry dialog passes this same list to a new task.
			heroNames=heroList;
		}
		
		/// Start the dialog
		@Override
	    protected void onPreExecute() {
			// A fresh dialog replaces whatever the shared field held; horizontal style with max
			// 100 matches the percentages sent through publishProgress.
			mProgressDialog = new ProgressDialog(dota2SoundboardActivity.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Requests cancellation without stopping the work, matching the toast; when
			// doInBackground ends, AsyncTask reports through onCancelled instead of onPostExecute.
			mProgressDialog.setOnCancelListener(new OnCancelListener()
			    {
			        public void onCancel(DialogInterface dialog) {
			        	Toast toast=Toast.makeText(ctx, "Continuing download in background...", Toast.LENGTH_LONG);
		    			toast.show();
		    			DownloadFile.this.cancel(false);
		    			DownloadFile.this.cancel(true);
			        }
			    });
			// Batch mode shows the shared progressString, which doInBackground later extends with
			// each hero's name.
			if(heroNames.get(0).equals("!ALL!")){
				mProgressDialog.setMessage(progressString);
				mProgressDialog.setCancelable(false);
			}else if(heroNames.get(0).equals("LIST!")){
				mProgressDialog.setMessage("Retrieving newest hero list...");
			}else{
				mProgressDialog.setMessage("Downloading "+heroNames.get(0)+" sound pack...");				
			}
			mProgressDialog.show();
			// Another task still running means this one may not start at once; the toast names the
			// hero being fetched.
			if(downloadRunning){
				Toast toast = Toast.makeText(ctx,"Waiting for background download of "+currentDownloadingHero+" to complete!", Toast.LENGTH_LONG);
			    toast.show();
			}
		}
		
		@Override
		/// Does main download loop
	    protected String doInBackground(ArrayList<String>... args) {
			// One client serves every request in this run.
			HttpClient httpclient = new DefaultHttpClient();
			// A one-element list is a single hero or LIST!. Otherwise element 1 is the first batch
			// hero, though batch mode recomputes both fields per hero.
			if(heroNames.size()==1){
				/// If one hero downloading fully formatted path
				downloadPath=url;
				location=Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" + heroNames.get(0);
			}else{
				/// ALL heroes more formatting
				downloadPath=url +"/"+heroNames.get(1);
				location=Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" + heroNames.get(1);	
			}
			// LIST! fetches the server's files.txt into heroes.txt. Without a network it restores
			// heroes.txt.old, and noNetwork is set only when neither list file exists.
			if((heroNames.get(0))=="LIST!"){
				/// Downloads heroes.txt; without network use heroes.txt.old if present, if not flag that there is no hero list
				listing=true;
				if(isNetworkAvailable()){
					
					// Errors here are ignored; onPostExecute still opens the picker from whatever
					// heroes.txt holds.
					try{						
						
						HttpGet httpGet = new HttpGet(downloadPath+"/files.txt");
		    			HttpResponse response = httpclient.execute(httpGet);
		    			
		    			/// Throws heroes.txt onto SDCARD
		    			InputStream content = response.getEntity().getContent();
		    			// 256-byte reads are copied straight into heroes.txt until the stream
		    			// ends, overwriting any earlier list.
		    			OutputStream output=new FileOutputStream(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt");
		    			final byte[] data = new byte[256];
						int count;
						while ((count=content.read(data)) != -1) {							
							output.write(data, 0, count);
						}
						/// publish progress and close up
						publishProgress(1);
						output.flush();
						output.close();
						content.close();
					}catch(Exception e){						
					}
				}else{
					File heroList=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt.old");
					if(heroList.exists()){
						heroList.renameTo(new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt"));
					}else{
						File heroes=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/heroes.txt");
						if(!heroes.exists()){
							noNetwork=true;
						}
					}
				}
														
	    		/// If we're downloading everything in background till done
			}else if((heroNames.get(0))=="!ALL!"){
				if(isNetworkAvailable()){
					// heroCounter runs from 1 to size-1 over the names after the !ALL! marker;
					// each pass either downloads a missing hero or skips a folder that already
					// exists.
					int heroCounter=1;
					int totalHeroes=(heroNames.size()-1);
					downloadRunning=true;
					while(heroCounter<=totalHeroes){
						currentDownloadingHero=heroNames.get(heroCounter);
						// Rebuilt from the base text on each pass, then posted to the UI thread
						// through changeMessage.
						progressString=progressStringDef+"\n\n\n"+currentDownloadingHero;
						runOnUiThread(changeMessage);
						downloadPath=url +"/"+currentDownloadingHero +"/"+currentDownloadingHero+".zip";
						location=Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" + currentDownloadingHero;	
						File f = new File(location);
						// An existing folder counts as done, so a batch rerun after a failure
						// resumes with the heroes not yet fetched.
						if(!f.isDirectory()){
	    				f.mkdirs();
	    				
	    				try{	    		
		    				HttpGet httpGet = new HttpGet(downloadPath);
			    			HttpResponse response = httpclient.execute(httpGet);
			    			InputStream content = response.getEntity().getContent();
							OutputStream output = new FileOutputStream(location + "/files.zip");
							// The digest is fed the same bytes that are written to files.zip, so
							// its hash matches the saved file without a second read.
							MessageDigest digest = MessageDigest.getInstance("MD5");
							final byte[] data = new byte[1024];
							int count;
							try {
								while ((count=content.read(data)) != -1) {
									
									digest.update(data, 0, count);
									output.write(data, 0, count);
								}
							} finally {
								// Percent of heroes finished: with 120 heroes, the third reports
								// 3*100/120 = 2.
								publishProgress((heroCounter*100)/totalHeroes);
								output.flush();
								output.close();
								content.close();
								
							}
							
							// Signum 1 reads the digest as a positive number; toString(16) then
							// drops leading zero digits, which checkForCorrectMD5 puts back.
							BigInteger bigInt = new BigInteger(1,digest.digest());
							String hash = bigInt.toString(16);
							try{
			    				// The expected digest is saved beside the zip as hero.md5; a fetch
			    				// error is only printed, and the comparison below then fails
			    				// because no expected value is read.
			    				HttpGet httpGet1 = new HttpGet(url+currentDownloadingHero +"/"+currentDownloadingHero+".md5");
				    			HttpResponse response1 = httpclient.execute(httpGet1);
								OutputStream output1 = new FileOutputStream(location + "/" + currentDownloadingHero+ ".md5");
								content = response1.getEntity().getContent();
								while ((count=content.read(data)) != -1) {
									output1.write(data, 0, count);
								}
								output1.close();
								content.close();
								
								
							}catch(Exception e){	
								e.printStackTrace();
							}
							
							// A mismatch, or any earlier exception, deletes this hero's folder and
							// ends the whole batch with downloadFailed set; heroes already
							// completed keep their folders.
							if(!checkForCorrectMD5(hash,currentDownloadingHero,location)){
								downloadFailed=true;
								deleteDir(new File(location));
								return null;
							}
							// The counter advances before the unzip, so an unzip error still moves
							// on to the next hero.
							heroCounter++;
							}catch(Exception e){								
								downloadFailed=true;
								deleteDir(new File(location));
								return null;
							}						
							try {
								// Unzip errors, including an entry that would land outside the
								// folder, are printed and not treated as a failed download.
								unzip(new File(location + "/files.zip"),new File(location));
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// The zip is deleted whether or not the unzip succeeded.
							File delete=new File(location + "/files.zip");
							delete.delete();
							
						}else{
							// Skipped heroes still report progress, and the counter moves first,
							// so skipping hero 1 of 120 reports 2*100/120 = 1.
							heroCounter++;
							publishProgress((heroCounter*100)/totalHeroes);
						}
					}
				}
			}else{
				// Single-hero mode: downloadRunning and currentDownloadingHero let a later task's
				// toast name this download.
				downloadRunning=true;
				/// Download one hero if not already present
				currentDownloadingHero=heroNames.get(0);
				File f = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" + currentDownloadingHero);
				if(!f.isDirectory()){
	    				f.mkdirs();
	    				// The .nomedia marker is created before the download, keeping the folder's
	    				// audio out of the device media library.
	    				File file = new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" + currentDownloadingHero+"/.nomedia");
	    				try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
	    				
	    				try{	    	
		    				// downloadPath is the bare base address here, so the URL is the base,
		    				// then the hero name, a slash, and the hero name with .zip.
		    				HttpGet httpGet = new HttpGet(downloadPath+currentDownloadingHero +"/"+currentDownloadingHero+".zip");
			    			HttpResponse response = httpclient.execute(httpGet);
			    			InputStream content = response.getEntity().getContent();
			    			
			    			// The content length sizes the first half of the progress bar.
			    			long size = response.getEntity().getContentLength();
			    			
							OutputStream output = new FileOutputStream(location + "/files.zip");
							MessageDigest digest = MessageDigest.getInstance("MD5");
							final byte[] data = new byte[2048];
							int count;
							long total=0;
							try {
								while ((count = content.read(data)) != -1) {
									total += count;
									digest.update(data, 0, count);
									output.write(data, 0, count);
								
									/// Download is the first half of the progress bar
									int progress = (int) (50*total / size);
									// With 5 MB of 10 MB received the bar shows 50*5/10 = 25;
									// multiplying before dividing keeps the long arithmetic from
									// truncating to 0.
									publishProgress(progress);
								
								}
							} catch (Exception e) {
								// A read error is printed and the partial file is kept; the MD5
								// comparison below decides whether the pack survives.
								e.printStackTrace();
							}
							output.close();
							content.close();
							
							BigInteger bigInt = new BigInteger(1,digest.digest());
							String hash = bigInt.toString(16);
							
			    				// Unlike batch mode, a failed MD5 fetch here throws to the outer
			    				// catch, which marks the download failed.
			    				HttpGet httpGet1 = new HttpGet(downloadPath+currentDownloadingHero +"/"+currentDownloadingHero+".md5");
				    			HttpResponse response1 = httpclient.execute(httpGet1);
								OutputStream output1 = new FileOutputStream(location +"/" + currentDownloadingHero+ ".md5");
								content = response1.getEntity().getContent();
								try {
									while ((count=content.read(data)) != -1) {
										output1.write(data, 0, count);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								output1.close();
								content.close();
																		
									
								// A mismatch deletes the whole hero folder, so checkIfExists will
								// offer the download again.
								if(!checkForCorrectMD5(hash,currentDownloadingHero,location)){
									downloadFailed=true;
									deleteDir(new File(location));
									return null;
								}
						}catch(Exception e){								
								downloadFailed=true;
								deleteDir(new File(location));
								return null;
						}						
						try {
							unzip(new File(location + "/files.zip"),new File(location));
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						File delete=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" + currentDownloadingHero+ "/files.zip");
						delete.delete();
					}else{
						// The folder is already present: only a leftover files.txt is removed, and
						// onPostExecute then opens the hero.
						File delete=new File(Environment.getExternalStorageDirectory() + "/dota2SoundBoard/" + currentDownloadingHero+ "/files.txt");
						delete.delete();
					}	
				
				}
			
			return null;
		}

		/// Checks md5 of path using file named type at path
		public boolean checkForCorrectMD5(String hash, String type, String path){
			// Reads the expected digest from the first line of type.md5 inside path, keeping the
			// text before the first space, so a line holding the hash and then a file name
			// compares by hash alone. The .md5 file is deleted after reading. A missing file
			// leaves md5 empty, which never equals the padded 32-character hash, so the check
			// fails.
			boolean good=false;
			String md5="";
			File md5File=new File(path+"/"+type+".md5");
			if(md5File.exists()){
				BufferedReader input = null;
				try {
					input = new BufferedReader(new FileReader(md5File));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(input!=null){
					try {
						md5 = input.readLine().split(" ")[0];
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				md5File.delete();
			}
			
			/// Leading zeros get lost in the hex string, so pad it when it is short
			while(hash.length()!=32){
				System.out.println("MD5 appears too short.  Attempting to fix..");
				// A digest whose first byte is below 0x10 gives a 31-character string, so one 0 is
				// prepended.
				hash="0"+hash;
			}
			System.out.println(hash);
			System.out.println(md5);
			// Case matters: toString(16) yields lowercase, so the stored digest must be lowercase
			// too.
			if(md5.equals(hash)){
				good=true;
			}
			return good;
		}
		
		@SuppressWarnings("unchecked")
		public void unzip(File zipfile, File directory) throws IOException {
		    // Extracts every entry under directory, rejecting with IOException any entry whose
		    // canonical path falls outside it. In single-hero mode it maps progress onto the 50 to
		    // 100 range.
		    ZipFile zfile = new ZipFile(zipfile);
		    Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zfile.entries();
		    int numberOfFiles=zfile.size();
		    int counter=0;
		    // Canonical paths resolve .. segments and links, so an entry named ../x resolves
		    // outside basePath and is refused before anything is written.
		    String basePath = directory.getCanonicalPath();
		    while (entries.hasMoreElements()) {
		    	counter++;
		        ZipEntry entry = entries.nextElement();
		        File file = new File(directory, entry.getName());
		        String filePath = file.getCanonicalPath();
		        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
		            throw new IOException("Zip entry outside of target directory: " + entry.getName());
		        }
		        if (entry.isDirectory()) {
		            file.mkdirs();
		        } else {
		            // Parent folders are created for file entries whose directory entries come
		            // later or not at all.
		            file.getParentFile().mkdirs();
		            InputStream in = zfile.getInputStream(entry);
		            try {
		                copy(in, file);
		            } finally {
		                in.close();
		            }
		        }
		        // Runs on every entry; createNewFile simply returns false once the marker exists.
		        File noMedia = new File(directory.getAbsolutePath() +"/.nomedia");
		        try {
					noMedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				/// Unzipping is the second half of the progress bar
				if(heroNames.get(0)!="!ALL!"){
					// Unzip fills 50 to 100: 10 of 40 entries gives 10/40*50+50 = 62.5, truncated
					// to 62. Batch mode skips this so its per-hero percentage is not overwritten.
					publishProgress((int)((((float)counter)/numberOfFiles*50f)+50f));
				}
		    }
		    zfile.close();
		}
		
		private void copy(InputStream in, File file) throws IOException {
		    // The output is closed in finally; the input is closed by unzip.
		    OutputStream out = new FileOutputStream(file);
		    try {
		        copy(in, out);
		    } finally {
		        out.close();
		    }
		}
		
		private void copy(InputStream in, OutputStream out) throws IOException {
		    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
		    byte[] buffer = new byte[1024];
		    while (true) {
		        int readCount = in.read(buffer);
		        if (readCount < 0) {
		            break;
		        }
		        out.write(buffer, 0, readCount);
		    }
		}
		
		/// Update mProgressDialog if it exists
		@Override
		protected void onProgressUpdate(Integer... values) {
			try{
				// Runs on the UI thread; the null check covers a dialog already dismissed and
				// cleared by onPostExecute or a retry.
				if(mProgressDialog!=null){
			        mProgressDialog.setProgress(values[0]);
				}
	    	}catch(Exception e){
	    		System.out.println(e.toString());
	    		e.printStackTrace();
	    	}
		}
		
		/// Mark as cancelled and finish up as if done
		@Override
		protected void onCancelled() {
			// Routes cancellation into onPostExecute, where cancelled selects the
			// background-complete toast and leaves the dialog alone.
			cancelled=true;
			cancel(false);
			onPostExecute("");
		}
		
		/// Lots of errors are possible here.. 
		@Override
	    protected void onPostExecute(String result) {
			// Cleared before any branch, so later tasks no longer show the waiting toast.
			downloadRunning=false;
	        try {
				// Only the first matching flag acts; a LIST! task always takes the listing branch
				// and reopens the picker.
				if(listing){
					
					getHeroListFromSDCard();
				}else if(noNetwork){
					Toast toast=Toast.makeText(ctx, "Need a network connection!", Toast.LENGTH_LONG);
	    			toast.show();
				}else if(cancelled){
					// currentDownloadingHero still holds the name here and is only cleared after
					// this block.
					Toast toast=Toast.makeText(ctx, "Background download of "+currentDownloadingHero+" is complete.", Toast.LENGTH_LONG);
	    			toast.show();
	    			cancelledHero="";
				}else if(downloadFailed){
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		            builder.setMessage("Download appears to have failed. Try again?")
		            .setCancelable(false)
		            .setPositiveButton("Retry", new DialogInterface.OnClickListener(){
		            	public void onClick(DialogInterface dialog, int id) {
		            		// Retry closes the old dialog and reruns the same list; a batch then
		            		// skips heroes whose folders survived.
		            		try{
		            		mProgressDialog.dismiss();
		            		mProgressDialog=null;
		            		}catch(Exception e){	
		            			
		            		}
		            		DownloadFile getPack = new DownloadFile(heroNames);
				    		getPack.execute();
		            	}
		            })
		            .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
		            	public void onClick(DialogInterface dialog, int id) {
		            		dialog.cancel();
		            	}
		            });
		        	AlertDialog alert = builder.create();
		        	alert.show();	
				}else if(heroNames.get(0)=="!ALL!"){
					getHeroListFromSDCard();
				}else{
					changeHero(heroNames.get(0));
				}     
	        }catch(Exception e){
			}
			currentDownloadingHero="";
			// A cancelled task's dialog was already closed by the user, so only tasks that were
			// not cancelled dismiss and clear it.
			if(!cancelled){
				try {
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}catch(Exception e){
					
				}
			}
	    }
		
	    }
	
}
