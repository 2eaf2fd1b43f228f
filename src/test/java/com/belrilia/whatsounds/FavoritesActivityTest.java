/*
 * Robolectric tests for the favourites screen, run against the HTTP server that ScreenTestBase
 * puts behind the JVM proxy. start seeds the Favorites table with ids before the activity is
 * built, so the screen finds them when it is created. It then keeps the controller, the activity
 * and the list for the checks. The tests cover the list and its buttons, the player bar, sharing,
 * the menu and back key, the permission and network checks, and how the ids are sent and what a
 * bad or failed reply does.
 */
package com.belrilia.whatsounds;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class FavoritesActivityTest extends ScreenTestBase {

    private ActivityController<FavoritesActivity> controller;
    private FavoritesActivity activity;
    private RecyclerView lista;

    private void start(String... ids) {
        for (String id : ids) {
            // The table takes one value per row, the sound id; this must run before setup so that
            // onCreate reads the ids.
            favorites().execSQL("INSERT INTO Favorites VALUES (?)", new Object[]{id});
        }
        controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        activity = controller.get();
        lista = activity.findViewById(R.id.rvListaFavoritos);
    }

    @Test
    public void listsTheStoredFavouritesWhereFavouriteOnlyHidesAndRemoveDeletesTheIdAndDropsTheRow() throws Exception {
        start("3", "7");
        assertEquals(asList("Dog barking", "Applause"), texts(lista, R.id.tvNombre));
        // Tapping favourite here only hides the button; the single row left at the end shows that
        // it stored nothing.
        row(lista, 1, R.id.favoriteId).performClick();
        assertEquals(View.INVISIBLE, row(lista, 1, R.id.favoriteId).getVisibility());
        // Removing row 0 deletes id "3" from the table and drops the row once the looper runs, so
        // the test waits for a single child.
        row(lista, 0, R.id.removeFavoriteId).performClick();
        idleUntil(() -> lista.getChildCount() == 1);
        assertEquals(asList("Applause"), texts(lista, R.id.tvNombre));
        Cursor fila = favorites().rawQuery("SELECT SoundId FROM Favorites", null);
        assertTrue(fila.moveToFirst());
        assertEquals("7", fila.getString(0));
        assertEquals(1, fila.getCount());
    }

    @Test
    public void playPauseResumeAndASecondSoundMoveThePlayerBarUntilTheScreenCloses() throws Exception {
        start("3", "7");
        // Waits for the rows before tapping them.
        texts(lista, R.id.tvNombre);
        View play = activity.findViewById(R.id.btnPlay), pause = activity.findViewById(R.id.btnPause);
        row(lista, 0, R.id.buttonId).performClick();
        // idle runs onPrepared; the media info set in ScreenTestBase gives 3000 ms, hence "3 sec".
        shadowOf(getMainLooper()).idle();
        assertEquals("dog.mp3", text(activity, R.id.txtSname));
        assertEquals("3 sec", text(activity, R.id.txtSongTime));
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertEquals("Pausing Audio", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());
        row(lista, 1, R.id.buttonId).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("applause.mp3", text(activity, R.id.txtSname));
        assertEquals(View.VISIBLE, pause.getVisibility());
        controller.destroy();
        // Two seconds of looper time would run the 100 ms updater about twenty times if onDestroy
        // had not removed it; the elapsed text stays at "0 sec".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0 sec", text(activity, R.id.txtStartTime));
    }

    @Test
    public void shareDownloadsTheFileOnlyWhenMissingAndOpensAChooser() throws Exception {
        start("3");
        texts(lista, R.id.tvNombre);
        // The file is not on storage yet, so this share queues one download from the server base
        // plus the row's path.
        row(lista, 0, R.id.shareId).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals("http://www.sounds.example/animals/dog.mp3", shadowOf(downloads.getRequest(0)).getUri().toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.belrilia.whatsounds/whatSounds/dog.mp3", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The flags equal the read grant exactly, with nothing else added.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags());
        File perro = new File(Environment.getExternalStorageDirectory(), "Download/whatSounds/dog.mp3");
        perro.getParentFile().mkdirs();
        // Creating the file makes the next share find it and skip the download, so the request
        // count stays at 1.
        assertTrue(perro.createNewFile());
        row(lista, 0, R.id.shareId).performClick();
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void theMenuAndTheBackKeyStartWhatTheySay() {
        start();
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_backhome));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_shareApp));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.belrilia.whatsounds"));

        // The back key is consumed and opens the main screen, with CLEAR_TOP as its only flag.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void asksForPermissionsUnlessGrantedAndWarnsWithoutNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the screen warns at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals("You NOT have internet connection", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Once the permission is granted, a new screen asks for nothing, so the last request on
        // its shadow is null.
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void theIdsGoEncodedAReplyWithoutSonidosShowsTheToastAndANetworkErrorLeavesTheListEmpty() throws Exception {
        // Port 0 takes a free port. The thread answers one connection with a 200 reply whose body
        // is the two bytes "{}".
        ServerSocket socket = new ServerSocket(0);
        byte[] request = new byte[8192];
        new Thread(() -> {
            try (Socket client = socket.accept()) {
                client.getInputStream().read(request);
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).start();
        // Through an HTTP proxy, the request line carries the absolute URL that the test matches
        // below.
        proxyTo(socket.getLocalPort());
        start("3", "7");
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        // A body without "Sonidos" fails to parse and shows the same toast as a missing network.
        assertEquals("You NOT have internet connection", ShadowToast.getTextOfLatestToast());
        // The ids go as the POST query value "[3, 7]", percent-encoded.
        assertTrue(new String(request).startsWith("POST http://www.sounds.example/favorites.php?ids=%5B3%2C%207%5D HTTP/"));

        // With the socket closed, the connection is refused and the error path runs: no adapter is
        // set and no new toast appears.
        socket.close();
        start("3");
        // Gives the network thread time to fail before the checks.
        Thread.sleep(500);
        idleUntil(() -> true);
        assertNull(lista.getAdapter());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
