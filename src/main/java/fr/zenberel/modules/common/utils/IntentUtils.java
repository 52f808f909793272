package fr.zenberel.modules.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.modules.common.R;

import java.util.List;

public class IntentUtils {

    /**
     * Opens the dialer on the number; nothing is called without the user.
     */
    public static void launchPhone(Context context, String number) {
        // Encoded so that characters such as '#' in the number do not cut the URI short. Throws
        // when no app handles the dial action.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    /**
     * One number is dialled at once; several are offered to choose from first.
     */
    public static void launchPhone(final Context context, final List<String> numbers) {
        // Any other size, including an empty list, goes through the picker dialog.
        if (numbers.size() == 1) {
            launchPhone(context, numbers.get(0));
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.lp_common_call)
                .setItems(numbers.toArray(new String[0]), (dialog, which) -> launchPhone(context, numbers.get(which)))
                .show();
    }

    public static void launchMap(Context context, String name, double latitude, double longitude) {
        // For 48.85, 2.35 and "Home" the URI is geo:48.85,2.35?q=48.85%2C2.35(Home): a pin at the
        // point with the name as its label.
        String point = latitude + "," + longitude;
        view(context, "geo:" + point + "?q=" + Uri.encode(point + "(" + name + ")"));
    }

    public static void launchMap(Context context, String name, String address) {
        // The 0,0 centre lets the map app place the view on the search result for the address.
        view(context, "geo:0,0?q=" + Uri.encode(address));
    }

    /**
     * The store app, else the store's web page; throws when neither can open.
     */
    public static void launchPlayStore(Context context, String packageName) {
        try {
            // The market scheme only opens in a store app; without one, startActivity throws and
            // the web page is tried.
            view(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            view(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static void view(Context context, String uri) {
        // Throws ActivityNotFoundException when no app can view the URI; launchPlayStore relies on
        // that.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
