/*
 * Hosts an AugmentedRealityFragment in its data container with the top bar hidden, loads the
 * points for sourceId through AugmentedRealityManager and passes each delivered list to that
 * child.
 */
package fr.zenberel.modules.augmentedreality.ui;

import android.content.Context;

import fr.zenberel.modules.augmentedreality.R;
import fr.zenberel.modules.augmentedreality.core.AugmentedRealityManager;
import fr.zenberel.modules.augmentedreality.core.model.Point;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;

import java.util.List;

import org.joda.time.DateTime;

public class AugmentedRealityParentFragment extends AbstractModuleFragment implements ApiCache.Callback<List<Point>> {

    private AugmentedRealityFragment fragment;
    private AugmentedRealityManager augmentedRealityManager;

    public AugmentedRealityParentFragment() {
        augmentedRealityManager = new AugmentedRealityManager();
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        topBarConfig.setVisible(false);
    }

    void afterViews() {
        fragment = AugmentedRealityFragment_.builder().build();
        // The commit is not carried out at once, so the child may have no view yet when points
        // arrive; its setItems holds them until its view is bound.
        getChildFragmentManager().beginTransaction().replace(R.id.data, fragment).commit();

        // sourceId was copied from the arguments during onCreate, before this method runs from
        // onViewCreated.
        augmentedRealityManager.setSourceId(sourceId);
        augmentedRealityManager.retrieveItems(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    @Override
    public void onDataRetrieved(List<Point> points, DateTime lastUpdate, boolean fetchedFromCache, Exception connectionError) {
        // Results can only reach the child once afterViews has created it.
        if (fragment != null) {
            fragment.setItems(points);
        }
    }

    @Override
    public void onDataNotRetrieved(Exception exception) {

    }
}
