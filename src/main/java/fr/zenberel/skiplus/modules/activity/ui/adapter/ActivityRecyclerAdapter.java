/*
 * Builds the activity dashboard list: an optional challenges slider, a statistics numbers block,
 * and clickable summary cells that each open another fragment. Rows shift with the data and the
 * visible categories, so getItemCount works out every row's position and stores it in the index
 * fields, using -1 for a hidden row. getItemViewType and onBindViewHolder then match positions
 * against those fields, which means getItemCount must have run before either of them. Days and
 * points are totalled once in the constructor. onPause and onResume pass through to the handler of
 * the most recently created challenges holder.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DaysListActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MoviesFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PhotosFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PointsListActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.CellViewHolder;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.NumbersViewHolder;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.view.ChallengeViewHolder;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MyFriendsFragment_;
import fr.zenberel.skiplus.modules.ranking.ui.fragment.RankingFragment_;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; anything that is not CHALLENGE or NUMBERS is
     * inflated as a cell.
     */
    private static final int CHALLENGE = 0;
    private static final int NUMBERS = 1;
    private static final int CELL = 2;

    private Context mContext;

    private List<Challenge> mChallenges;
    private List<Statistic> mStatistics;
    private List<Station> mStations;
    private int mRank;

    /**
     * Row positions written only by getItemCount; -1 means the row is hidden, and -1 never equals
     * a real position.
     */
    private int mStatisticNumberIndex;
    private int mChallengesSliderIndex;
    private int mRankingIndex;
    private int mFriendsIndex;
    private int mPointsIndex;
    private int mNbDaysIndex;
    private int mChallengesIndex;
    private int mStationsPhotosIndex;
    private int mStationsMoviesIndex;

    /**
     * The latest ChallengeViewHolder created, kept so its handler can be stopped and started with
     * the fragment lifecycle.
     */
    private ChallengeViewHolder mCurrentChallenges;

    private ActivityFragment mActivityFragment;
    private Boolean mShouldAnimate;

    private int mNbDays;
    private int mPoints;

    // Visible categories
    private final List<Category> visibleCategories;

    /**
     * statistics must be non-null because it is iterated here; categories is kept as given, so
     * callers decide which optional rows appear.
     */
    public ActivityRecyclerAdapter(Context context, ActivityFragment fragment, List<Challenge> challenges,
                                   List<Statistic> statistics, List<Station> stations, Boolean shouldAnimate, List<Category> categories) {
        mContext = context;
        mActivityFragment = fragment;
        mChallenges = challenges;
        mStatistics = statistics;
        mStations = stations;
        mShouldAnimate = shouldAnimate;

        mNbDays = 0;
        mPoints = 0;
        // Each Statistic counts as one day, and its badge and elevation points are both added to
        // the total; for example, two statistics with (10, 5) and (3, 0) give 2 days and 18
        // points.
        for (Statistic statistic : statistics) {
            mNbDays ++ ;
            mPoints += statistic.getPointsBadges();
            mPoints += statistic.getPointsDenivele();
        }

        visibleCategories = categories;
    }

    public void onPause() {
        if (mCurrentChallenges != null)
            mCurrentChallenges.stopHandler();
    }

    public void onResume() {
        if (mCurrentChallenges != null)
            mCurrentChallenges.startHandler();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case CHALLENGE:
                // Stops the handler of any earlier challenges holder before the field is
                // overwritten, because after that the adapter can no longer reach it.
                onPause();

                View vChallenges = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_challenges, parent, false);
                // The holder receives its challenges here; onBindViewHolder has no branch for the
                // slider position, so this is the only place it gets data.
                vh = mCurrentChallenges = new ChallengeViewHolder(vChallenges, mContext, mActivityFragment, mChallenges);
                break;

            case NUMBERS:
                View vNumbers = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_numbers, parent, false);
                vh = new NumbersViewHolder(vNumbers, false);
                break;
            case CELL:
            default:
                // Made visible explicitly, in case the inflated layout is not visible by default.
                View vCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_cell, parent, false);
                vCell.setVisibility(View.VISIBLE);
                vh = new CellViewHolder(vCell);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A chain of else-ifs matching the position against the stored indexes; a position that
        // matches none of them, such as the slider, is left unbound.
        if (position == mStatisticNumberIndex) {
            NumbersViewHolder holderNumbers = (NumbersViewHolder) holder;
            holderNumbers.setStatistics(mStatistics, mShouldAnimate);
        }

        else if (position == mRankingIndex) {
            CellViewHolder holderCell = (CellViewHolder) holder;
            // A rank of 0 is shown as "-", and setRank re-binds only this row when the rank
            // arrives.
            holderCell.setTitleAndValue(mContext.getString(R.string.sp_ranking), mRank != 0 ? String.valueOf(mRank) : "-");
            holderCell.setOnClickListener(view -> mActivityFragment.startFragment(RankingFragment_.builder()));
        }

        else if (position == mFriendsIndex) {
            CellViewHolder holderCell = (CellViewHolder) holder;
            holderCell.setTitleAndValue(mContext.getString(R.string.fragment_activity_my_friends), "");
            // The friends cell only navigates and has no value, so its value is hidden; the other
            // cells un-hide theirs, because holders are recycled between rows.
            holderCell.hideValue(true);
            holderCell.setOnClickListener(view -> mActivityFragment.startFragment(MyFriendsFragment_.builder()));
        }

        else if (position == mPointsIndex) {
            CellViewHolder holderCell = (CellViewHolder) holder;
            holderCell.setTitleAndValue(mContext.getString(R.string.fragment_activity_points), mStatistics != null ? ""+mPoints : "-");
            holderCell.hideValue(false);
            holderCell.setOnClickListener(view -> mActivityFragment.startFragment(PointsListActivityFragment_.builder()));
        }

        else if (position == mNbDaysIndex) {
            CellViewHolder holderCell = (CellViewHolder) holder;
            holderCell.setTitleAndValue(mContext.getString(R.string.fragment_activity_days), mStatistics != null ? ""+mNbDays : "-");
            holderCell.hideValue(false);
            holderCell.setOnClickListener(view -> mActivityFragment.startFragment(DaysListActivityFragment_.builder()));
        }

        else if (position == mChallengesIndex) {
            CellViewHolder holderCell = (CellViewHolder) holder;
            int nbBadges = 0;
            // The value shown is the total of badges won over all challenges, not the number of
            // challenges.
            for (Challenge challenge : mChallenges)
                nbBadges += challenge.getNbBadgeWon();

            holderCell.setTitleAndValue(mContext.getString(R.string.fragment_activity_challenges), ""+nbBadges);
            holderCell.hideValue(false);
            holderCell.setOnClickListener(view -> mActivityFragment.startFragment(ChallengesFragment_.builder()));
        }

        else if (position == mStationsPhotosIndex) {
            CellViewHolder holderCell = (CellViewHolder) holder;
            // Unlike days and points, the media counts come from SkiPassManager each time the row
            // is bound.
            holderCell.setTitleAndValue(mContext.getString(R.string.fragment_activity_pictures), SkiPassManager.getInstance(mContext).getCurrentSkiPassMediaDisplayCount(MediaType.Photo));
            holderCell.hideValue(false);
            holderCell.setOnClickListener(view -> mActivityFragment.startFragment(PhotosFragment_.builder()));
        }

        else if (position == mStationsMoviesIndex) {
            CellViewHolder holderCell = (CellViewHolder) holder;
            holderCell.setTitleAndValue(mContext.getString(R.string.fragment_activity_movies),
                    SkiPassManager.getInstance(mContext).getCurrentSkiPassMediaDisplayCount(MediaType.Video));
            holderCell.hideValue(false);
            holderCell.setOnClickListener(view -> mActivityFragment.startFragment(MoviesFragment_.builder()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked against the same index fields as binding; a -1 slider index never matches, so
        // without challenges every row but the numbers row is a cell.
        if (position == mChallengesSliderIndex) {
            return CHALLENGE;
        } else if (position == mStatisticNumberIndex) {
            return NUMBERS;
        }

        return CELL;
    }

    /**
     * Assigns positions in a fixed order: slider, numbers, points, days, challenges, ranking,
     * photos, movies, friends. Example: non-empty challenges, every category visible, non-null
     * statistics and no photo or video RFID give slider 0, numbers 1, points 2, days 3, challenges
     * 4, ranking 5, photos and movies -1, friends 6, and a count of 7.
     */
    @Override
    public int getItemCount() {
        int index = 0;

        // The slider needs at least one challenge and the BRAND category.
        if (!mChallenges.isEmpty() && visibleCategories.contains(Category.BRAND)) {
            mChallengesSliderIndex = index;
            index++;
        } else {
            mChallengesSliderIndex = -1;
        }

        // The numbers and days rows are always present, whatever the categories.
        mStatisticNumberIndex = index;
        index++;

        if (visibleCategories.contains(Category.POINTS)) {
            mPointsIndex = index;
            index++;
        } else {
            mPointsIndex = -1;
        }

        mNbDaysIndex = index;
        index ++;

        // The challenges, ranking, photos and movies rows are only laid out when statistics exist;
        // otherwise this block leaves those indexes as they are.
        if (mStatistics != null) {
            if (mChallenges != null && mChallenges.size() > 0 && visibleCategories.contains(Category.CHALLENGE)) {
                mChallengesIndex = index;
                index ++;
            } else {
                mChallengesIndex = -1;
            }

            if (visibleCategories.contains(Category.RANKING)) {
                mRankingIndex = index;
                index ++;
            } else {
                mRankingIndex = -1;
            }

            if (hasPhotoRFID() && visibleCategories.contains(Category.PHOTO)) {
                mStationsPhotosIndex = index;
                index++;
            } else {
                mStationsPhotosIndex = -1;
            }

            if (hasVideoRFID() && visibleCategories.contains(Category.VIDEO)) {
                mStationsMoviesIndex = index;
                index++;
            } else {
                mStationsMoviesIndex = -1;
            }
        }

        if (visibleCategories.contains(Category.FRIENDS)) {
            mFriendsIndex = index;
            index ++;
        } else {
            mFriendsIndex = -1;
        }

        return index;
    }

    private boolean hasPhotoRFID() {
        // For a resort build, only the configured resort's station, read from the database,
        // decides; otherwise any listed station with a non-zero photo RFID is enough.
        if (!ClientConfig.getInstance().isNotResort()) {
            Station station = TrackingDBHelper.getInstance(mContext).getStationWithId(ClientConfig.getInstance().skiPlusResortId);
            return station != null && station.getPhotoRFID() != 0;
        }

        for (Station station : mStations) {
            if (station.getPhotoRFID() != 0)
                return true;
        }

        return false;
    }

    private boolean hasVideoRFID() {
        // Same rule as hasPhotoRFID, applied to the video RFID.
        if (!ClientConfig.getInstance().isNotResort()) {
            Station station = TrackingDBHelper.getInstance(mContext).getStationWithId(ClientConfig.getInstance().skiPlusResortId);
            return station != null && station.getVideoRFID() != 0;
        }

        for (Station station : mStations) {
            if (station.getVideoRFID() != 0)
                return true;
        }

        return false;
    }

    public void setRank(int rank) {
        mRank = rank;
        // Without a ranking row, only the stored rank changes, and it is shown once the row
        // appears and is bound.
        if (mRankingIndex >= 0)
            notifyItemChanged(mRankingIndex);
    }

    public enum Category {
        BRAND,
        POINTS,
        CHALLENGE,
        RANKING,
        FRIENDS,
        PHOTO,
        VIDEO;

        /**
         * A null list makes every category visible; otherwise only exact, case-sensitive name
         * matches are kept. Unknown strings are ignored, duplicates add nothing, and the result
         * follows declaration order, not input order.
         */
        public static ArrayList<ActivityRecyclerAdapter.Category> getVisibleCategories(List<String> strings) {
            ArrayList<Category> categories = new ArrayList<>();
            for (Category category: values())
                if (strings == null || strings.contains(category.name()))
                    categories.add(category);

            return categories;
        }
    }
}
