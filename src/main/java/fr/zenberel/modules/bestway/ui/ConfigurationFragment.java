/*
 * Android fragment where the user sets up a route request: ski level, pass, start and end
 * location, start time and trip duration. All of these are held in one UserPref and mirrored in
 * text views. afterViews starts map-domain parsing, loads the passes for the source and then
 * either fills in defaults or redraws an existing UserPref. Clicks open dialogs, a time picker or
 * other activities, and results come back through onActivityResult by request code. Each setter
 * writes UserPref before updating its label. The main click checks that both points are set, then
 * opens StepListFragment with the preferences.
 */
package fr.zenberel.modules.bestway.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.model.Pass;
import fr.zenberel.modules.bestway.core.model.UserPref;
import fr.zenberel.modules.bestway.core.parser.BestWayPassesParser;
import fr.zenberel.modules.bestway.core.parser.PPParser;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(resName = "fragment_bestway_config")
public class ConfigurationFragment extends AbstractModuleFragment {

    /**
     * Values of the mode fragment argument; in ride mode the end point follows the start point and
     * the end-location button is disabled.
     */
    public static final int MODE_GO_TO = 0;
    public static final int MODE_GO_FOR_A_RIDE = 1;

    @ViewById
    TextView skiPassTextView;
    @ViewById
    TextView skiLevelTextView;
    @ViewById
    TextView startLocationTextView;
    @ViewById
    ViewGroup endLocationButton;
    @ViewById
    TextView endLocationTextView;
    @ViewById
    TextView endLocationLabelTextView;
    @ViewById
    TextView startTimeTextView;
    @ViewById
    TextView endTimeTextView;
    @ViewById
    ViewGroup skiPassButton;
    @ViewById
    ImageView groomedImageView;
    @ViewById
    ImageView landscapeImageView;

    /**
     * Each flips on every click; when it is true the matching image view is hidden.
     */
    private boolean groomedButtonSelected;

    private boolean landscapeButtonSelected;

    /**
     * Request codes that let onActivityResult tell the three pickers apart, so they must stay
     * distinct.
     */
    private static final int SELECT_END_POINT_CODE = 127;
    private static final int SELECT_START_POINT_CODE = 589;
    private static final int SKI_LEVEL_CODE = 236;

    /**
     * Null until afterViews creates it. The setters and click handlers dereference it, so they
     * rely on afterViews having run first.
     */
    private UserPref userPref;

    @Bean
    BestWayPassesParser passesParser;

    @FragmentArg
    MapData mapData;

    /**
     * Falls back to MODE_GO_TO when the caller passes no mode.
     */
    @FragmentArg
    int mode = MODE_GO_TO;

    private PPParser ppParser;

    private List<Pass> passes;

    /**
     * An id of 0 means no preselected end slope; it is used only together with a non-empty
     * endSlopeName.
     */
    @FragmentArg
    long endSlopeId;

