package com.belrilia.whatsounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import example.sounds.SoundServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the server stand-in and points the JVM's HTTP proxy at it; the screens get room for every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class ScreenTestBase {

    private static SoundServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new SoundServer("stubs/sounds.tsv");
        }
        proxyTo(server.port());
        // The screens of earlier tests are never stopped.
        MainActivity.active = SoundsCategoryActivity.active = FavoritesActivity.active = false;
        // Players keep the device's state rules.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the list's rows and returns the text of each row's view with that id. */
    static List<String> texts(RecyclerView lista, int id) throws InterruptedException {
        idleUntil(() -> lista.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            texts.add(((TextView) row(lista, i, id)).getText().toString());
        }
        return texts;
    }

    static <T extends android.view.View> T row(RecyclerView lista, int position, int id) {
        return lista.getChildAt(position).findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static SQLiteDatabase favorites() {
        return new FavoritesSQLiteHelper(RuntimeEnvironment.getApplication(), "DBFavorites", null, 1).getWritableDatabase();
    }
}
