/*
 * Shows the sounds the user has stored as favourites, and plays or shares them. onCreate reads the
 * stored ids from the Favorites table and sends them to a remote endpoint through Volley. It then
 * builds an AdaptadorSonidos from the returned "Sonidos" array; the row handlers here read the
 * sound's path or id from the clicked view's tag. One MediaPlayer streams one sound at a time, and
 * a Handler reruns UpdateSongTime every 100 ms to move the seek bar and the elapsed-time text.
 * play resets that state before each new source, and onDestroy stops the updates before releasing
 * the player.
 */
package com.belrilia.whatsounds;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends AppCompatActivity {

    RecyclerView lv;
    /**
     * Set on first use in share.
     */
    DownloadManager downloadManager;
    /**
     * Created once with the activity and reused for every sound through reset.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private TextView songName,startTime,songTime;
    private ImageButton playbtn,pausebtn;
    /**
     * These are static, so they are shared across instances. barMaxSet is a flag: 0 until the seek
     * bar max is set for the current track.
     */
    private static int barMaxSet =0, sTime = 0, eTime = 0;
    private SeekBar songPrgs;
    /**
     * Created on the UI thread, so posted runnables run there and may touch views.
     */
    private Handler hdlr = new Handler();
    /**
     * Filled by the Volley response callback.
     */
    List<Sonido> listaSonidos;
    AdaptadorSonidos adaptador;
    /**
     * Must equal the authority of the FileProvider entry; otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.belrilia.whatsounds";
    private AdView mAdView;

    /**
     * Read by AdaptadorSonidos while binding to show the remove button and hide the add button.
     */
    static boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        // True only while this screen is started.
        active = true;
    }
    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress updater and frees the player.
        hdlr.removeCallbacks(UpdateSongTime);
        // Runs after the updater is removed, because calling getCurrentPosition on a released
        // player throws IllegalStateException.
        mediaPlayer.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to MainActivity instead of finishing this screen; returning true consumes the
        // key, so the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(FavoritesActivity.this, MainActivity.class);

            // If MainActivity is already in the task, the activities above it are finished and it
            // comes to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //Get Permission

    private boolean checkIfAlreadyhavePermission() {
        // Only GET_ACCOUNTS is checked; the request below asks for more.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestForSpecificPermission() {
        // Request code 101 routes the result to the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS,Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_SMS,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The result for 101 is ignored, so the screen goes on whether or not anything was
            // granted.
            case 101:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //End get Permission
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // Runtime permission requests apply from API 23 on, so API 22 and lower skip this.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (!checkIfAlreadyhavePermission()) {
                requestForSpecificPermission();
            }
        }
        // Only a notice; jsonParse still runs and its request fails later.
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(),"You NOT have internet connection", Toast.LENGTH_LONG).show();
        }


        playbtn = findViewById(R.id.btnPlay);
        pausebtn = findViewById(R.id.btnPause);
        songName = findViewById(R.id.txtSname);
        startTime = findViewById(R.id.txtStartTime);
        songTime = findViewById(R.id.txtSongTime);

        songPrgs = findViewById(R.id.sBar);
        songPrgs.setClickable(false);
        // Both buttons stay hidden until a sound is prepared in play.
        pausebtn.setVisibility(View.INVISIBLE);
        playbtn.setVisibility(View.INVISIBLE);


        lv = findViewById(R.id.rvListaFavoritos);
        // A span of 1 lays the rows out in a single column.
        lv.setLayoutManager(new GridLayoutManager(this, 1));

        // Created before jsonParse so the response callback has a list to fill.
        listaSonidos = new ArrayList<>();
        // Returns at once; the adapter is attached only when the response arrives.
        jsonParse();


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Nothing to do once initialized
            }
        });

        // Get the AdView from the layout
        mAdView = findViewById(R.id.adView);

        // Load an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad request is independent of the sound list and of the network check.
        mAdView.loadAd(adRequest);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.main_menu_fav, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // Starts MainActivity without CLEAR_TOP, unlike the back key.
        if (id == R.id.menu_backhome) {

            Intent intent = new Intent(FavoritesActivity.this, MainActivity.class);
            startActivity(intent);

        }

        if (id == R.id.menu_shareApp) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "WhatSounds");
            String shareMessage= "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.belrilia.whatsounds" + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Choose one"));

        }


        // Passes every item through to the default handling, handled ones included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the stored ids, then asks the server for their details. Volley delivers the
     * callbacks on the main thread, so views are touched there.
     */
    public void jsonParse(){

        List<String> idSonidos = new ArrayList<>();
        FavoritesSQLiteHelper dbHelper =
                new FavoritesSQLiteHelper(this, "DBFavorites", null, 1);

        // Only read here; the writable handle also creates the table on first use.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectQuery = "SELECT * FROM Favorites";

        Cursor fila = db.rawQuery(selectQuery, null);

        if (fila.moveToFirst()) {
            do {
                // Column 0 is SoundId, the table's only column; getString gives the integer as
                // decimal text.
                idSonidos.add(fila.getString(0));
            } while (fila.moveToNext());
        }
        fila.close();
        db.close();
        // List.toString joins the ids, so ids 3 and 7 give "[3, 7]" and no favourites give "[]",
        // encoded into the query. The request sends no body.
        String url = "http://www.sounds.example/favorites.php?ids="+Uri.encode(idSonidos.toString());
        // A new queue is built on each call; jsonParse is called only from onCreate.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Sent as POST, but all data is in the query string.
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Throws JSONException if "Sonidos" is missing or is not an array; this is
                    // caught below.
                    JSONArray jsonArray = jsonObject.getJSONArray("Sonidos");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonSonido = jsonArray.getJSONObject(i);

                        // Every field must be present. A missing one throws, so the loop ends and
                        // the adapter is not set, although items added before it stay in the list.
                        String idSonido = jsonSonido.getString("idSonido");
                        String nombre = jsonSonido.getString("nombre");
                        String etiquetas = jsonSonido.getString("etiquetas");
                        String ruta = jsonSonido.getString("ruta");

                        listaSonidos.add(new Sonido(idSonido, nombre, etiquetas, ruta));
                    }
                    // A new adapter is attached once, after all items are parsed.
                    adaptador = new AdaptadorSonidos(FavoritesActivity.this, listaSonidos);
                    lv.setAdapter(adaptador);


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the same message as a missing connection.
                    Toast.makeText(getApplicationContext(),"You NOT have internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the list stays empty and no adapter is set.
                error.printStackTrace();

            }
        });

        requestQueue.add(sr);
    }

    /**
     * The row's favourite button, whose onClick item_rv_sonido names: every sound listed here is
     * stored already, so it only hides.
     */
    public void favorite(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Shares a sound as an audio stream from external Download/whatSounds, enqueueing a download
     * first if the file is not there.
     */
    public void share(View view) throws IOException {

        String ruta = view.getTag().toString();

        // The tag is the sound's path, and the file name is its second segment. "sounds/dog.mp3"
        // gives "dog.mp3", and "a/b/c.mp3" gives "b". A path with no "/" throws
        // ArrayIndexOutOfBoundsException.
        String [] rut = ruta.split("/");
        String direccionArchivo = rut[1];

        File file = new File(Environment.getExternalStorageDirectory() + "/Download/whatSounds/" + direccionArchivo);
    //Descargar archivo
        if (!file.exists())
        {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse("http://www.sounds.example/"+ruta);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Saves under the same relative path that is checked above, so later calls find the
            // file and skip the download.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "whatSounds/" + direccionArchivo);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // enqueue returns at once and the download runs in the background; this method does
            // not wait for it.
            downloadManager.enqueue(request);
        }

        // Receivers read it through the manifest's FileProvider.
        Uri myUri = FileProvider.getUriForFile(this, AUTHORITY, file);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // A wildcard audio type lets any app that accepts audio take the share.
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        // Lets the chosen app read the content URI without its own storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Sound File"));


    }

    public void play(View view) throws IOException {

        // Stops any current sound and the updater before loading a new one.
        mediaPlayer.stop();
        hdlr.removeCallbacks(UpdateSongTime);
        // Clears the counters so onPrepared sets the seek bar max for the new sound.
        barMaxSet=0;
        sTime = 0;
        eTime = 0;

        // Shows "0 sec" for both times until the new sound is ready.
        songTime.setText(String.format("%d sec",
                TimeUnit.MILLISECONDS.toSeconds(eTime)));
        startTime.setText(String.format("%d sec",
                TimeUnit.MILLISECONDS.toSeconds(sTime)));
        songPrgs.setProgress(sTime);
        pausebtn.setVisibility(View.INVISIBLE);
        // Both buttons stay hidden while preparing, so neither pause nor resume can be pressed
        // before the player is ready.
        playbtn.setVisibility(View.INVISIBLE);

        mediaPlayer.seekTo(0);

        String ruta = view.getTag().toString();

        String [] rut = ruta.split("/");
        // Same split as in share: the second path segment is shown as the sound name.
        String direccionArchivo = rut[1];

        String soundUrl = "http://www.sounds.example/"+ruta;
        songName.setText(direccionArchivo);
        // Only an idle player takes a new source.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The stream comes from the server path in the tag, not from the downloaded file.
        mediaPlayer.setDataSource(soundUrl);
        // Loads the stream off the UI thread and starts the sound once it is ready.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();

                pausebtn.setVisibility(View.VISIBLE);
                playbtn.setVisibility(View.INVISIBLE);
                // getDuration is in milliseconds, and toSeconds truncates, so 5400 ms shows "5
                // sec".
                eTime = mediaPlayer.getDuration();
                sTime = mediaPlayer.getCurrentPosition();
                // barMaxSet was reset above, so the seek bar max is set to the new duration on every play.
                if(barMaxSet == 0){
                    songPrgs.setMax(eTime);
                    barMaxSet =1;

                }
                songTime.setText(String.format("%d sec",
                        TimeUnit.MILLISECONDS.toSeconds(eTime)));
                startTime.setText(String.format("%d sec",
                        TimeUnit.MILLISECONDS.toSeconds(sTime)));
                songPrgs.setProgress(sTime);

                // The first progress update comes 100 ms after playback starts.
                hdlr.postDelayed(UpdateSongTime,100);
            }
        });
        // Returns at once; the buttons stay hidden until onPrepared runs.
        mediaPlayer.prepareAsync();
    }

    //handler to change seekBarTime
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            // Reads the position on each tick. It keeps running while paused, showing the same
            // time, until play or onDestroy removes it.
            sTime = mediaPlayer.getCurrentPosition();
            startTime.setText(String.format("%d sec",
                    TimeUnit.MILLISECONDS.toSeconds(sTime)));
            songPrgs.setProgress(sTime);
            // Reposts itself, giving a 100 ms cycle.
            hdlr.postDelayed(this, 100);
        }
    };

    public void pause(View view) throws IOException {

        // The play button shown here calls playAgain, which resumes rather than reloading.
        mediaPlayer.pause();
        pausebtn.setVisibility(View.INVISIBLE);
        playbtn.setVisibility(View.VISIBLE);

        Toast.makeText(getApplicationContext(), "Pausing Audio", Toast.LENGTH_SHORT).show();
    }

    public void playAgain(View view) throws IOException {
        // Resumes from the paused position; the updater never stopped, so it does not need to be
        // posted again.
        mediaPlayer.start();
        pausebtn.setVisibility(View.VISIBLE);
        playbtn.setVisibility(View.INVISIBLE);


    }

}
