/*
 * Plays one radio stream from a started service driven by play, pause and stop intents.
 * onStartCommand dispatches each intent. Every status change goes through broadcast, which stores
 * it in the static currentStatus and sends it to listeners. Most changes also rebuild a foreground
 * notification whose buttons send the same intents back. The player prepares asynchronously, and
 * onPrepared takes audio focus and starts playback. After that, focus changes, headphone
 * unplugging, completion and errors adjust or end playback.
 */
package fr.zenberel.modules.radio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.radio.R;

import java.net.URI;

public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * One fixed id, so each updateNotification replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 52384;
    /**
     * Status codes sent in EXTRA_STATUS and kept in currentStatus.
     */
    public static final int STATUS_LOADING = 123;
    public static final int STATUS_PLAYING = 124;
    public static final int STATUS_PAUSED = 125;
    public static final int STATUS_STOPPED = 126;
    public static final int STATUS_ERROR = 127;
    public static final String ACTION_PLAY = "radioPlay";
    public static final String ACTION_PAUSE = "radioPause";
    public static final String ACTION_STOP = "radioStop";
    public static final String EXTRA_URL = "radioExtraUrl";
    public static final String EXTRA_STATUS = "radioExtraStatus";
    public static final String EXTRA_TITLE = "radioExtraTitle";

    public static final String INTENT_ACTION = "fr.zenberel.modules.radio.status_update";
    /**
     * Static, so it outlives a service instance. play sets it; stop does not clear it.
     */
    public static String currentUrl;
    /**
     * Starts at 0, which matches none of the status codes, until the first broadcast.
     */
    public static int currentStatus;
    private MediaPlayer mediaPlayer;
    /**
     * Replaced by every play intent, including the notification's own play button, which sends the
     * current value back.
     */
    private static String currentRadioTitle;
    private BroadcastReceiver receiver;
    /**
     * Set by onError and cleared when play starts a new preparation. While true, play cannot take
     * the paused-resume shortcut.
     */
    private boolean hasBeenStopped;
    /**
     * Null until the first handled intent. An audio focus gain restarts playback only when it
     * equals ACTION_PLAY.
     */
    private String lastAction;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();

    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The noisy broadcast comes when output is about to move to the speaker, for example when
        // headphones are unplugged. The receiver pauses playback, and onDestroy unregisters it.
        final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        receiver = new AudioBecomeNoisyReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Intents with any other action are ignored, and the service still stays sticky.
            if (intent.getAction().equals(ACTION_PAUSE)) {
                // Update service status to paused and update notification.
                pause();
                lastAction = ACTION_PAUSE;
            } else if (intent.getAction().equals(ACTION_PLAY)) {
                String url = intent.getStringExtra(RadioService.EXTRA_URL);
                // The title is stored before play runs, so the notification built inside play
                // shows it.
                currentRadioTitle = intent.getStringExtra(RadioService.EXTRA_TITLE);
                play(url);
                lastAction = ACTION_PLAY;
            } else if (intent.getAction().equals(ACTION_STOP)) {
                stop();
                lastAction = ACTION_STOP;
            }
        }
        // With START_STICKY the system may recreate a killed service and call this with a null
        // intent. The null check above handles that case.
        return START_STICKY;
    }

    private void updateNotification() {
        Intent intent = new Intent();
        // The activity is named by class name within this app's package; tapping the notification
        // opens it.
        intent.setClassName(getPackageName(), "fr.zenberel.app.MainActivity_");
        intent.setAction(Intent.ACTION_MAIN);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        final Intent pauseIntent = new Intent(this, RadioService.class);
        pauseIntent.setAction(ACTION_PAUSE);
        final PendingIntent pendingPauseIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        final Intent playIntent = new Intent(this, RadioService.class);
        playIntent.setAction(ACTION_PLAY);
        playIntent.putExtra(EXTRA_URL, currentUrl);
        playIntent.putExtra(EXTRA_TITLE, currentRadioTitle);
        // FLAG_UPDATE_CURRENT makes an existing matching pending intent take the current url and
        // title extras. Without it, an earlier station could be replayed.
        final PendingIntent pendingPlayIntent = PendingIntent.getService(this, 458, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent stopIntent = new Intent(this, RadioService.class);
        stopIntent.setAction(ACTION_STOP);
        final PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_equalizer);

        // Tint the equalizer icon with the category color
        Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(tintedBitmap);
        final Paint paint = new Paint();
        // SRC_ATOP paints the category colour only where the icon has pixels, keeping its
        // transparent shape.
        ColorFilter filter = new PorterDuffColorFilter(ResourceUtil.getColor(this, R.attr.zenberel_style_category_color),
                PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "FOREGROUND_CHANNEL_ID")
                .setContentTitle(getResources().getString(fr.zenberel.modules.radio.R.string.app_name))
                .setTicker(currentRadioTitle)
                .setContentText(currentRadioTitle)
                .setSmallIcon(fr.zenberel.modules.radio.R.drawable.ic_play_arrow)
                .setLargeIcon(Bitmap.createScaledBitmap(tintedBitmap, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        // While loading or playing, the first button pauses. In any other status it plays,
        // resending currentUrl and the title.
        if (currentStatus == RadioService.STATUS_LOADING || currentStatus == RadioService.STATUS_PLAYING) {
            builder.addAction(fr.zenberel.modules.radio.R.drawable.ic_pause_36dp, getString(fr.zenberel.modules.radio.R.string.module_radio_pause), pendingPauseIntent);
        } else {
            builder.addAction(fr.zenberel.modules.radio.R.drawable.ic_play_36dp, getString(fr.zenberel.modules.radio.R.string.module_radio_play), pendingPlayIntent);
        }
        builder.addAction(fr.zenberel.modules.radio.R.drawable.ic_stop_36dp, getString(fr.zenberel.modules.radio.R.string.module_radio_stop), pendingStopIntent);

        final Notification builtNotification = builder.build();
        // Called on every update; each call replaces the notification with the same id and keeps
        // the service in the foreground.
        startForeground(NOTIFICATION_ID, builtNotification);
    }

    private void play(String url) {
        if (url == null) return;
        // Resume shortcut: when the player is paused on the same url with no error since, the
        // prepared player starts again without reloading. For example, play A, pause, play A
        // resumes, while play B resets and prepares again.
        if (currentStatus == STATUS_PAUSED && currentUrl != null && currentUrl.equals(url) && !hasBeenStopped) {
            mediaPlayer.start();
            broadcast(STATUS_PLAYING);
            updateNotification();
            return;
        }
        currentUrl = url;
        hasBeenStopped = false;

        // reset returns the player to idle from any state, which setDataSource requires.
        mediaPlayer.reset();
        // The trailing slash keeps the root's last path segment. A relative path is appended after
        // it, and an absolute url replaces the root entirely.
        try {
            // A failed setDataSource is only logged. prepareAsync then runs on the reset player
            // and reports the failure through onError.
            // A url relative to the content server is taken from its root.
            mediaPlayer.setDataSource(URI.create(ClientConfig.getInstance().rootUrl + "/").resolve(url).toString());
        } catch (Exception e) {
            Logger.warn("Play", e);
        }
        // Loading is broadcast before the notification is built, so the notification offers pause
        // while buffering.
        broadcast(STATUS_LOADING);
        mediaPlayer.prepareAsync();
        updateNotification();
    }

    private void pause() {
        // The player stays prepared, so a later play of the same url can resume through the
        // shortcut in play.
        mediaPlayer.pause();
        broadcast(STATUS_PAUSED);
        updateNotification();
    }

    private void stop() {
        // This leaves mediaPlayer null. After stopSelf, onDestroy's destroyMediaPlayer finds it
        // null and skips.
        destroyMediaPlayer();
        // Gives the focus back, so no focus change reaches the stopped service.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        broadcast(STATUS_STOPPED);
        // true removes the ongoing notification as the service leaves the foreground.
        stopForeground(true);
        stopSelf();

    }

    private void destroyMediaPlayer() {
        if (mediaPlayer != null) {
            // Listeners are cleared before release, so the released player calls nothing back
            // here.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void broadcast(int status) {
        // The static status is updated before sending, so code reading currentStatus on receipt
        // sees the new value.
        currentStatus = status;
        Intent i = new Intent(INTENT_ACTION);
        i.putExtra(EXTRA_STATUS, status);
        // Stopped and error broadcasts carry no url.
        if (status != STATUS_STOPPED && status != STATUS_ERROR) {
            i.putExtra(EXTRA_URL, currentUrl);
        }
        sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
        // Unregisters the receiver registered in initMediaPlayer.
        unregisterReceiver(receiver);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested each time preparation finishes, and playback starts whatever the
        // request returns. The notification already shows pause from the loading state, so it is
        // not rebuilt here.
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.start();
        broadcast(STATUS_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of the stream is handled as a full stop, which ends the service.
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so onCompletion is not called. hasBeenStopped
        // then forces the next play of the same url to reset and prepare again.
        hasBeenStopped = true;
        broadcast(STATUS_ERROR);
        return true;
    }

    private class AudioBecomeNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pausing sets the status to paused and rebuilds the notification with the play
            // button.
            pause();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // On gain, a released player is replaced by a new idle one with no source. An existing
            // paused player restarts only if the last intent was play.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) initMediaPlayer();
                else if (!mediaPlayer.isPlaying() && lastAction.equals(ACTION_PLAY))
                    mediaPlayer.start();
                // Restores full volume after a duck to 0.1.
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;

            // stop also gives up focus, removes the notification and ends the service.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                stop();
                break;

            // This pause does not broadcast or rebuild the notification, so the status stays as it
            // was, and a later gain can restart playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback.
                // We don't release the media player because playback
                // is likely to resume
                if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                break;

            // The 0.1 volume lasts until the next focus gain resets it to 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }
}
