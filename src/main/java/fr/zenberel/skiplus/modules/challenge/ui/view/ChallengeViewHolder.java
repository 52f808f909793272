/*
 * Cycles the dashboard card through the challenges. The constructor shows the first one and
 * schedules next on a main-looper handler. next advances current, updates the two text views and
 * posts itself again every SLIDE_INTERVAL_MS. startHandler and stopHandler let the owner resume or
 * pause the rotation, which keeps going until stopHandler is called.
 */
package fr.zenberel.skiplus.modules.challenge.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;

import java.util.List;

/**
 * The challenge slider of the dashboard (fragment_activity_challenges): shows each challenge in
 * turn while its handler runs; a tap opens the challenges.
 */
public class ChallengeViewHolder extends RecyclerView.ViewHolder {

    private static final long SLIDE_INTERVAL_MS = 4000;

    private final Context context;
    private final List<Challenge> challenges;
    private final TextView name;
    private final TextView badges;
    /**
     * Bound to the main looper, so every text update runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three challenges the order is 0, 1, 2, 0.
            show((current + 1) % challenges.size());
            handler.postDelayed(this, SLIDE_INTERVAL_MS);
        }
    };

    /**
     * challenges must not be empty, since show(0) reads index 0 and next takes the remainder by
     * its size.
     */
    public ChallengeViewHolder(View itemView, Context context, ActivityFragment fragment, List<Challenge> challenges) {
        super(itemView);
        this.context = context;
        this.challenges = challenges;
        name = itemView.findViewById(R.id.challenge_name);
        badges = itemView.findViewById(R.id.challenge_badges);
        itemView.setOnClickListener(v -> fragment.startFragment(ChallengesFragment_.builder()));
        show(0);
        startHandler();
    }

    public void startHandler() {
        // Removing first keeps at most one pending callback, so repeated calls do not speed up the
        // rotation.
        handler.removeCallbacks(next);
        handler.postDelayed(next, SLIDE_INTERVAL_MS);
    }

    public void stopHandler() {
        handler.removeCallbacks(next);
    }

    private void show(int position) {
        // current is recorded so that next continues from the challenge on screen.
        current = position;
        Challenge challenge = challenges.get(position);
        name.setText(challenge.getName());
        badges.setText(context.getString(R.string.fragment_activity_badges, challenge.getNbBadgeWon(), challenge.getNbBadge()));
    }
}
