/*
 * Shows a computed best route as map paths, map markers and a step list. Once the map has loaded,
 * a route request and a background parse of points and slopes start together. Each one reports to
 * onPartComplete, and the merge runs when both flags are set. mergeData pairs each checkpoint with
 * its slope to build the steps, then drawBestWay draws the paths, fills the list and places the
 * markers. The map layout sits above the list, and a blank header row of the map's height makes
 * room for it as it slides up while the list scrolls.
 */
package fr.zenberel.modules.bestway.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import fr.zenberel.components.runwaymap.MapPathNodeItem;
import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.components.runwaymap.model.SlopeType;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.bestway.BestWayData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.BestWayManager;
import fr.zenberel.modules.bestway.core.model.CheckPoint;
import fr.zenberel.modules.bestway.core.model.Header;
import fr.zenberel.modules.bestway.core.model.StartEndPoint;
import fr.zenberel.modules.bestway.core.model.StepTripHeader;
import fr.zenberel.modules.bestway.core.model.UserPref;
import fr.zenberel.modules.bestway.core.parser.BestWayPointsParser;
import fr.zenberel.modules.bestway.core.parser.PLRSubpathParser;
import fr.zenberel.modules.bestway.ui.adapter.StepAdapter;
import fr.zenberel.modules.bestway.ui.view.SquareFrameLayout;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * Receives the route checkpoints through the ApiCache callback, and its parse results are shared
 * with mergeData through fields.
 */
public class StepListFragment extends MapFragment implements ApiCache.Callback<ArrayList<CheckPoint>> {
    /**
     * Slope paths from the parser, keyed by track id; mergeData looks each checkpoint's track up
     * here.
     */
    private SparseArray<MapPathNodeItem> slopes;

    @ViewById
    View mapLayout;

    @Bean
    BestWayPointsParser pointsParser;
    /**
     * Start and end points keyed by point id; drawSteps uses them to place markers by checkpoint
     * node.
     */
    private SparseArray<StartEndPoint> startEndPoints;

    @Bean
    StepAdapter adapter;

    @ViewById
    ListView listView;

    @FragmentArg
    UserPref userPref;

    private BestWayManager manager;
    /**
     * The two completion flags are set by separate jobs, and onPartComplete needs both before
     * merging.
     */
    private boolean parsingDone;
    private boolean requestComplete;
    private ArrayList<CheckPoint> checkPoints;

