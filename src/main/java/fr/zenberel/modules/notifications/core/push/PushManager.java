package fr.zenberel.modules.notifications.core.push;

import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.utils.Logger;

/**
 * Stand-in for the push messaging registration: the push service is not part of this build, so
 * the registration the app would send (its favourite apps) is only logged.
 */
public class PushManager {

    /**
     * Only logs. Nothing is sent, so repeated calls just add log lines.
     */
    public void forceSendRegistration() {
        Logger.info("Push registration not sent (no push service), favourite apps %s", ConfigLoaderManager.getFavoriteAppIds());
    }
}
