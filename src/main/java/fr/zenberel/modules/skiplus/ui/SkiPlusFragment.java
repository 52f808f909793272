/*
 * Hosts the SkiPlus screens. Once views are bound, it authenticates the user, refreshes the
 * tracking database, then puts the screen picked by mode into the container. authenticateUser is
 * the hub: a stored current user skips login, while otherwise the app profile is loaded and either
 * an email is requested or SkiPlusLoginManager logs in, whose callbacks lead to updateData, the
 * error state or the terms dialog. Both dialogs loop back into authenticateUser after an email is
 * saved or terms are accepted, and cancelling either one calls removeFragment(1). The fields
 * profile, cguAcceptDate and updated carry state between these rounds.
 */
package fr.zenberel.modules.skiplus.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.ui.SimpleTextFragment_;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.modules.skiplus.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ActivityRecyclerAdapter;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MoviesFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PhotosFragment_;
import fr.zenberel.skiplus.modules.core.core.SkiPlusLoginManager;
import fr.zenberel.skiplus.modules.core.core.model.Mode;
import fr.zenberel.skiplus.modules.core.core.model.User;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MyFriendsFragment_;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@EFragment
public class SkiPlusFragment extends AbstractModuleFragment {

    /**
     * The four helpers below are created in afterViews or by it, and the flow methods assume it
     * has already run.
     */
    LoginManager loginManager;
    SkiPlusLoginManager skiPlusLoginManager;
    TrackingDBService trackingDBService;
    UIStateDelegate stateDelegate;
    /**
     * Used when no mode argument is supplied; the factory always passes one.
     */
    @FragmentArg
    Mode mode = Mode.SKI;
    /**
     * Passed unchanged to ActivityFragment in the SKI and default branch.
     */
    @FragmentArg
    ActivityRecyclerAdapter.Category[] visibleCategories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_skiplus_fragment);
    }

    @AfterViews
    protected void afterViews() {
        // Each entry point returns early when the fragment has no context, for example once it is
        // detached.
        if (getContext() == null) {
            return;
        }
        stateDelegate = new UIStateDelegate(getView(), R.id.container);
        // The retry button is visible only in the ERROR state and is hidden in every other state.
        stateDelegate.setListener(state -> retryButton.setVisibility(state == UIStateDelegate.UIState.ERROR ? View.VISIBLE : View.GONE));
        retryButton.setOnClickListener(v -> {
            authenticateUser();
        });
        // The helpers must exist before authenticateUser, which uses them right away.
        trackingDBService = new TrackingDBService(getContext());
        loginManager = new LoginManager();
        skiPlusLoginManager = new SkiPlusLoginManager(getContext());
        authenticateUser();
    }

    protected void authenticateUser() {
        if (getContext() == null) {
            return;
        }
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // Terms just accepted are sent with a login, even for a stored user.
        if (UserHelper.hasCurrentUser(getContext()) && cguAcceptDate == null) {
            updateData(true);
        } else {
            // Reached when no user is stored or terms were just accepted.
            profile = loginManager.loadProfile();
            // Without an app profile the flow stops and the fragment backs out.
            if (profile == null) {
                onBackPressed();
                return;
            }
            // Login needs an email, so askEmail saves one and then calls authenticateUser again.
            if (profile.getEmail() == null) {
                askEmail();
            } else {
                skiPlusLoginManager.login(profile, cguAcceptDate, new SkiPlusLoginManager.LoginCallback() {
                    @Override
                    public void onSucceed(User skiPlusUser) {
                        // Copies the SkiPlus login user into the tracking-core user type, mapping
                        // name to lastname and lang to language.
                        fr.zenberel.skiplus.modules.trackingcore.core.model.User user = new fr.zenberel.skiplus.modules.trackingcore.core.model.User();
                        user.setId(skiPlusUser.getId());
                        user.setEmail(skiPlusUser.getEmail());
                        user.setProviderUserId(skiPlusUser.getProviderUserId());
                        user.setFirstname(skiPlusUser.getFirstname());
                        user.setLastname(skiPlusUser.getName());
                        user.setLanguage(skiPlusUser.getLang());
                        // addUser sets the current user id before updateData reads the database.
                        addUser(user);
                        updateData(true);
                    }

                    @Override
                    public void onFailed() {
                        stateDelegate.error();
                    }

                    @Override
                    public void onCCUAcceptanceNeeded() {
                        askCGUAcceptation();
                    }
                });
            }
        }
    }

    /**
     * withRetry allows exactly one more attempt. If both attempts throw something other than
     * CGUNotAcceptedException, both failures are logged and startSkiPlus still runs. After one
     * success, updated is true and later calls go straight to startSkiPlus.
     */
    protected void updateData(boolean withRetry) {
        if (getContext() == null) {
            return;
        }
        boolean cguNotAccepted = false;
        if (!updated) {
            try {
                trackingDBService.updateDatabase(null);
                updated = true;
            } catch (CGUNotAcceptedException e) {
                cguNotAccepted = true;
            } catch (Throwable e) {
                Logger.warn("", e);
                if (withRetry) {
                    updateData(false);
                    return;
                }
            }
        }
        if (cguNotAccepted) {
            askCGUAcceptation();
        } else {
            startSkiPlus();
        }
    }

    protected void startSkiPlus() {
        AbstractModuleFragment fragment;
        // PHOTO, VIDEO and FRIENDS get their own screens. SKI and any other value, such as BANNER,
        // get the activity screen.
        switch (mode) {
            case PHOTO:
                fragment = PhotosFragment_.builder().build();
                break;
            case VIDEO:
                fragment = MoviesFragment_.builder().build();
                break;
            case FRIENDS:
                fragment = MyFriendsFragment_.builder().build();
                break;
            case SKI:
            default:
                fragment = ActivityFragment_.builder().visibleCategories(visibleCategories).build();
                break;
        }
        // A commit that throws (for example after the state is saved) shows the error state, whose
        // retry button starts SkiPlus again.
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        } catch (Exception e) {
            stateDelegate.error(e);
            return;
        }
        // DATA is set, and the navigation bars are refreshed, only after the child fragment was
        // committed.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
        requestNavigationBarsUpdate();
    }

    protected void askEmail() {
        if (getContext() == null) {
            return;
        }
        final EditText input = new EditText(getContext());
        input.setHint(R.string.lp_skiplus_missing_email_placeholder);
        // Requests an email keyboard without suggestions.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.lp_skiplus_missing_email_title);
        builder.setMessage(R.string.lp_skiplus_missing_email_detail);
        builder.setView(input);
        // The listener is null here because a real one is set in the show listener. This keeps the
        // dialog open on an invalid address, which a builder listener would not, since the builder
        // dismisses the dialog on any button press.
        builder.setPositiveButton(R.string.lp_skiplus_missing_email_done_btn, null);
        builder.setNegativeButton(R.string.lp_skiplus_missing_email_cancel_btn, (dialog, which) -> {
            dialog.cancel();
        });
        // Both the cancel button and dismissal by back press end here.
        builder.setOnCancelListener(d -> {
            removeFragment(1);
        });


        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(
                dialog1 -> {

                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(view -> {
                                String email = input.getText().toString();
                                if (StringUtils.isValidMail(email)) {
                                    dialog.dismiss();
                                    // profile is non-null here because askEmail is only reached
                                    // after loadProfile returned a profile.
                                    profile.setEmail(input.getText().toString());
                                    loginManager.saveProfile(profile);
                                    authenticateUser();
                                } else {
                                    DialogUtils.simpleDialog(getContext(),
                                            getString(R.string.lp_skiplus_missing_email_not_valide_title),
                                            getString(R.string.lp_skiplus_missing_email_not_valide_message));
                                }
                            }
                    );
                });
        dialog.show();
    }

    protected void askCGUAcceptation() {
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.lp_skiplus_cgu_not_accepted_title);
        builder.setMessage(R.string.lp_skiplus_cgu_not_accepted_detail);
        builder.setPositiveButton(R.string.lp_skiplus_cgu_not_accepted_accept_btn, (dialog, which) -> {
            // A non-null acceptance time forces authenticateUser onto the login path, even when a
            // user is stored.
            cguAcceptDate = DateTime.now().withZone(DateTimeZone.UTC);
            authenticateUser();
        });
        builder.setNeutralButton(R.string.lp_skiplus_cgu_not_accepted_read_btn, (dialog, which) -> {
            // Lets the user read the terms in a text screen, built from string resources.
            openFragment(SimpleTextFragment_.builder().title(getString(R.string.lp_skiplus_cgu_title)).content(getString(R.string.lp_skiplus_cgu_detail)).build());
        });
        builder.setNegativeButton(R.string.lp_skiplus_cgu_not_accepted_decline_btn, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(d -> {
            removeFragment(1);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void addUser(final fr.zenberel.skiplus.modules.trackingcore.core.model.User user) {
        if (getContext() == null) {
            return;
        }
        // A user already in the database is not added again. The current id is set and timestamps
        // are reset either way, so the next database update starts over for this user.
        if (TrackingDBHelper.getInstance(getContext()).searchUserWithId(user.getId()) == null) {
            TrackingDBHelper.getInstance(getContext()).addUser(user);
        }
        UserHelper.setCurrentUserId(user.getId(), getContext());
        ConfigHelper.getInstance(getContext()).resetTimestamps();
    }

    Profile profile = null;
    /**
     * Stays null until the terms are accepted in the dialog.
     */
    private DateTime cguAcceptDate = null;
    /**
     * Set only after updateDatabase succeeds, so retries and re-entries skip a second update.
     */
    boolean updated = false;
    @ViewById(R.id.retry_button)
    protected View retryButton;

    @Override
    public boolean onBackPressed() {
        // Back presses go to the child screen in the container first and only reach the default
        // handling when the child does not consume them.
        Fragment current = getChildFragmentManager().findFragmentById(R.id.container);
        if (current instanceof AbstractModuleFragment && ((AbstractModuleFragment) current).onBackPressed()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
