/*
 * Robolectric tests of the launcher screen, run against the server data that ScreenTestBase sets
 * up. start resolves the launch intent from the manifest, builds MainActivity with it and waits
 * until all six sounds in ALL are listed, so each test begins with a full list. The tests cover
 * the menu, the category grid, search, stored favourites and the player bar.
 */
package com.belrilia.whatsounds;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ScreenTestBase {

    /**
     * Names in the order the server lists them; start and the search test compare against this
     * list.
     */
    private static final List<String> ALL = asList("Dog barking", "Cat meow", "Applause", "Laugh", "Keyboard typing", "Rain");

    private MainActivity activity;
    private RecyclerView sonidos;

    /** Starts the manifest's launcher and waits for every sound of the server's data file. */
    private void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrilia.whatsounds");
        // Fails if the manifest's launcher is a different activity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        sonidos = activity.findViewById(R.id.rvSonidos);
        assertEquals(ALL, texts(sonidos, R.id.tvNombre));
    }

    @Test
    public void startsWithAnActionBarWhoseMenuOpensTheFavourites() throws Exception {
        start();
        assertTrue(activity.getSupportActionBar().isShowing());
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_favorites));
        assertEquals(FavoritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsTheCategoriesWithIconsAndATapOpensOne() throws Exception {
        start();
        RecyclerView categorias = activity.findViewById(R.id.rvCategorias);
        assertEquals(asList(activity.getResources().getStringArray(R.array.categorias)), texts(categorias, R.id.categoryId));
        for (int i = 0; i < categorias.getChildCount(); i++) {
            // Index 0 of getCompoundDrawables is the left drawable, which is the category icon.
            assertNotNull(((TextView) categorias.getChildAt(i)).getCompoundDrawables()[0]);
        }
        // The fifth category must be "Human reactions"; its label travels as the "name" extra.
        categorias.getChildAt(4).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundsCategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Human reactions", intent.getStringExtra("name"));
    }

    @Test
    public void searchShowsTheSoundsWhoseNameOrTagsHoldTheText() throws Exception {
        start();
        EditText buscar = activity.findViewById(R.id.etBuscar);
        // Neither of the listed names contains "pet", so both matches come through their tags.
        buscar.setText("pet");
        idleUntil(() -> sonidos.getChildCount() == 2);
        assertEquals(asList("Dog barking", "Cat meow"), texts(sonidos, R.id.tvNombre));
        // Every string contains the empty text, so all six sounds return.
        buscar.setText("");
        idleUntil(() -> sonidos.getChildCount() == ALL.size());
        assertEquals(ALL, texts(sonidos, R.id.tvNombre));
    }

    @Test
    public void theFavouriteButtonStoresTheIdAndComesUpHiddenForThatSoundAlone() throws Exception {
        start();
        View favorito = row(sonidos, 0, R.id.favoriteId);
        favorito.performClick();
        assertEquals(View.INVISIBLE, favorito.getVisibility());
        Cursor fila = favorites().rawQuery("SELECT SoundId FROM Favorites", null);
        assertTrue(fila.moveToFirst());
        // The first sound's id is "3".
        assertEquals("3", fila.getString(0));
        ((EditText) activity.findViewById(R.id.etBuscar)).setText("cat");
        idleUntil(() -> sonidos.getChildCount() == 1);
        // The Cat row was never stored, so its favourite button stays visible.
        assertEquals(View.VISIBLE, row(sonidos, 0, R.id.favoriteId).getVisibility());

        // A new screen reads the stored ids: only row 0 hides its favourite, and on this screen
        // the remove button stays gone.
        start();
        assertEquals(View.INVISIBLE, row(sonidos, 0, R.id.favoriteId).getVisibility());
        assertEquals(View.VISIBLE, row(sonidos, 3, R.id.favoriteId).getVisibility());
        assertEquals(View.GONE, row(sonidos, 3, R.id.removeFavoriteId).getVisibility());
    }

    @Test
    public void playPauseResumeAndASecondSoundMoveThePlayerBar() throws Exception {
        start();
        View play = activity.findViewById(R.id.btnPlay), pause = activity.findViewById(R.id.btnPause);
        assertEquals(View.INVISIBLE, pause.getVisibility());
        row(sonidos, 0, R.id.buttonId).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("dog.mp3", text(activity, R.id.txtSname));
        assertEquals("3 sec", text(activity, R.id.txtSongTime));
        // The looper clock has not moved, so only the updater's first, direct run has happened, at
        // position 0.
        assertEquals("0 sec", text(activity, R.id.txtStartTime));
        pause.performClick();
        assertEquals("Pausing Audio", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, pause.getVisibility());
        play.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());
        row(sonidos, 1, R.id.buttonId).performClick();
        // play sets the name before preparing, so it shows without idling the looper.
        assertEquals("cat.mp3", text(activity, R.id.txtSname));
    }
}
