/*
 * Drives the detail panel over the runway map. It shows either a tapped point of interest
 * (displayArticle) or a slope, lift or link (displayPlr). The constructor looks up every child
 * view once and installs placeholder listeners. Each display call then rewrites the texts, the
 * visibility of each section it uses and the click listeners for the new item before making the
 * root visible. hide() makes the panel GONE and notifies the OnClose callback. The owning fragment
 * decides whether the info and navigation buttons can hand the item to another module, and
 * performs that hand-off.
 */
package fr.zenberel.modules.runwaymap.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategory;
import fr.zenberel.modules.runwaymap.core.model.TileMarker;

import java.util.ArrayList;
import java.util.List;

class ItemBlock {
    private final View root;
    private final MapData mapData;
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final View prl_message_block;
    private final TextView prl_message;
    private final View prl_state;
    private final WayStateView prl_state_icon;
    private final TextView prl_state_text;
    private final View call;
    private final View navigate_to;
    private final View info;
    private final View favorite;
    private final ImageView favorite_icon;
    /**
     * Called on every hide, including hides from the close button.
     */
    private final OnClose callback;
    private final AbstractModuleFragment fragment;

    /**
     * Notified after the panel's root has been set to GONE.
     */
    interface OnClose {
        void onClose();
    }

    ItemBlock(final AbstractModuleFragment fragment, final MapData mapData, final View root, OnClose callback) {
        this.fragment = fragment;
        this.mapData = mapData;
        this.root = root;
        this.callback = callback;
        icon = root.findViewById(R.id.icon);
        title = root.findViewById(R.id.title);
        View close = root.findViewById(R.id.close);
        description = root.findViewById(R.id.description);
        prl_message_block = root.findViewById(R.id.prl_message_block);
        prl_message = root.findViewById(R.id.prl_message);
        prl_state = root.findViewById(R.id.prl_state);
        prl_state_icon = root.findViewById(R.id.prl_state_icon);
        prl_state_text = root.findViewById(R.id.prl_state_text);
        call = root.findViewById(R.id.call);
        navigate_to = root.findViewById(R.id.navigate_to);
        info = root.findViewById(R.id.info);
        favorite = root.findViewById(R.id.favorite);
        favorite_icon = root.findViewById(R.id.favorite_icon);

        // Close goes through hide() so that the callback also fires for a user dismissal.
        close.setOnClickListener(view -> hide());
        // These placeholder listeners stay in place until a display call sets real ones.
        call.setOnClickListener(view -> {
            // nothing by default
        });
        navigate_to.setOnClickListener(view -> {
            // nothing by default
        });
        // Favourite visibility is decided only here; the display methods change only its icon and
        // listener.
        favorite.setVisibility(FavoriteManager.isSupported() ? View.VISIBLE : View.GONE);
    }