    private ArrayList<Step> steps;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.step_list_fragment_title));
    }

    @AfterViews
    @Override
    public void afterViews() {
        super.afterViews();
        // loadBestWay calls the manager, so it has to be created before onMapLoaded runs.
        manager = new BestWayManager();
    }

    @Override
    protected void onMapLoaded() {
        Logger.debug("onMapLoaded");

        // Every scroll recomputes the map offset, so the map follows the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateViewPositions();
            }
        });

        // The request and the parse run at the same time, and either may finish first.
        loadBestWay();
        parseSlopes();
    }

    /**
     * Estimates the list's scroll offset by assuming every row is as tall as the first visible
     * one. For example, with padding 0, first visible position 2, row top -30, row height 100 and
     * map height 400, the result is 30 + 200 + 400 = 630.
     */
    public int getScrollY() {
        if (listView == null) {
            return 0;
        }

        int top = listView.getPaddingTop();

        View c = listView.getChildAt(0); //this is the first visible row
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();

        int headerHeight = 0;
        // Once position 0, the map-sized header, has scrolled off, its height is added.
        if (firstVisiblePosition >= 1) {
            headerHeight = mapLayout.getHeight();
        }

        int scrollY = -c.getTop() + firstVisiblePosition * c.getHeight() + headerHeight + top;
        return scrollY;
    }

    protected void updateViewPositions() {
        if (isActivityFinished()) {
            return;
        }

        int scrollY = getScrollY();
        int mapHeight = mapLayout.getHeight();

        // The offset is clamped so the map rises at most its own height: a scrollY of 630 with a
        // 400 map height gives -400.
        mapLayout.setTranslationY(Math.max(-mapHeight, -scrollY));
    }

    private void loadBestWay() {
        setLoadingState(true);
        // The route parameters all come from the user's preferences, and this fragment gets the
        // result.
        manager.retrieveBestWay(CacheStrategy.ASYNC_ONLY, this, userPref.getStartPointId(), userPref.getEndPointId(), userPref
            .getPassId(), userPref.getSkiLevel(), userPref.getTripDuration(), userPref.getStartTime());
    }

    @Override
    public void onDataRetrieved(ArrayList<CheckPoint> checkPoints, DateTime lastRefresh, boolean cached, Exception error) {
        // A detached fragment ignores the result.
        if (getActivity() == null) {
            return;
        }

        // An empty route shows the error dialog and leaves requestComplete false, so no merge
        // happens.
        if (checkPoints.size() == 0) {
            showRequestError();
        } else {
            requestComplete = true;
            this.checkPoints = checkPoints;
            onPartComplete();
        }
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        showRequestError();
    }

    void showRequestError() {
        new AlertDialog.Builder(getActivity())
            .setMessage(R.string.bestway_request_error)
            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the dialog removes the fragment.
                    removeFragment(1);
                }
            })
            .create().show();
    }

    /**
     * Runs off the main thread, and ends by calling onPartComplete itself.
     */
    @Background
    protected void parseSlopes() {
        List<StartEndPoint> points = pointsParser.parse(sourceId, userPref.getPassId());

        SparseArray<StartEndPoint> pointArray = new SparseArray<>();
        for (StartEndPoint point : points) {
            // A repeated id overwrites the earlier point.
            pointArray.put(point.getId(), point);
        }

        startEndPoints = pointArray;
        slopes = new PLRSubpathParser(mapData).parse(getContext());
        // The flag is set before onPartComplete so that the check there can see it.
        parsingDone = true;
        onPartComplete();
    }

    protected void onPartComplete() {
        if (requestComplete && parsingDone) {
            // Both jobs may find the other done (the parsing posts its call after the route has
            // come), so the merge runs once.
            requestComplete = false;
            mergeData();
        }
    }

    /**
     * Walks the checkpoints in route order and copies display attributes from the matching slope.
     * A checkpoint without a slope gets an empty name, colour 99 and an alpine slope type, and
     * still gets a step with no path.
     */
    protected void mergeData() {
        ArrayList<Step> finalSteps = new ArrayList<>();
        ArrayList<MapPathNodeItem> paths = new ArrayList<>();

        long endPointId = userPref.getEndPointId();

        final int size = checkPoints.size();
        CheckPoint endCheckPoint = null;

        for (int i = 0; i < size; i++) {
            CheckPoint checkPoint = checkPoints.get(i);
            MapPathNodeItem path = slopes.get(checkPoint.getTrack());

            // When several checkpoints match the end node, the last one wins.
            if (checkPoint.getNode() == endPointId) {
                endCheckPoint = checkPoint;
            }

            if (path != null) {
                paths.add(path);
                checkPoint.setName(path.getName());
                checkPoint.setColor(path.getColor());
                checkPoint.setElementType(path.getElementType());
                checkPoint.setType(path.getType());
                checkPoint.setLevel(path.getLevel());

                finalSteps.add(new Step(checkPoint, path));

            } else {
                Logger.debug("no path for id " + checkPoint.getTrack() + " !");

                checkPoint.setName("");
                checkPoint.setColor(99);
                checkPoint.setElementType(WayType.SLOPE);
                checkPoint.setType(SlopeType.SKI_ALPIN.getKey());

                finalSteps.add(new Step(checkPoint, null));
            }
        }

        Logger.debug("last checkpoint " + endCheckPoint);
        if (endCheckPoint != null) {
            endCheckPoint.setLast(true);
            // The end checkpoint is added again as its own final step, sharing the same CheckPoint
            // object.
            finalSteps.add(new Step(endCheckPoint, null));
        }

        // With at least two steps, the first and last are renamed to the user's names. Because the
        // end step shares its object, that checkpoint in the list is renamed too. For example,
        // three checkpoints whose third is the end node give four steps, and checkpoint 3 is shown
        // with the end name.
        if (finalSteps.size() > 1) {
            finalSteps.get(0).checkPoint.setName(userPref.getStartPointName());
            Logger.debug("end point name " + userPref.getEndPointName());
            finalSteps.get(finalSteps.size() - 1).checkPoint.setName(userPref.getEndPointName());
        }

        steps = finalSteps;
        drawBestWay(paths);
    }

    /**
     * Paths are drawn first, then the list is filled, the map is shown and the markers are added,
     * and the map zooms last.
     */
    protected void drawBestWay(ArrayList<MapPathNodeItem> paths) {
        drawSlopes(paths);
        setListSteps();
        setLoadingState(false);

        // The spacer header is added only once, so a second draw does not stack them; its height
        // pushes the first row below the map.
        if (listView.getHeaderViewsCount() == 0) {
            View view = new View(getActivity());
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapLayout.getHeight()));
            listView.addHeaderView(view, null, false);
        }

        updateViewPositions();
        mapLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        drawSteps();

        map.getTileView().zoomOnMarkerAndPath(40);
    }

    protected void drawSlopes(ArrayList<MapPathNodeItem> paths) {
        for (MapPathNodeItem item : paths) {
            float[] position = item.getPosition();

            ArrayList<PointF> points = new ArrayList<>();
            int increment = 2;
            // The positions are flat x,y pairs, and the len-1 bound drops a trailing odd value: a
            // length of 5 gives pairs (0,1) and (2,3).
            for (int i = 0, len = position.length; i < len - 1; i += increment) {
                points.add(new PointF(position[i], position[i + 1]));
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(15);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paint.setColor(BestWayData.getColor(item.getColor()));

            // An item with fewer than two values makes no point and is not drawn.
            if (!points.isEmpty()) {
                map.getTileView().addPath(points, paint);
            }
        }
    }

    private void drawSteps() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // index rises on every pass just like i, null steps included, so the first and last steps
        // get the start and stop pins.
        int index = 0;
        int size = steps.size();
        for (int i = 0; i < size; i++) {
            Step step = steps.get(i);
            if (step == null) {
                index++;
                continue;
            }

            StartEndPoint point = startEndPoints.get(step.checkPoint.getNode());
            View view;
            if (index == 0 || index == size - 1) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.lp_bestway_map_icon, map, false);
                view = imageView;
                imageView.setImageResource(index == 0 ? R.drawable.ic_pin_start : R.drawable.ic_pin_stop);
            } else {
                SquareFrameLayout frameLayout = new SquareFrameLayout(getActivity());
                view = frameLayout;
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView textView = new TextView(getActivity());
                FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                textParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(textParams);
                textView.setGravity(Gravity.CENTER);
                textView.setText(String.valueOf(i + 1));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                int padding = getResources().getDimensionPixelSize(R.dimen.step_text_padding);
                frameLayout.setPadding(padding, padding, padding, padding);

                // A lift keeps its own background with black text; any other step is tinted with
                // its checkpoint colour and gets white text.
                boolean isLift = step.path != null && BestWayData.isLift(step.path.getColor());
                Drawable circleBg = ContextCompat.getDrawable(getContext(), isLift ? R.drawable.circle_background_lift_map : R.drawable.circle_blue);
                if (isLift) {
                    textView.setTextColor(Color.BLACK);

                } else {
                    circleBg = DrawableUtils.getTintedDrawable(circleBg, BestWayData.getColor(step.checkPoint.getColor()));
                    textView.setTextColor(Color.WHITE);
                }

                frameLayout.setBackground(circleBg);
                frameLayout.addView(textView);
            }

            // A marker is placed only when the node has a parsed point; otherwise the built view
            // is dropped.
            if (point != null) {
                map.getTileView().addMarker(view, point.getX(), point.getY(), -0.5f, -1.0f, TileView.MarkerType.OTHER);
            }

            index++;
        }
    }

    void setListSteps() {
        final int size = checkPoints.size();
        // Checkpoints are numbered from 1 and the final one is marked last; the extra end step
        // does not count here.
        for (int i = 0; i < size; i++) {
            final CheckPoint c = checkPoints.get(i);
            c.setCheckPoint(i + 1);
            if (i == size - 1) {
                checkPoints.get(i).setLast(true);
            }
        }

        listView.setAdapter(adapter);

        String startPointName = userPref.getStartPointName();
        String endPointName = userPref.getEndPointName();

        // getHour holds minutes since midnight, e.g. 545 gives 9:05; the year-1 date only carries
        // the time to the formatter.
        int startHour = steps.get(0).checkPoint.getHour();
        String startTime = DateUtils.formatShortTime(new DateTime(1, 1, 1, startHour / 60, startHour % 60));

        int endHourInMin = steps.get(steps.size() - 1).checkPoint.getHour();
        String endTime = DateUtils.formatShortTime(new DateTime(1, 1, 1, endHourInMin / 60, endHourInMin % 60));

        // The adapter is cleared and then holds the trip header, the step-count header and the
        // checkpoints, in that order.
        adapter.clear();
        adapter.add(new StepTripHeader(startPointName, endPointName, startTime, endTime));
        adapter.add(new Header(getString(R.string.bestway_step_count, checkPoints.size())));
        adapter.addAll(checkPoints);
    }

    /**
     * Pairs a checkpoint with its slope path, or with null when no slope matched or for the extra
     * end step.
     */
    private static class Step {
        final CheckPoint checkPoint;
        public final MapPathNodeItem path;

        private Step(CheckPoint checkPoint, MapPathNodeItem path) {
            this.checkPoint = checkPoint;
            this.path = path;
        }
    }
}
