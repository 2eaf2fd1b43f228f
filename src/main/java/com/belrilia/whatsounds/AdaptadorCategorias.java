/*
 * Shows category names in a RecyclerView, each as a TextView with an icon on its left picked by
 * exact name match. Tapping a row opens SoundsCategoryActivity with the category name in the extra
 * "name". The adapter keeps the caller's Context and list, and reads the list by position on every
 * bind, so the list must not change without notifying the adapter. Item ids and view types both
 * equal the position.
 */
package com.belrilia.whatsounds;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdaptadorCategorias extends RecyclerView.Adapter<AdaptadorCategorias.CategoriaViewHolder> {

    /**
     * Loads the icon drawables and starts the category screen. The Intent carries no new-task
     * flag, so this must be an Activity context.
     */
    Context context;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    List<Categoria> listaCategorias;

    public AdaptadorCategorias(Context context, List<Categoria> listaCategorias){

        this.context = context;
        this.listaCategorias = listaCategorias;
        // Ids come from getItemId, which returns the position, so an id stays with a row only
        // while the list keeps its order.
        setHasStableIds(true);

    }

    @Override
    public CategoriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_categoria, parent, false);
        return new CategoriaViewHolder(v);

    }

    @Override
    public void onBindViewHolder(CategoriaViewHolder holder, final int position) {

        // The shown text is the category id; it is read back below as the value sent on click.
        holder.categoryId.setText(listaCategorias.get(position).getIdCategoria());
        Drawable dr;
        // A String switch matches with equals, so names must match exactly, case included. A name
        // not listed reaches default and leaves the TextView's compound drawables as they were.
        switch (listaCategorias.get(position).getIdCategoria()){

            case "Animals":
                dr = context.getResources().getDrawable( R.drawable.ic_animals );

                // setCompoundDrawables draws with the bounds already on the drawable, so they must
                // be set first. An icon with a 24x24 intrinsic size gets bounds (0, 0, 24, 24);
                // with no bounds it would have zero size and not show.
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);

                break;

            case "Disgusting sounds":
                dr = context.getResources().getDrawable( R.drawable.ic_disgusting );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Expressive sounds":
                dr = context.getResources().getDrawable( R.drawable.ic_sound_expressions );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Computing":
                dr = context.getResources().getDrawable( R.drawable.ic_computer );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Human reactions":
                dr = context.getResources().getDrawable( R.drawable.ic_human_reactions );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Music":
                dr = context.getResources().getDrawable( R.drawable.ic_music );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Objects":
                dr = context.getResources().getDrawable( R.drawable.ic_objects );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Motor":
                dr = context.getResources().getDrawable( R.drawable.ic_motor );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Nature":
                dr = context.getResources().getDrawable( R.drawable.ic_nature );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;

            case "Voices":
                dr = context.getResources().getDrawable( R.drawable.ic_voices );

                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                holder.categoryId.setCompoundDrawables(dr, null, null, null);
                break;
            // Unknown categories still get their text and click handler, only without an icon.
            default:
                break;
        }

        // Copied into a final local so the anonymous listener can use it; it equals the category
        // id set above.
        final String ident = holder.categoryId.getText().toString();
        // The listener is replaced on every bind, so a reused holder always opens the category it
        // currently shows.
        holder.categoryId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent intent = new Intent(context, SoundsCategoryActivity.class);
                    Bundle bundle = new Bundle();

                    // The category screen must read the name under this same key.
                    bundle.putString("name",ident);
                    intent.putExtras(bundle);
                    context.startActivity(intent);


            }
        });
    }

    @Override
    public int getItemCount() {
        return listaCategorias.size();
    }

    /**
     * Caches the one TextView of a row so binding does not search the view tree again.
     */
    public class CategoriaViewHolder extends RecyclerView.ViewHolder {

        TextView categoryId;


        public CategoriaViewHolder(View itemView) {
            super(itemView);

            // The id must exist in item_rv_categoria; otherwise this is null and onBindViewHolder
            // fails with a NullPointerException.
            categoryId = itemView.findViewById(R.id.categoryId);

        }

    }

    @Override
    public long getItemId(int position) {
        // Position used as the stable id; inserting or removing rows shifts the ids of every row
        // after it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position and creates a holder for each distinct position it shows.
        return position;
    }

}