    /**
     * When the marker carries no data, nothing changes and the panel keeps its current content and
     * visibility.
     */
    void displayArticle(final GalleryCategory category, final TileMarker tileMarker) {
        final BaseItem data = tileMarker.getData();
        if (data != null) {
            // The icon is the category's carousel image drawn over the category's background
            // colour, not an image of the item itself.
            Picasso.get().load(category.getCarouselUrl()).noFade().into(icon);
            icon.setBackgroundColor(category.getBgColor());
            title.setText(data.getName());
            if (StringUtils.hasLength(data.getDescription())) {
                description.setText(StringUtils.fromHtml(data.getDescription()));
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }

            // The message and state rows belong to the way view. They are hidden here because
            // displayPlr may have shown them on these same views.
            prl_message_block.setVisibility(View.GONE);
            prl_state.setVisibility(View.GONE);

            // Holds at most two numbers, and empty ones are skipped. An Article adds its phone
            // then its mobile, a Contact adds its telephone then its mobile, and any other type
            // adds none, which hides the call button.
            final List<String> numbers = new ArrayList<>();
            if (data instanceof Article) {
                Article article = (Article) data;
                if (StringUtils.hasLength(article.getPhoneNumber())) {
                    numbers.add(article.getPhoneNumber());
                }
                if (StringUtils.hasLength(article.getMobilePhoneNumber())) {
                    numbers.add(article.getMobilePhoneNumber());
                }
            } else if (data instanceof Contact) {
                Contact contact = (Contact) data;
                if (StringUtils.hasLength(contact.getTelephone())) {
                    numbers.add(contact.getTelephone());
                }
                if (StringUtils.hasLength(contact.getMobile())) {
                    numbers.add(contact.getMobile());
                }
            }
            // Kiosk mode hides calling whatever the data holds. The listener is cleared when the
            // button is hidden.
            if (!ClientConfig.getInstance().isKiosk() && numbers.size() > 0) {
                call.setVisibility(View.VISIBLE);
                call.setOnClickListener(view -> IntentUtils.launchPhone(view.getContext(), numbers));
            } else {
                call.setVisibility(View.GONE);
                call.setOnClickListener(null);
            }

            // Navigation is offered when the item has a position or a filled address. When
            // clicked, the position wins, so an item with both opens the map at its coordinates.
            // In kiosk mode the button is hidden.
            if (!ClientConfig.getInstance().isKiosk() && (data.hasPosition() || (data.getAddress() != null && data.getAddress().isFilled()))) {
                navigate_to.setOnClickListener(view -> {
                    if (data.hasPosition()) {
                        IntentUtils.launchMap(view.getContext(), data.getName(), data.getLatitude(), data.getLongitude());
                    } else {
                        IntentUtils.launchMap(view.getContext(), data.getName(), data.getAddress().toFormattedString());
                    }
                });
                navigate_to.setVisibility(View.VISIBLE);
            } else {
                navigate_to.setVisibility(View.GONE);
            }

            // The listener is set even when the button is hidden; a GONE view gets no clicks, so
            // only the visibility matters.
            info.setVisibility(!fragment.canRedirectDataModel(data) ? View.GONE : View.VISIBLE);
            info.setOnClickListener(view -> fragment.redirectDataModel(data));

            // The icon shows the current favourite state. After each toggle it is redrawn from the
            // new state, and the listener captures this item until the next display call replaces
            // it.
            favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(favorite.getContext(), data, true));
            favorite.setOnClickListener(view -> {
                FavoriteManager.toggle(favorite.getContext(), data);
                favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(favorite.getContext(), data, true));
            });

            show();
        }
    }

    private void show() {
        this.root.setVisibility(View.VISIBLE);
    }

    /**
     * Fires the callback every time it is called, even when the panel is already hidden.
     */
    void hide() {
        this.root.setVisibility(View.GONE);
        this.callback.onClose();
    }

    /**
     * Any Way that is neither a Slope nor a Lift is cast to Link for the state icon.
     */
    void displayPlr(final Way ski) {
        WayRepresentation.setWayImageView(ski.getWayRepresentation(), icon, false);
        title.setText(ski.getName());
        // Ways don't use the description; their text goes in the message block, which shows only
        // when a message is present.
        description.setVisibility(View.GONE);

        if (StringUtils.hasLength(ski.getMessage())) {
            prl_message.setText(ski.getMessage());
            prl_message_block.setVisibility(View.VISIBLE);
        } else {
            prl_message_block.setVisibility(View.GONE);
        }

        prl_state.setVisibility(View.VISIBLE);
        if (ski instanceof Slope) {
            prl_state_icon.setSlopeStatus((Slope) ski);
        } else if (ski instanceof Lift) {
            prl_state_icon.setLiftStatus((Lift) ski);
        } else {
            prl_state_icon.setLinkStatus((Link) ski);
        }
        prl_state_text.setText(ski.getHours());

        // The info and navigation buttons each depend on whether the fragment can redirect this
        // way with the VIEW or GOTO action. Both redirects pass position 0.
        if (fragment.canRedirectDataModel(ski, Action.VIEW)) {
            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(view -> fragment.redirectDataModel(ski, 0, Action.VIEW));
        } else {
            info.setVisibility(View.GONE);
            info.setOnClickListener(null);
        }

        if (fragment.canRedirectDataModel(ski, Action.GOTO)) {
            navigate_to.setVisibility(View.VISIBLE);
            navigate_to.setOnClickListener(view -> fragment.redirectDataModel(ski, 0, Action.GOTO));
        } else {
            navigate_to.setVisibility(View.GONE);
            navigate_to.setOnClickListener(null);
        }

        favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(favorite.getContext(), ski, true));
        favorite.setOnClickListener(view -> {
            FavoriteManager.toggle(favorite.getContext(), ski);
            favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(favorite.getContext(), ski, true));
        });

        // Calling never applies to ways. Any listener left by a previous article stays on the
        // hidden button but receives no clicks.
        call.setVisibility(View.GONE);
        show();
    }
}
