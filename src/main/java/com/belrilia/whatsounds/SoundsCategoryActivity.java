package com.belrilia.whatsounds;

import android.net.Uri;
import android.os.Bundle;

/**
 * Lists the sounds of the category that comes under the extra "name".
 */
public class SoundsCategoryActivity extends SoundListActivity {

    /**
     * True only between onStart and onStop. AdaptadorSonidos reads it to hide stored favourites.
     */
    static boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }
    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds_category);

        String name = getIntent().getExtras().getString("name");
        mostrarSonidos("http://www.sounds.example/category.php?name=" + Uri.encode(name));
    }
}
