/*
 * Sets up an article's button bar from the article's data and the client configuration. init
 * decides whether each button is shown, attaches its click handler, and hides the whole bar when
 * neither button applies. Each click goes through orToast, so a device with no dialer or maps app
 * shows a short message instead of failing.
 */
package fr.zenberel.modules.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The article's action buttons (layout lp_common_button_bar): call its numbers and open its place
 * in a maps app. Kiosks offer neither; the bar hides when no button applies.
 */
public class ButtonBarDelegate {

    public void init(AbstractModuleFragment fragment, View buttonBar, Article article, AddToDashboardInterface addToDashboard) {
        boolean kiosk = ClientConfig.getInstance().isKiosk();

        // The landline number comes first, then the mobile one. Either is skipped when empty or
        // null, so the list holds zero, one or two numbers.
        final List<String> numbers = new ArrayList<>();
        if (StringUtils.hasLength(article.getPhoneNumber())) {
            numbers.add(article.getPhoneNumber());
        }
        if (StringUtils.hasLength(article.getMobilePhoneNumber())) {
            numbers.add(article.getMobilePhoneNumber());
        }
        View call = buttonBar.findViewById(R.id.call);
        boolean canCall = !kiosk && !numbers.isEmpty();
        call.setVisibility(canCall ? View.VISIBLE : View.GONE);
        // The context is read at click time, not during init. The listener is attached even when
        // the button is hidden.
        call.setOnClickListener(v -> orToast(fragment.requireContext(), () -> IntentUtils.launchPhone(fragment.requireContext(), numbers)));

        View navigateTo = buttonBar.findViewById(R.id.navigate_to);
        // A place exists when the article has coordinates, or an address that reports itself
        // filled. A null address counts as no place.
        boolean hasPlace = article.hasPosition() || (article.getAddress() != null && article.getAddress().isFilled());
        boolean canNavigate = !kiosk && hasPlace;
        navigateTo.setVisibility(canNavigate ? View.VISIBLE : View.GONE);
        navigateTo.setOnClickListener(v -> orToast(fragment.requireContext(), () -> {
            // coordinates first, else the address
            if (article.hasPosition()) {
                // Coordinates win over the address when both exist, so the address is only used
                // when no position is set.
                IntentUtils.launchMap(fragment.requireContext(), article.getName(), article.getLatitude(), article.getLongitude());
            } else {
                IntentUtils.launchMap(fragment.requireContext(), article.getName(), article.getAddress().toFormattedString());
            }
        }));

        // The bar shows if at least one button does. For example, in kiosk mode both buttons are
        // hidden, so the bar is too.
        buttonBar.setVisibility(canCall || canNavigate ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs the launch, or says that no app can do it.
     */
    private static void orToast(Context context, Runnable launch) {
        // Only ActivityNotFoundException becomes the toast; any other failure of the launch
        // propagates to the caller.
        try {
            launch.run();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.lp_common_no_app_error, Toast.LENGTH_SHORT).show();
        }
    }
}
