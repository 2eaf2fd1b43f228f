/*
 * Shared base for the screens that list sounds. mostrarSonidos fetches a JSON list with Volley,
 * turns it into Sonido rows and hands them to AdaptadorSonidos. The row and bar buttons call the
 * public handlers here, passing their View. One MediaPlayer and the Handler that drives
 * UpdateSongTime are shared by play, pause, playAgain and onDestroy. play resets the player, and
 * once prepareAsync finishes it starts the sound and the updater. A subclass must set a layout
 * holding the player bar and rvSonidos before it calls mostrarSonidos.
 */
package com.belrilia.whatsounds;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen of sound rows from the server (rvSonidos) and the player bar, with the handlers that
 * their buttons name.
 */
public abstract class SoundListActivity extends AppCompatActivity {

    RecyclerView lv;
    /**
     * Created with the activity and reused for every sound; after onDestroy releases it, it must
     * not be used.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private TextView songName,startTime,songTime;
    private ImageButton playbtn,pausebtn;
    private SeekBar songPrgs;
    /**
     * Bound to the looper of the thread that builds the activity, so UpdateSongTime runs on the UI
     * thread and may touch views.
     */
    private Handler hdlr = new Handler();
    List<Sonido> listaSonidos;
    /**
     * Null until a reply parses without error; MainActivity.filtrar checks for this.
     */
    AdaptadorSonidos adaptador;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress updater and frees the player.
        hdlr.removeCallbacks(UpdateSongTime);
        // Released only after the updater has been removed above, because a queued run would call
        // getCurrentPosition on the freed player.
        mediaPlayer.release();
    }

    /**
     * Finds the player bar and the list, then lists the sounds that the server gives for url.
     */
    void mostrarSonidos(String url) {

        playbtn = findViewById(R.id.btnPlay);
        pausebtn = findViewById(R.id.btnPause);
        songName = findViewById(R.id.txtSname);
        startTime = findViewById(R.id.txtStartTime);
        songTime = findViewById(R.id.txtSongTime);

        songPrgs = findViewById(R.id.sBar);
        songPrgs.setClickable(false);
        // Both buttons stay hidden until a sound is played.
        pausebtn.setVisibility(View.INVISIBLE);
        playbtn.setVisibility(View.INVISIBLE);

        lv = findViewById(R.id.rvSonidos);
        lv.setLayoutManager(new GridLayoutManager(this, 1));
        // A new empty list on each call, so rows from an earlier request are dropped; the adapter
        // is set only once this request answers.
        listaSonidos = new ArrayList<>();

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be an object whose "Sonidos" array holds objects with the
                    // string fields idSonido, nombre, etiquetas and ruta. Any missing key throws
                    // JSONException and ends up in the catch.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Sonidos");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonSonido = jsonArray.getJSONObject(i);

                        listaSonidos.add(new Sonido(jsonSonido.getString("idSonido"), jsonSonido.getString("nombre"),
                                jsonSonido.getString("etiquetas"), jsonSonido.getString("ruta")));
                    }
                    adaptador = new AdaptadorSonidos(SoundListActivity.this, listaSonidos);
                    lv.setAdapter(adaptador);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any reply that fails to parse, such as "{}" with no "Sonidos", shows this
                    // toast. Sounds parsed before the failing entry stay in listaSonidos but never
                    // get an adapter.
                    Toast.makeText(getApplicationContext(),"You NOT have internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the list stays empty.
                error.printStackTrace();
            }
        });

        // Only queues the request; the listeners above run later, after this method has returned.
        Volley.newRequestQueue(getApplicationContext()).add(sr);
    }

    /**
     * Stores the row's sound id, the button's tag, in Favorites and hides the button.
     */
    public void favorite(View view) {

        FavoritesSQLiteHelper dbHelper =
                new FavoritesSQLiteHelper(this, "DBFavorites", null, 1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The bound argument is the tag's id, for example "3" for the first sound in the tests;
        // hiding the button below keeps that row from being tapped again.
        db.execSQL("INSERT INTO Favorites (SoundId) VALUES (?)", new Object[]{view.getTag().toString()});
        db.close();

        view.setVisibility(View.INVISIBLE);
    }

    public void share(View view) throws IOException {

        // The tag holds the sound path, "folder/file.mp3".
        String ruta = view.getTag().toString();
        // Takes the second segment after splitting on "/", so "animals/dog.mp3" gives "dog.mp3";
        // the path must contain a "/".
        String direccionArchivo = ruta.split("/")[1];

        String archivo = Environment.getExternalStorageDirectory() + "/Download/whatSounds/" + direccionArchivo;
        // Downloads the file when it is missing.
        if (!new File(archivo).exists()) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The source is the server base joined with the whole path, not only the file name;
            // the destination below is the same place as archivo.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://www.sounds.example/" + ruta));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "whatSounds/" + direccionArchivo);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        // Receivers read it through the manifest's FileProvider.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), new File(archivo)));
        // Lets the receiving app read the content URI through this grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
    }

    public void play(View view) throws IOException {

        // Drops the current sound, its updater and buttons; onPrepared starts the new one.
        hdlr.removeCallbacks(UpdateSongTime);
        // reset puts the player back in its idle state so setDataSource is allowed again. The
        // updater is removed first so that it never reads a player that has been reset.
        mediaPlayer.reset();
        pausebtn.setVisibility(View.INVISIBLE);
        playbtn.setVisibility(View.INVISIBLE);

        String ruta = view.getTag().toString();

        songName.setText(ruta.split("/")[1]);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource("http://www.sounds.example/" + ruta);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();

                pausebtn.setVisibility(View.VISIBLE);
                playbtn.setVisibility(View.INVISIBLE);
                // The duration in ms sets the bar's range, so progress can also be set in ms. For
                // example, 3000 ms shows "3 sec", and 3999 ms would also show 3, since toSeconds
                // truncates.
                int eTime = mediaPlayer.getDuration();
                songPrgs.setMax(eTime);
                songTime.setText(String.format("%d sec",
                        TimeUnit.MILLISECONDS.toSeconds(eTime)));

                // The first run happens now; after that, it reposts itself.
                UpdateSongTime.run();
            }
        });
        mediaPlayer.prepareAsync();
    }

    //handler to change seekBarTime
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 100 ms, updating the elapsed seconds and the bar.
            int sTime = mediaPlayer.getCurrentPosition();
            startTime.setText(String.format("%d sec",
                    TimeUnit.MILLISECONDS.toSeconds(sTime)));
            songPrgs.setProgress(sTime);
            // Keeps going until play or onDestroy removes it; pause leaves it running, so the bar
            // simply holds still.
            hdlr.postDelayed(this, 100);
        }
    };

    public void pause(View view) {

        mediaPlayer.pause();
        pausebtn.setVisibility(View.INVISIBLE);
        playbtn.setVisibility(View.VISIBLE);

        Toast.makeText(getApplicationContext(), "Pausing Audio", Toast.LENGTH_SHORT).show();
    }

    public void playAgain(View view) {
        // Resumes from the paused position; the updater was never removed, so the bar moves again
        // at once.
        mediaPlayer.start();
        pausebtn.setVisibility(View.VISIBLE);
        playbtn.setVisibility(View.INVISIBLE);
    }
}
