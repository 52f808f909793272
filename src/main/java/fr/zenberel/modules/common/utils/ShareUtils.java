package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Lets the user pick an app to send the files to; subject and text may be null.
     */
    public static void shareFiles(Context context, String subject, String text, List<Uri> files, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType(mimeType)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(files))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the system's default chooser title.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
