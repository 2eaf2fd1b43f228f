/*
 * Binds sound rows (id, name, tags, path) into item_rv_sonido and picks which favourite buttons
 * show from the static active flags of MainActivity, SoundsCategoryActivity and FavoritesActivity.
 * The path goes into the tags of the play and share views, and the id into the tags of the add and
 * remove favourite views, so handlers such as FavoritesActivity.play and share read what to act on
 * from view.getTag(). On the favourites screen, the remove button deletes the id from the
 * Favorites table of DBFavorites and drops the row. On the other screens, that table is scanned on
 * each bind to hide the add button. filtrar swaps in a new list.
 */
package com.belrilia.whatsounds;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AdaptadorSonidos extends RecyclerView.Adapter<AdaptadorSonidos.SonidoViewHolder> {

    Context context;
    List<Sonido> listaSonidos;

    public AdaptadorSonidos( Context context,List<Sonido> listaSonidos){

        this.context = context;
        this.listaSonidos = listaSonidos;
        // Stable ids come from getItemId, which returns the position.
        setHasStableIds(true);

    }

    @Override
    public SonidoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_sonido, parent, false);
        return new SonidoViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final SonidoViewHolder holder, final int position) {


        holder.tvIdSonido.setText(listaSonidos.get(position).getIdSonido());
        holder.tvNombre.setText(listaSonidos.get(position).getNombre());
        holder.tvEtiquetas.setText(listaSonidos.get(position).getEtiquetas());
        holder.tvRuta.setText(listaSonidos.get(position).getRuta());
        // Tags carry the data to the row's buttons: the path for play and share, the id for adding
        // and removing a favourite.
        holder.buttonId.setTag(listaSonidos.get(position).getRuta());
        holder.shareId.setTag(listaSonidos.get(position).getRuta());
        holder.favoriteId.setTag(listaSonidos.get(position).getIdSonido());
        holder.removeFavoriteId.setTag(listaSonidos.get(position).getIdSonido());



        // The active flags are set in each activity's onStart and onStop, so this depends on which
        // screen is started when the row is bound.
        if(FavoritesActivity.active==false) {
            holder.removeFavoriteId.setVisibility(View.GONE);
        }


        // On the main and category screens, the add-favourite button shows unless this sound's id
        // is already stored in Favorites.
        if (MainActivity.active || SoundsCategoryActivity.active) {
        // Reset to visible first, because a reused holder may have been hidden by an earlier bind.
        holder.favoriteId.setVisibility(View.VISIBLE);

        // The name and version must match the other openers of this database; a higher version
        // would run onUpgrade and empty the table.
        FavoritesSQLiteHelper dbHelper =
                new FavoritesSQLiteHelper(context, "DBFavorites", null, 1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Aquí se define la sentencia sql del select
        String selectQuery = "SELECT * FROM Favorites";

        // Scans every stored favourite on each bind, comparing column 0 (SoundId) as text with the
        // row's id. Stored 7 gives "7", which equals a tag of "7", so the add button is hidden.
        Cursor fila = db.rawQuery(selectQuery, null);

        if (fila.moveToFirst()) {
            do {
                // The remove button's tag holds the same id as the add button's tag.
                if(holder.removeFavoriteId.getTag().toString().equals(fila.getString(0))) {
                    holder.favoriteId.setVisibility(View.INVISIBLE);
                }

            } while (fila.moveToNext());
        }
        // Cursor and database are closed on every bind, since the helper is opened again each
        // time.
        fila.close();
        db.close();
        }

        if(FavoritesActivity.active){
            holder.removeFavoriteId.setVisibility(View.VISIBLE);
            // Set on each bind, so the click uses the position of the row's latest bind.
            holder.removeFavoriteId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the sound id set during binding.
                    String id = view.getTag().toString();

                    FavoritesSQLiteHelper dbHelper =
                            new FavoritesSQLiteHelper(context, "DBFavorites", null, 1);

                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    String delete ="DELETE FROM Favorites WHERE SoundId= ?";

                    // Bound as a parameter; every row holding this id is deleted, duplicates
                    // included.
                    db.execSQL(delete, new Object[]{id});
                    db.close();

                    // position is the final value captured at bind time. notifyDataSetChanged
                    // rebinds every row, so later rows get new positions and new listeners.
                    // Removing row 2 of 5 leaves 4 rows, and the old rows 3 and 4 are rebound as 2
                    // and 3.
                    listaSonidos.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return listaSonidos.size();
    }


    /**
     * Every view is found as a TextView, so each id in item_rv_sonido must name a TextView or a
     * subclass of it.
     */
    public class SonidoViewHolder extends RecyclerView.ViewHolder {

        TextView tvIdSonido;
        TextView tvNombre;
        TextView tvEtiquetas;
        TextView tvRuta;
        TextView buttonId;
        TextView favoriteId;
        TextView shareId;
        TextView removeFavoriteId;

        public SonidoViewHolder(View itemView) {
            super(itemView);

            tvIdSonido = itemView.findViewById(R.id.tvIdSonido);
            tvNombre = itemView.findViewById(R.id.tvNombre);
            tvEtiquetas = itemView.findViewById(R.id.tvEtiquetas);
            tvRuta = itemView.findViewById(R.id.tvRuta);
            buttonId = itemView.findViewById(R.id.buttonId);
            shareId = itemView.findViewById(R.id.shareId);
            favoriteId = itemView.findViewById(R.id.favoriteId);
            removeFavoriteId = itemView.findViewById(R.id.removeFavoriteId);

        }
    }

    /**
     * Replaces the reference without copying; later removals from the favourites screen act on
     * this new list.
     */
    public void filtrar(ArrayList<Sonido> listaSonidos){
        this.listaSonidos = listaSonidos;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Position used as the stable id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are reused only for the same position.
        return position;
    }
}
