/*
 * Opens the category screen as a tap on "Human reactions" would. It checks that a favourite stored
 * from one screen comes up hidden on the next screen, for that row alone.
 */
package com.belrilia.whatsounds;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SoundsCategoryActivityTest extends ScreenTestBase {

    private SoundsCategoryActivity activity;
    private RecyclerView sonidos;

    /** Starts the screen as a tap on "Human reactions" does and waits for that category's sounds alone. */
    private void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundsCategoryActivity.class).putExtra("name", "Human reactions");
        activity = Robolectric.buildActivity(SoundsCategoryActivity.class, intent).setup().get();
        sonidos = activity.findViewById(R.id.rvSonidos);
        // Only that category's two sounds may appear.
        assertEquals(asList("Applause", "Laugh"), texts(sonidos, R.id.tvNombre));
    }

    @Test
    public void theFavouriteButtonStoresTheIdAndComesUpHidden() throws Exception {
        start();
        // Stores Laugh's id; the next start builds a fresh screen that reads it.
        row(sonidos, 1, R.id.favoriteId).performClick();
        start();
        assertEquals(View.VISIBLE, row(sonidos, 0, R.id.favoriteId).getVisibility());
        assertEquals(View.INVISIBLE, row(sonidos, 1, R.id.favoriteId).getVisibility());
    }
}
