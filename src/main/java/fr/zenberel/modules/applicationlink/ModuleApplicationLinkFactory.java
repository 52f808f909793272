/*
 * Launches a third-party Android app described by a module source instead of showing a screen.
 * buildFragmentBuilder reads the source's androidPackageName string, wraps it in a
 * ThirdPartyApplication and passes it to startModule. startModule builds the launch intent in one
 * of two ways: by parsing an "intent:" URI, or by asking the package manager for the package's
 * launch intent. If starting it fails and the client is not in kiosk mode, it falls back to the
 * store page and then to a plain view intent.
 */
package fr.zenberel.modules.applicationlink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.Logger;

import java.net.URISyntaxException;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleApplicationLinkFactory extends BaseModuleFactory {
	@Override
	public ModuleType getType() {
		return ModuleType.APPLICATION_LINK;
	}

	@Override
	public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {

		String androidPackageName = source.getString("androidPackageName");

		ThirdPartyApplication thirdPartyApplication = new ThirdPartyApplication(androidPackageName);
		startModule(context, thirdPartyApplication, null);

		// No fragment builder is returned: the app launch above is the module's whole effect.
		return null;
	}

	@Override
	public Object startModule(Context context, BaseItem item, Action action) {

		// Any other item type is ignored and null is returned.
		if (item instanceof ThirdPartyApplication) {

			String packageName = ((ThirdPartyApplication) item).getAndroidPackageName();
			Intent launchIntent = null;

			if (packageName.startsWith("intent:")) {
				try {
					launchIntent = Intent.parseUri(packageName, Intent.URI_INTENT_SCHEME);
					// Clearing the selector and every URI-grant flag keeps the parsed intent from
					// resolving through another selector and from passing read, write, persistable
					// or prefix URI permissions to the target.
					launchIntent.setSelector(null);
					launchIntent.setFlags(launchIntent.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				} catch (URISyntaxException e) {
					e.printStackTrace();
					Logger.error("Invalid intent format", e);
					return null;
				}
				// From here on packageName holds the target component's package, else the intent's
				// own package, not the raw "intent:" string, so the store fallback below searches
				// for a real package.
				packageName = launchIntent.getComponent() != null ? launchIntent.getComponent().getPackageName() : launchIntent.getPackage();
			} else {
				// This returns null when the package has no launch activity or cannot be seen; the
				// null intent is then expected to reach the NullPointerException branch below.
				launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			}

			try {
				context.startActivity(launchIntent);
			} catch (ActivityNotFoundException | NullPointerException e) {
				if (e instanceof ActivityNotFoundException) {
					Logger.info("Application not installed");
				}
				if (e instanceof NullPointerException) {
					Logger.info("Installed apps are not visible");
				}
				// In kiosk mode a failed launch opens nothing else.
				if (!ClientConfig.getInstance().isKiosk()) {
					try {
						IntentUtils.launchPlayStore(context, packageName);
					} catch (Exception notFound) {
						try {
							// The last fallback treats packageName as a URI for ACTION_VIEW; any
							// failure is swallowed, so startModule still returns null.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
						} catch (Exception ignored) {
						}
					}
				}
			}
		}

		return null;
	}
}
