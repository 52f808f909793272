/*
 * Shows a list of picture URLs as image pages that each fill the whole list area, centre-cropped.
 * Each page loads its picture with Picasso when it is bound. A tap reports the page's current
 * position through fireOnClick.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

/**
 * The article's pictures by URL, each one as wide as the carousel.
 */
public class ImageAdapter extends ArrayListRecyclerAdapter<String, ImageAdapter.ImageHolder> {

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // MATCH_PARENT on both sides makes each picture as large as the carousel itself.
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageHolder holder = new ImageHolder(image);
        // The position is read when the tap happens, not when the holder is created, so a recycled
        // holder reports the item it shows now.
        image.setOnClickListener(v -> fireOnClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        // Picasso loads asynchronously; targeting a reused view replaces the request that view had
        // before.
        Picasso.get().load(getItem(position)).into((ImageView) holder.itemView);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(ImageView image) {
            super(image);
        }
    }
}