    @FragmentArg
    String endSlopeName;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getResources().getString(R.string.module_bestway_title));
    }

    @AfterViews
    void afterViews() {
        ppParser = new PPParser(mapData);

        // Starts domain parsing early, before the user needs the locations.
        preParseDomain();

        Logger.debug("source id " + sourceId);
        passes = passesParser.parse(sourceId);

        // Null only on first setup; otherwise the values already held in userPref are redrawn into
        // the new views.
        if (userPref == null) {
            userPref = new UserPref();
            setSkiLevel(1);
            if (passes.size() > 0) {
                setSkiPass(passes.get(0).getId(), passes.get(0).getName());
            }
            Calendar cal = Calendar.getInstance();

            int hours = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);
            // Time is counted in minutes since midnight. At 10:30, 630 lies between 540 and 960
            // and is used as is; at 16:05 (965) or 8:00 (hours < 9) the default of 9:00 (540) is
            // used instead.
            if (hours >= 9 && (hours * 60 + minutes) <= 16 * 60) {
                setStartTime(hours * 60 + minutes);
            } else {
                setStartTime(9 * 60);
            }

            // in ride mode the end point cannot be chosen separately
            if(mode == MODE_GO_FOR_A_RIDE){
                endLocationLabelTextView.setAlpha(0.5f);
                endLocationButton.setClickable(false);
            }
            // A preselected end slope from the arguments is applied only on first setup, not when
            // restoring.
            if(endSlopeId != 0 && StringUtils.hasLength(endSlopeName)) {
                setEndPoint(endSlopeId, endSlopeName);
            }
        }
        else {
            setSkiLevel(userPref.getSkiLevel());
            setSkiPass(userPref.getPassId(), userPref.getPassName());
            setStartTime(userPref.getStartTime());
            setEndTime(userPref.getTripDuration());
            setStartPoint(userPref.getStartPointId(), userPref.getStartPointName());
            setEndPoint(userPref.getEndPointId(), userPref.getEndPointName());
        }
        // Repeated outside the branch so that ride mode also dims the end button when userPref is
        // restored.
        if(mode == MODE_GO_FOR_A_RIDE){
            endLocationLabelTextView.setAlpha(0.5f);
            endLocationButton.setClickable(false);
        }

        // With no pass or only one there is nothing to choose, so the button is hidden; a single
        // pass is forced as the selection, overriding any restored pass.
        if (passes.size() < 2) {
            if (passes.size() > 0) {
                setSkiPass(passes.get(0).getId(), passes.get(0).getName());
            }
            skiPassButton.setVisibility(View.GONE);
        }
    }

    /**
     * Parses only when the parser is neither running nor done, so repeated calls don't restart it;
     * this is skipped while the fragment has no context.
     */
    protected void preParseDomain() {
        if (!ppParser.isParsingRunning() && !ppParser.isParsingDone()) {
            Context context = getContext();
            if(context != null)
                ppParser.parse(context);
        }
    }

    @Click
    void onSkiLevelClick() {
        // Sends the current level so the picker can show it; the result returns under
        // SKI_LEVEL_CODE.
        startActivityForResult(SkierLevelActivity_.intent(getActivity()).extraSelectedLevel(userPref.getSkiLevel()).get(), SKI_LEVEL_CODE);
    }

    @Click
    void onSkiPassClick() {
        // Names are filled in the same order as passes, so the dialog index "which" maps straight
        // back to passes.get(which). The preselected item is always index 0.
        final String[] sPasses = new String[passes.size()];

        int counter = 0;
        for (Pass pass : passes) {
            sPasses[counter++] = pass.getName();
        }

        Context context = getContext();

        if(context != null)
            new AlertDialog.Builder(context)
                    .setSingleChoiceItems(sPasses, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setSkiPass(passes.get(which).getId(), passes.get(which).getName());
                        }
                    }).create().show();
    }

    @Click
    void onStartLocationClick() {
        startActivityForResult(SelectLocationActivity_.intent(getActivity()).sourceId(sourceId).passId(userPref.getPassId()).selectMode(SelectLocationActivity.SELECT_START_LOCATION).mapData(mapData).get(), SELECT_START_POINT_CODE);
    }

    @Click
    void onStartTimeClick() {
        // Splits stored minutes for the picker, e.g. 630 gives hour 10 and min 30.
        int start = userPref.getStartTime();
        int hour = start / 60;
        int min = start % 60;
        (new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    setStartTime(hourOfDay * 60 + minute);
                }
            },
            hour, min,
            android.text.format.DateFormat.is24HourFormat(getActivity()))
        ).show();
    }

    @Click
    void onEndLocationClick() {
            // Same picker as for the start location, but in end-location mode and under
            // SELECT_END_POINT_CODE.
            startActivityForResult(SelectLocationActivity_.intent(getActivity()).sourceId(sourceId).passId(userPref.getPassId()).selectMode(SelectLocationActivity.SELECT_END_LOCATION).mapData(mapData).get(), SELECT_END_POINT_CODE);
    }

    @Click
    void onEndTimeClick() {
        // Parallel arrays: label i describes value i, so the dialog index selects the stored
        // duration.
        final String[] sDurations = getResources().getStringArray(R.array.durations);
        final int[] durations = getResources().getIntArray(R.array.durations_values);

        int duration = userPref.getTripDuration();

        // Stays at the first entry when the stored duration matches none of the values.
        int selected = 0;
        for (int i = 0; i < durations.length; i++) {
            if(durations[i] == duration) {
                selected = i;
                break;
            }
        }

        new AlertDialog.Builder(getActivity())
            .setSingleChoiceItems(sDurations, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setEndTime(durations[which]);
                }
            }).create().show();
    }


    @Click
    void onGroomedButtonClick() {
        groomedButtonSelected = !groomedButtonSelected;
        // A selected toggle hides its image, and an unselected one shows it.
        groomedImageView.setVisibility(groomedButtonSelected ? View.GONE : View.VISIBLE);

    }

    @Click
    void onLandscapeButtonClick() {
        landscapeButtonSelected = !landscapeButtonSelected;
        landscapeImageView.setVisibility(landscapeButtonSelected ? View.GONE : View.VISIBLE);
    }

    @Click
    void onClick() {
        // An id of 0 means no point has been chosen. The start point is checked first, so only one
        // error shows at a time.
        if (userPref.getStartPointId() == 0) {
            DialogUtils.showErrorDialog(getActivity(), getString(R.string.error_select_start_point));
        } else if (userPref.getEndPointId() == 0) {
            DialogUtils.showErrorDialog(getActivity(), getString(R.string.error_select_end_point));
        } else {
            startFragment(StepListFragment_.builder().sourceId(sourceId).mapData(mapData).userPref(userPref));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult");
        if (requestCode == SKI_LEVEL_CODE && resultCode == Activity.RESULT_OK) {
            // Falls back to level 1 when the extra is missing.
            setSkiLevel(data.getIntExtra("extraSelectedLevel", 1));
        }

        else if (requestCode == SELECT_START_POINT_CODE && resultCode == Activity.RESULT_OK) {
            Logger.debug("select start point " + data);

            if (data != null) {
                setStartPoint(data.getLongExtra("extraStartSlopeLiftId", 0), data.getStringExtra("extraSlopeLiftName"));
                // In ride mode the chosen start also becomes the end, so the route returns to
                // where it began.
                if(mode == MODE_GO_FOR_A_RIDE){
                    setEndPoint(data.getLongExtra("extraStartSlopeLiftId", 0), data.getStringExtra("extraSlopeLiftName"));
                }
            }
        }

        else if (requestCode == SELECT_END_POINT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The end picker returns its id under a different extra key than the start picker,
            // while both use the same name key.
            setEndPoint(data.getLongExtra("extraEndSlopeLiftId", 0), data.getStringExtra("extraSlopeLiftName"));
        }

    }

    void setSkiLevel(int skiLevel) {
        // Each setter returns early while the fragment is detached, because resources and strings
        // need the activity; in that case userPref is not updated either.
        if (getActivity() == null) {
            return;
        }

        userPref.setSkiLevel(skiLevel);

        String[] items = getResources().getStringArray(R.array.ski_levels);

        // Levels are 1-based, so level 2 shows items[1]. An out-of-range level is still stored,
        // but the label keeps its old text.
        if (skiLevel > 0 && skiLevel <= items.length) {
            skiLevelTextView.setText(items[skiLevel - 1]);
        }
    }

    void setSkiPass(int id, String name) {
        if (getActivity() == null) {
            return;
        }

        userPref.setPassId(id);
        userPref.setPassName(name);
        skiPassTextView.setText(name);
    }

    void setStartPoint(long id, String name) {
        if (getActivity() == null) {
            return;
        }
        Logger.debug("set Start point " + id + " "+ name);
        userPref.setStartPointId(id);
        userPref.setStartPointName(name);
        startLocationTextView.setText(name);
    }

    void setStartTime(int startTime) {
        if (getActivity() == null) {
            return;
        }

        userPref.setStartTime(startTime);
        startTimeTextView.setText(getFormattedTime(startTime));
    }

    void setEndPoint(long id, String name) {
        if (getActivity() == null) {
            return;
        }
        Logger.debug("setEndPoint " + id + " "+ name);
        userPref.setEndPointId(id);
        userPref.setEndPointName(name);
        endLocationTextView.setText(name);
    }

    void setEndTime(int duration) {
        if (getActivity() == null) {
            return;
        }

        userPref.setTripDuration(duration);
        // A duration of 0 shows the "shortest" label instead of a time.
        endTimeTextView.setText(duration == 0 ? getString(R.string.duration_shortest) : getFormattedDuration(duration));
    }

    private String getFormattedTime(int startTime) {
        // Splits minutes into hour and minute for a DateTime, e.g. 630 becomes 10:30, and formats
        // it with DateUtils.
        return DateUtils.formatShortTime(new DateTime(1, 1, 1, startTime/60, startTime%60));
    }

    // duration is stored in tenths of an hour
    private String getFormattedDuration(int duration) {
        // Integer division gives whole hours, and each remaining tenth is 6 minutes. For example,
        // 25 gives 2 h and 30 min, so 150 minutes, which is passed on as 9000 seconds.
        int hour = (int)Math.floor(duration/10);
        int min = (duration % 10) * 6;
        Logger.debug("time " + duration + " results in " + hour + "h" + min);
        int total = hour * 60 + min;
        return DateUtils.formatDurationHourMinutes(total*60);
    }

}
