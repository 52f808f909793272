/*
 * Fills an article's header inside a given view group: title, photo carousel with page indicator,
 * optional lite-mode Google map, rating bar and button bar. init must run first, since it stores
 * the fragment, article and views that the map callback and the photo click handler read later.
 * When the article has a position or GeoJSON, a map fragment is added and onMapReady arrives
 * asynchronously, then draws either GeoJSON shapes or a single marker. Photos and map share the
 * header, and any photo URL keeps the map hidden.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.adapter.ImageAdapter;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.ArticlePicture;
import fr.zenberel.modules.common.ui.ButtonBarDelegate;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;

import java.util.ArrayList;
import java.util.List;

public class HeaderDelegate implements OnMapReadyCallback {

    /**
     * Set only in onMapReady; setupMapLocation does nothing while it is null.
     */
    private GoogleMap map;

    private Indicator indicator;
    private RecyclerView images;
    private View mapContainer;
    private Article article;
    private ArticleFragment fragment;

    /**
     * Views are looked up by id; header_container and rating_bar are null-checked, while title,
     * images, indicator and map_container are assumed present.
     */
    @SuppressWarnings("ConstantConditions")
    public void init(ArticleFragment articleFragment, ViewGroup viewGroup, Article articleDetail, AddToDashboardInterface addToDashboard) {
        fragment = articleFragment;
        article = articleDetail;

        TextView title = viewGroup.findViewById(R.id.title);
        if (StringUtils.hasLength(articleDetail.getName())) {
            title.setText(articleDetail.getName());
            title.setVisibility(View.VISIBLE);
        }
        else {
            title.setVisibility(View.GONE);
        }
        View headerContainer = viewGroup.findViewById(R.id.header_container);
        images = viewGroup.findViewById(R.id.images);
        indicator = viewGroup.findViewById(R.id.indicator);
        // Snapping shows one image per swipe, so the first visible position matches the page on
        // screen.
        new PagerSnapHelper().attachToRecyclerView(images);
        mapContainer = viewGroup.findViewById(R.id.map_container);

        images.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The layout manager is cast to LinearLayoutManager; any other manager would throw
                // here.
                indicator.setPosition(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        });
        // A map is wanted when the article has a position or a non-empty GeoJSON string;
        // setupMapLocation repeats this test.
        boolean hasMap = articleDetail.hasPosition() || StringUtils.hasLength(articleDetail.getGeoJson());

        if (hasMap) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().liteMode(true).mapToolbarEnabled(false));

            // An IllegalStateException from the child fragment transaction is swallowed, so the
            // rest of the header is still built.
            try {
                articleFragment.getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.map_container, mapFragment)
                    .commit();
            } catch (IllegalStateException e) {
                // ignored
            }

            // The map container stays hidden here; onMapReady shows it later unless photos are shown.
            mapFragment.getMapAsync(this);
        }

        // Photo URLs are gathered in display order: the main image first, then each picture with a
        // non-empty URL. Example: main image m plus pictures b and an empty one gives [m, b].
        ArrayList<String> photos = new ArrayList<>();

        if (StringUtils.hasLength(articleDetail.getImageURL())) {
            photos.add(articleDetail.getImageURL());
        }
        List<ArticlePicture> pictures = articleDetail.getPictures();
        if (pictures != null) {
            for (ArticlePicture picture : pictures) {
                if (StringUtils.hasLength(picture.getUrl())) {
                    photos.add(picture.getUrl());
                }
            }
        }

        indicator.setNumberOfIndicator(photos.size());
        indicator.setColor(Color.WHITE);

        Integer ranking = articleDetail.getRankingValue();
        // Only rankings 1 to 5 are shown; null, 0 or 6 and above leave the rating bar untouched.
        if (ranking != null && ranking > 0 && ranking < 6) {
            RatingBar ratingBar = viewGroup.findViewById(R.id.rating_bar);
            if (ratingBar != null) {
                ratingBar.setRating(ranking);
                ratingBar.setVisibility(View.VISIBLE);
                DrawableCompat.setTint(ratingBar.getProgressDrawable(),
                        ResourceUtil.getColor(ratingBar.getContext(), R.attr.zenberel_color_primary));
            }
        }

        boolean hasImages = !CollectionUtils.isEmpty(photos);
        if (!hasImages) {
            images.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        else {
            images.setVisibility(View.VISIBLE);
            // Photos take priority over the map: the map container stays hidden, even when the
            // map loads.
            mapContainer.setVisibility(View.GONE);
            // The indicator appears only with two or more photos. Example: [m, b] gives two
            // positions and a visible indicator.
            indicator.setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);

            loadPhotos(photos);
        }

        // The header container is only ever made visible here, never hidden, and only when there
        // is a map or a photo.
        if (headerContainer != null && (hasMap || hasImages)) {
            headerContainer.setVisibility(View.VISIBLE);
        }

        View buttonBar = viewGroup.findViewById(R.id.button_bar);
        new ButtonBarDelegate().init(articleFragment, buttonBar, articleDetail, addToDashboard);

    }

    private void loadPhotos(ArrayList<String> photos) {
        ImageAdapter adapter = new ImageAdapter();
        adapter.addAll(photos);
        images.setAdapter(adapter);

        // The start position comes from indexOf, so with duplicate URLs such as [a, b, a] a click
        // on the third opens at index 0.
        adapter.setOnClickListener((position, item) ->
            ImagesPagerActivity_.intent(fragment.getContext())
                .urls(photos)
                .clickedPosition(photos.indexOf(item))
                .menuShareIsPresent(true)
                .start()
        );
    }

    @Override
    public void onMapReady(GoogleMap map) {
        MapUtils.fakePosition(map);
        this.map = map;
        // An empty click listener takes map clicks and does nothing with them.
        this.map.setOnMapClickListener(latLng -> {
            // consume map clicks - do nothing
        });
        // The map field must be set before this call, because setupMapLocation returns early while
        // it is null.
        setupMapLocation();
        // The container is revealed only when the carousel is not visible, which happens when init
        // found no photo.
        if (images.getVisibility() != View.VISIBLE) {
            mapContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GeoJSON wins over latitude and longitude when both exist: its shapes get the primary colour
     * and coloured marker icon, and the camera fits their bounding box through MapUtils.zoomOn
     * with 10. Otherwise the camera centres on the point at zoom 16 and one marker is added.
     */
    private void setupMapLocation() {
        if (map != null && article != null && (article.hasPosition() || StringUtils.hasLength(article.getGeoJson()))) {
            if (StringUtils.hasLength(article.getGeoJson())) {
                GeoJsonParser geoJsonParser = new GeoJsonParser(article.getGeoJson());
                geoJsonParser.styleWithColor(ResourceUtil.getColor(mapContainer.getContext(), R.attr.zenberel_color_primary));
                geoJsonParser.setMarkerIcon(MapUtils.getPrimaryColoredLocationIcon(mapContainer.getContext()));
                map.moveCamera(MapUtils.zoomOn(geoJsonParser.getBoundingBox(), 10));

                geoJsonParser.addToMap(map, null, null);
            }
            else {
                LatLng location = new LatLng(article.getLatitude(), article.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));

                Context context = mapContainer.getContext();
                MarkerOptions markerOptions = new MarkerOptions()
                    .position(location)
                    .icon(MapUtils.getPrimaryColoredLocationIcon(context));
                map.addMarker(markerOptions);
            }
        }
    }
}
