/*
 * Base list of ski-pass media, where each subclass picks the media type and the title resource.
 * afterViews attaches the adapter and calls load. load fetches that type's media from
 * SkiPassManager on the calling thread, replaces the adapter contents and picks the empty or data
 * state. Each row shows the station and a short date-time on two lines, and Picasso loads the
 * media URL into the row's image.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.tracking.core.model.media.Media;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The photos or videos of the user's ski pass, as last synced. Shown alone, or inside the SkiPlus
 * screen, which then sets the top bar.
 */
public abstract class MediaListFragment extends BaseRecyclerViewFragment {

    /**
     * One adapter per fragment instance, reattached by afterViews to each new recycler view.
     */
    private final ArrayListRecyclerAdapter<Media, MediaViewHolder> adapter = new ArrayListRecyclerAdapter<Media, MediaViewHolder>() {
        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_media, parent, false));
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            Media media = getItem(position);
            // Joda's DateTime.parse reads the stored date in ISO form and throws
            // IllegalArgumentException on any other form, so binding this row would fail.
            holder.text.setText(media.getStation() + "\n" + DateUtils.formatShortDateTime(DateTime.parse(media.getDate())));
            // Picasso loads asynchronously. A new load into a recycled holder's ImageView replaces
            // the request made for its previous item.
            Picasso.get().load(media.getUrl()).into(holder.image);
        }
    };

    /**
     * Decides which media SkiPassManager returns in load.
     */
    protected abstract MediaType getMediaType();

    /**
     * String resource id, resolved in setupTopBarConfig for the top bar title.
     */
    protected abstract int getTitle();

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(context.getString(getTitle()));
    }

    @Override
    protected void afterViews() {
        recyclerView.setAdapter(adapter);
        // Runs after setAdapter, so the first replaceAll fills a list that is already on screen.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        List<Media> media = SkiPassManager.getInstance(requireContext()).getMedia(getMediaType());
        adapter.replaceAll(media);
        // An empty result shows the empty state, and any other result shows the list.
        stateDelegate.setState(media.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    /**
     * Finds the two child views once per inflated row, so binding does no lookups.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;

        MediaViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
        }
    }
}
