/*
 * Builds the launcher screen: a two-column grid of categories read from a string array, the sound
 * list and player bar that SoundListActivity fills from the server, and a search field that
 * narrows that list on each edit. The static active flag is true only while the screen is between
 * onStart and onStop. The menu starts the favourites screen.
 */
package com.belrilia.whatsounds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the categories, then every sound from the server with a search field above
 * it. The menu opens the favourites.
 */
public class MainActivity extends SoundListActivity {

    RecyclerView rvCategorias;
    EditText etBuscar;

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
        setContentView(R.layout.activity_main);

        // One Categoria per array entry, kept in array order for the grid.
        List<Categoria> listaCategorias = new ArrayList<>();
        for (String idCategoria : getResources().getStringArray(R.array.categorias)) {
            listaCategorias.add(new Categoria(idCategoria));
        }
        rvCategorias = findViewById(R.id.rvCategorias);
        rvCategorias.setLayoutManager(new GridLayoutManager(this, 2));
        rvCategorias.setAdapter(new AdaptadorCategorias(this, listaCategorias));

        // Must come after setContentView, since mostrarSonidos looks up the list and the player
        // bar in this layout.
        mostrarSonidos("http://www.sounds.example/sounds.php");

        etBuscar = findViewById(R.id.etBuscar);
        etBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText, so clearing the field brings back the
                // whole list.
                filtrar(s.toString());
            }
        });
    }

    /**
     * Shows only the sounds whose name or tags hold the text, ignoring case; all of them for "".
     */
    void filtrar(String texto) {
        // The adapter exists only after the server's reply has been parsed, so edits made before
        // then are ignored.
        if (adaptador == null) {
            return;
        }
        String buscado = texto.toLowerCase();
        ArrayList<Sonido> filtrados = new ArrayList<>();
        // Always scans the full listaSonidos rather than the last result, so both narrowing and
        // widening the text work; for example, "pet" keeps every sound whose name or tags contain
        // "pet".
        for (Sonido sonido : listaSonidos) {
            if (sonido.getNombre().toLowerCase().contains(buscado)
                    || sonido.getEtiquetas().toLowerCase().contains(buscado)) {
                filtrados.add(sonido);
            }
        }
        adaptador.filtrar(filtrados);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_favorites) {
            startActivity(new Intent(MainActivity.this, FavoritesActivity.class));
        }
        // Returns the superclass's answer even after handling the favourites item.
        return super.onOptionsItemSelected(item);
    }
}
