/*
 * Renders photos as grid cells, with Picasso loading and center-cropping each set photo to the
 * column dimensions. A null or unset item gets the add-photo placeholder. A check mark shows only
 * for checked items, and row views passed back by the list are reused.
 */
package fr.zenberel.modules.photos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.photos.R;
import fr.zenberel.modules.photos.core.model.Photo;

public class PhotosListAdapter extends ArrayAdapter<Photo> {

    public PhotosListAdapter(Context context) {
        super(context, R.layout.lp_photo_list_item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Photo photo = getItem(position);

        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; the list adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_photo_list_item, parent, false);
        }

        final ImageView imageView = convertView.findViewById(R.id.photoImage);

        if (photo != null && photo.isSet()) {
            // With onlyScaleDown, images smaller than the column size are not enlarged, and larger
            // ones are shrunk before cropping.
            Picasso.get().load(photo.getUri()).resizeDimen(R.dimen.photos_list_item_column_width,
                R.dimen.photos_list_item_column_height).onlyScaleDown().centerCrop().into(imageView);
        } else {
            // A load still pending for the photo this recycled row showed before would replace
            // the placeholder when it finishes.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageResource(R.drawable.lp_photo_add_photo);
        }

        ImageView checkView = convertView.findViewById(R.id.checkView);

        // The mark is set to visible or gone on every call, because a reused row may still show
        // the previous item's mark.
        final int visibility = ((photo != null) && photo.isChecked()) ? View.VISIBLE : View.GONE;

        checkView.setVisibility(visibility);

        return convertView;
    }
}
