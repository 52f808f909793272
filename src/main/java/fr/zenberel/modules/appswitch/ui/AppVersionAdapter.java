/*
 * Binds each AppVersion to an lp_appswitch_row with the mode's icon, its name, a distance and a
 * star. Changing the mode or the user location redraws every row at once, while setting the
 * favourite list only swaps it. A star tap checks that list and asks the callback to add or remove
 * the id; the star's look changes only when new favourites are set and the row is bound again.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The apps of the directory: icon of the mode, name, distance from the user when known, and a star
 * that adds the app to the favourites or removes it.
 */
public class AppVersionAdapter extends ArrayListRecyclerAdapter<AppVersion, AppVersionAdapter.ViewHolder> {

    public interface FavoriteCallback {
        void addToFavorite(int id);

        void removeFromFavorite(int id);
    }

    private final LayoutInflater inflater;
    private Mode mode = Mode.CITY;
    private Location userLocation;
    private FavoriteCallback favoriteCallback;
    /**
     * Checked with List.contains, so a favourite matches through AppVersion.equals and not through
     * the id alone.
     */
    private List<AppVersion> favoriteApps = new ArrayList<>();

    public AppVersionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
        notifyDataSetChanged();
    }

    /**
     * The apps whose star is on; given with each new list of rows.
     */
    public void setFavoriteApps(List<AppVersion> favoriteApps) {
        this.favoriteApps = favoriteApps;
    }

    public void setFavoriteCallback(FavoriteCallback favoriteCallback) {
        this.favoriteCallback = favoriteCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.lp_appswitch_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppVersion app = getItem(position);
        holder.icon.setImageResource(mode.getIcon());
        holder.name.setText(app.getName());
        // Without a user location the text is cleared. Otherwise LocationUtils.distance is divided
        // by 1000 and printed with one decimal in the default locale, so 1234 gives "1.2 km", or
        // "1,2 km" where the comma is the decimal separator.
        holder.distance.setText(userLocation == null ? null : String.format(Locale.getDefault(), "%.1f km",
                LocationUtils.distance(userLocation.getLatitude(), userLocation.getLongitude(), app.getLatitude(), app.getLongitude()) / 1000));
        holder.favorite.setImageResource(isFavorite(app) ? R.drawable.lp_appswitch_favorite_selected : R.drawable.lp_appswitch_favorite_none);
    }

    private boolean isFavorite(AppVersion app) {
        // Does a linear search over the favourites for each bound row and for each star tap.
        return favoriteApps.contains(app);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView distance;
        final ImageView favorite;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            distance = view.findViewById(R.id.distance);
            favorite = view.findViewById(R.id.favorite);
            // A row tap goes to the base adapter's listener with the position the row holds at tap
            // time.
            view.setOnClickListener(v -> fireOnClick(getAdapterPosition()));
            favorite.setOnClickListener(v -> {
                // The position is read at tap time; a null item or a missing callback makes the
                // tap do nothing.
                AppVersion app = getItem(getAdapterPosition());
                if (app == null || favoriteCallback == null) {
                    return;
                }
                // The star toggles: a favourite app is removed, and any other app is added.
                if (isFavorite(app)) {
                    favoriteCallback.removeFromFavorite(app.getId());
                } else {
                    favoriteCallback.addToFavorite(app.getId());
                }
            });
        }
    }
}
