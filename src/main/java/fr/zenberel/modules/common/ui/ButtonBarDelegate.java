package fr.zenberel.modules.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.model.item.Article;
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
        call.setOnClickListener(v -> call(fragment.requireContext(), numbers));

        View navigateTo = buttonBar.findViewById(R.id.navigate_to);
        boolean hasPlace = article.hasPosition() || (article.getAddress() != null && article.getAddress().isFilled());
        boolean canNavigate = !kiosk && hasPlace;
        navigateTo.setVisibility(canNavigate ? View.VISIBLE : View.GONE);
        navigateTo.setOnClickListener(v -> {
            // coordinates first, else the address
            String query = article.hasPosition() ? article.getLatitude() + "," + article.getLongitude()
                    : article.getAddress().toFormattedString();
            start(fragment.requireContext(), new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))));
        });

        buttonBar.setVisibility(canCall || canNavigate ? View.VISIBLE : View.GONE);
    }

    /**
     * Dials the number, or the one picked when there are several.
     */
    private static void call(Context context, List<String> numbers) {
        if (numbers.size() == 1) {
            dial(context, numbers.get(0));
        } else {
            String[] items = numbers.toArray(new String[0]);
            new AlertDialog.Builder(context)
                    .setItems(items, (dialog, which) -> dial(context, items[which]))
                    .show();
        }
    }

    private static void dial(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.lp_common_no_app_error, Toast.LENGTH_SHORT).show();
        }
    }
}
