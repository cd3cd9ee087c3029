/*
 * Plays the songs of a PlayListEntity through one Android MediaPlayer, held by a lazily created
 * shared instance. play() either resumes a paused song or resets the player, loads the playlist's
 * current song and prepares it; the prepared listener then starts playback. The completion, error
 * and navigation methods move the playlist's index and call play() again, and each change is
 * reported to registered PlayerListeners and over EventBus. One Handler runs the crossfade watch
 * and the ducking volume steps, and release() clears it and nulls the shared instance, so the next
 * getInstance() builds a new player. Audio focus changes pause playback or duck the music stream
 * through the VolumeFader.
 */
package org.dormerex.freemusic.freemusic.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.dormerex.freemusic.freemusic.FreeMusicApplication;
import org.dormerex.freemusic.freemusic.audio.Equalizer;
import org.dormerex.freemusic.freemusic.audio.VolumeFader;
import org.dormerex.freemusic.freemusic.data.local.AppSettings;
import org.dormerex.freemusic.freemusic.data.local.RecentManager;
import org.dormerex.freemusic.freemusic.data.model.PlayListEntity;
import org.dormerex.freemusic.freemusic.data.model.SongEntity;
import org.dormerex.freemusic.freemusic.event.EventAddedRecent;
import org.dormerex.freemusic.freemusic.event.EventProgressBar;
import org.dormerex.freemusic.freemusic.event.EventSleepingTime;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FreeMusicPlayer implements MusicPlayer {

    private MediaPlayer mediaPlayer;
    private Context context;
    private PlayListEntity playList;
    private PlayerCallback listener;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * player.
     */
    private static volatile FreeMusicPlayer instance;
    private Equalizer equalizer;
    private AudioManager audioManager;
    private VolumeFader volumeFader;
    /**
     * Listeners are called in the order they were added; adding one twice makes it receive every
     * callback twice.
     */
    private List<PlayerListener> listeners = new ArrayList<>(2);
    /**
     * Set only when pause() stopped a playing player; play() then resumes instead of reloading.
     * playAt, playNext and playPrevious clear it so they always load a new song.
     */
    private boolean paused;
    // Songs that failed to load one after another, since the last one that loaded.
    private int failedSongs;
    /**
     * Length of the fade at the end of a song; fadeOutVolume is the player volume during the fade,
     * with 1.0 as full.
     */
    private int fadeSeconds = 5;
    private float fadeOutVolume = 1.0f;
    private float fadeInVolume = 0.0f;
    private Handler handler;
    private CountDownTimer sleepTimer;
    /**
     * Transient loss and full loss both pause and mark focus as lost, so the next play() asks for
     * focus again. A duckable loss lowers the stream volume step by step, and a later gain either
     * raises it back or only marks focus as held.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                //Pause playback
                try {
                    pause();
                    volumeFader.setHasAudioFocus(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                //Lower the volume
                volumeFader.setDucked(true);
                // The duck target is stream volume index 5, reached in steps of 1; if the stream
                // is already at 5 or below, lowerVolume changes nothing. The starting volume is
                // kept as the original so that the gain case can restore it.
                volumeFader.setTargetVolume(5);
                volumeFader.setStepDown(1);
                volumeFader.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeFader.setOriginalVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                handler.post(lowerVolume);

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                //Restore the volume after ducking
                if (volumeFader.isDucked()) {
                    volumeFader.setTargetVolume(volumeFader.getOriginalVolume());
                    volumeFader.setStepUp(1);
                    volumeFader.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    handler.post(raiseVolume);
                    volumeFader.setDucked(false);
                } else {
                    volumeFader.setHasAudioFocus(true);
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                //Pause playback
                pause();
                volumeFader.setHasAudioFocus(false);
            }
        }
    };
    /**
     * Steps the music stream down by stepDown and posts itself again after 50 ms until the target
     * is reached. The current volume is read back from AudioManager after each step, so any value
     * the system adjusts is the one compared next. Example: from 12 down to 5 with step 1 takes 7
     * steps, about 350 ms.
     */
    private Runnable lowerVolume = new Runnable() {
        @Override
        public void run() {
            if (volumeFader.getCurrentVolume() > volumeFader.getTargetVolume()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        volumeFader.getCurrentVolume() - volumeFader.getStepDown(), 0);
                volumeFader.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                handler.postDelayed(lowerVolume, 50);
            }
        }
    };
    /**
     * Mirror of lowerVolume: steps the stream up by stepUp every 50 ms until it reaches the saved
     * original volume.
     */
    private Runnable raiseVolume = new Runnable() {
        @Override
        public void run() {
            if (volumeFader.getCurrentVolume() < volumeFader.getTargetVolume()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        volumeFader.getCurrentVolume() + volumeFader.getStepUp(), 0);
                volumeFader.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                handler.postDelayed(raiseVolume, 50);
            }
        }
    };
    /**
     * Polls once a second while the watch runs. When the position reaches duration minus
     * fadeSeconds * 1000, it hands over to fadeOut and stops polling. Example: in a 200000 ms song
     * with 5 s fades, the fade starts at 195000 ms. An exception ends the polling until
     * startFadeWatch runs again.
     */
    private Runnable endWatcher = new Runnable() {
        @Override
        public void run() {
            try {
                if (getMediaPlayer().isPlaying()) {
                    //Calculate time to start fading
                    int fadeStartTime = getMediaPlayer().getDuration() - (fadeSeconds * 1000);
                    if (getMediaPlayer().getCurrentPosition() >= fadeStartTime) {
                        //Start fading
                        handler.postDelayed(fadeOut, 100);
                    } else {
                        //Check again
                        handler.postDelayed(endWatcher, 1000);
                    }
                } else {
                    //Not playing, check again
                    handler.postDelayed(endWatcher, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Each 100 ms tick first applies the current volume and then lowers it by 1 / (fadeSeconds *
     * 10). With 5 s this is a step of 0.02, so the fade takes about 50 ticks, from 1.0 down to
     * silence near the end of the song. The first tick plays at full volume.
     */
    private Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            try {
                //Apply the fade volume
                getMediaPlayer().setVolume(fadeOutVolume, fadeOutVolume);

                //Step both fade volumes over the fade time
                fadeInVolume += 1 / (fadeSeconds * 10f);
                fadeOutVolume -= 1 / (fadeSeconds * 10f);

                //Repeat every 100 ms until stopped or silent
                if (fadeOutVolume > 0) {
                    handler.postDelayed(fadeOut, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Each error counts toward failedSongs. Example: in a list of 3 songs the third failure in a
     * row makes the count 3, which is not below 3, so the counter resets and playback stops
     * instead of looping. Returning true means MediaPlayer does not go on to call the completion
     * listener.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The failed song is skipped, as one that cannot be loaded is.
            if (++failedSongs < playList.getNumOfSongs()) {
                playNext();
            } else {
                failedSongs = 0;
            }
            //Report the error as handled
            return true;
        }
    };

    /**
     * Runs once the player reports the song as prepared. The song loaded, so the run of failures
     * ends here.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                failedSongs = 0;
                getMediaPlayer().start();
                // Each song starts the fade watch, which also puts it back to full volume.
                startFadeWatch();
                // play() posts EventProgressBar(false) when loading begins; this true is posted
                // once playback has actually started.
                EventBus.getDefault().post(new EventProgressBar(true));
                notifyPlayStateChanged(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };


    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            //Buffering progress is not shown
        }
    };


    /**
     * In LIST mode at the last index nothing plays and newSong stays null, so listeners receive
     * onComplete(null). SINGLE mode replays the current song; the other modes advance only when
     * hasNext(true) allows it. notifyComplete runs in every case, after any play() call.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            SongEntity newSong = null;

            if (playList.getPlayMode() == PlayMode.LIST && playList.getPlayingIndex() == (playList.getNumOfSongs() - 1)) {

            } else {
                if (playList.getPlayMode() == PlayMode.SINGLE) {
                    newSong = playList.getCurrentSong();
                    play();
                } else if (playList.hasNext(true)) {
                    newSong = playList.next();
                    play();
                }
            }

            notifyComplete(newSong);
        }
    };

    /**
     * initPlayer must come first, because initAudio builds the equalizer on the player's audio
     * session id. The context must also be set before initAudio, which uses it for the equalizer
     * and AudioManager.
     */
    private FreeMusicPlayer() {
        initPlayer();
        this.context = FreeMusicApplication.getContext();
        playList = new PlayListEntity();
        handler = new Handler();
        initAudio();
    }

    /**
     * Releases any previous player before creating a new one; the callbacks are attached only
     * here, so every player created gets all four.
     */
    private void initPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
        getMediaPlayer().setOnCompletionListener(completionListener);

        getMediaPlayer().setOnPreparedListener(preparedListener);
        getMediaPlayer().setOnBufferingUpdateListener(bufferingListener);
        getMediaPlayer().setOnErrorListener(errorListener);
    }

    /**
     * Gets the shared player instance
     *
     * @return the shared player
     */
    public static FreeMusicPlayer getInstance() {

        // The first null check skips locking once the instance exists; the second stops two
        // threads that both passed the first from each building a player.
        if (instance == null) {
            synchronized (FreeMusicPlayer.class) {
                if (instance == null) {
                    instance = new FreeMusicPlayer();
                }
            }
        }

        return instance;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * Any running timer is cancelled first, so each call restarts the countdown. Example: 30
     * minutes gives 30 * 60 * 1000 = 1800000 ms. The 30 s ticks do nothing. A timer is made only
     * when the minutes are positive and the timer setting is on.
     */
    public void startSleepTimer() {
        int minutes = AppSettings.getSleepMinutes(context);
        cancelSleepTimer();

        if (minutes > 0 && AppSettings.isSleepTimerEnabled(context)) {

            long timerToStop = minutes * 60 * 1000;
            sleepTimer = new CountDownTimer(timerToStop, 30 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The setting is read again at the end, so a stored value of 0 set during the
                    // countdown skips the stop.
                    if (AppSettings.getSleepMinutes(context) > 0) {
                        stopForSleep();
                    }
                }
            }.start();
        }
    }

    public void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    /**
     * Clearing both settings keeps startSleepTimer from starting again with the old values. The
     * player is paused only if it is playing, but EventSleepingTime is posted either way.
     */
    private void stopForSleep() {
        AppSettings.setSleepTimerEnabled(context, false);
        AppSettings.setSleepMinutes(context, 0);
        if (isPlaying()) {
            pause();
        }

        EventBus.getDefault().post(new EventSleepingTime());
        cancelSleepTimer();
    }

    /**
     * Initializes the audio player
     */
    public void initAudio() {
        //Create equalizer
        try {
            // If the equalizer cannot be created, the error is logged and playback goes on without
            // it; a failure here never stops the player from being set up.
            equalizer = new Equalizer(context, mediaPlayer.getAudioSessionId(), true);
        } catch (Exception e) {
            e.printStackTrace();
            if (equalizer != null) {
                equalizer.setEnabled(false);
            }
        }

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volumeFader = new VolumeFader();

        //Request focus
        volumeFader.setHasAudioFocus(requestAudioFocus());
    }

    /**
     * True only when focus is granted at once; any other result counts as no focus.
     */
    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    public Equalizer getEqualizer() {
        return equalizer;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlayListEntity getPlayList() {
        return playList;
    }

    public void setPlayList(PlayListEntity playList) {
        // A null list is replaced by an empty one, so the rest of the class calls playList without
        // null checks.
        this.playList = (playList == null) ? new PlayListEntity() : playList;
    }

    @Override
    public boolean play() {
        // Resuming continues from the current position without re-preparing the song, and restarts
        // the fade watch. Focus that another app took is asked for again.
        if (!volumeFader.hasAudioFocus()) {
            volumeFader.setHasAudioFocus(requestAudioFocus());
        }
        if (paused) {
            paused = false;
            mediaPlayer.start();
            startFadeWatch();
            notifyPlayStateChanged(true);
        } else if (playList.prepare()) {
            SongEntity playingSong = playList.getCurrentSong();
            try {

                // Listeners hear play state true before loading starts, not once the song actually
                // plays.
                notifyPlayStateChanged(true);

                if (listener != null) {
                    listener.onPreparing();
                }

                addToRecent(playingSong);

                // reset() returns the player to its idle state, which setDataSource needs,
                // whatever the previous song left it in.
                getMediaPlayer().reset();
                getMediaPlayer().setDataSource(playingSong.getPath());
                // Paths starting with "http" prepare in the background; local files prepare on the
                // calling thread and block it until the song is loaded.
                if (playingSong.getPath().startsWith("http")) {
                    getMediaPlayer().prepareAsync();
                } else {
                    getMediaPlayer().prepare();
                }
                EventBus.getDefault().post(new EventProgressBar(false));

            } catch (IOException e) {
                Log.e("FreeMusicPlayer", "play: ", e);
                // A song that cannot be loaded is skipped; the result is false when no next song
                // exists, or when every song of the list failed in turn.
                if (++failedSongs < playList.getNumOfSongs()) {
                    return playNext();
                }
                failedSongs = 0;
                return false;
            }
        } else
            return false;
        return true;
    }

    /**
     * The database write runs on an io thread and the result comes back on the main thread.
     * Success posts EventAddedRecent; an error is only logged and does not affect playback.
     */
    private void addToRecent(final SongEntity song) {
        RecentManager.getInstance()
                .addRecentSong(song)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PlayListEntity>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("FreeMusicPlayer", "error = " + e.getMessage());
                    }

                    @Override
                    public void onNext(PlayListEntity playListEntity) {
                        onAdded(playListEntity);
                    }

                    private void onAdded(PlayListEntity playListEntity) {
                        EventBus.getDefault().post(new EventAddedRecent());
                    }
                });
    }

    /**
     * Runs only while playing, with a handler, and with crossfade on in the settings. Stopping the
     * old watch first keeps a single endWatcher chain running.
     */
    public void startFadeWatch() {
        if (isPlaying() && handler != null && AppSettings.isCrossfadeEnabled(context)) {
            stopFadeWatch();
            handler.post(endWatcher);
        }
    }

    /**
     * Removes any pending watch and fade ticks and puts the player back to full volume; an
     * IllegalStateException from a player in the wrong state is only logged.
     */
    public void stopFadeWatch() {
        if (handler != null) {
            handler.removeCallbacks(endWatcher);
            handler.removeCallbacks(fadeOut);
            // A later watch fades out from full volume again.
            fadeOutVolume = 1.0f;
            try {
                getMediaPlayer().setVolume(1.0f, 1.0f);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean playAt(PlayListEntity list, int index) {
        // A null list or an index outside 0 to size minus 1 is rejected without changing the
        // current list or song.
        if (list == null || index < 0 || index >= list.getNumOfSongs()) {
            return false;
        }
        paused = false;
        // The index is set on the given list before it becomes current, so play() loads that song.
        list.setPlayingIndex(index);
        setPlayList(list);
        return play();
    }

    @Override
    public boolean playPrevious() {
        // Returns true whenever a previous song exists, even if play() could not load it;
        // listeners get the song returned by last().
        paused = false;
        if (playList.hasLast()) {
            SongEntity newSong = playList.last();
            play();

            notifySwitchPrevious(newSong);
            return true;
        }
        return false;
    }

    @Override
    public boolean playNext() {
        paused = false;
        // Called with false here but with true from the completion listener, and also used by both
        // failure paths to skip a song that would not load.
        if (playList.hasNext(false)) {
            SongEntity newSong = playList.next();
            play();

            notifySwitchNext(newSong);
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        // When nothing is playing, paused stays as it was and false is returned, so a stopped
        // player is never marked as resumable.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;

            if (handler != null && AppSettings.isCrossfadeEnabled(context)) {
                stopFadeWatch();
            }

            notifyPlayStateChanged(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public SongEntity getCurrentSong() {
        return playList.getCurrentSong();
    }

    @Override
    public boolean seekTo(int msec) {
        // A position at or past the song's stored duration counts as the end of the song. Example:
        // duration 180000 and seekTo(180000) runs the completion listener, which may start the
        // next song. The check uses SongEntity's duration, not the player's.
        if (playList.getSongs().isEmpty()) {
            return false;
        }
        SongEntity song = playList.getCurrentSong();
        if (song == null) {
            return false;
        }
        if (song.getDuration() <= msec) {
            completionListener.onCompletion(mediaPlayer);
        } else {
            mediaPlayer.seekTo(msec);
        }
        return true;
    }


    @Override
    public void setPlayMode(PlayMode playMode) {
        playList.setPlayMode(playMode);
    }

    public void release() {
        // This must run while mediaPlayer is still set, since it checks isPlaying. It also clears
        // the sleep settings and posts EventSleepingTime.
        stopForSleep();
        try {
            if (equalizer != null) {
                equalizer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playList = null;
        // The player is reset and released before the field is cleared; calling any player method
        // after release() meets a null player.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        volumeFader.setHasAudioFocus(false);
        audioManager.abandonAudioFocus(focusListener);
        audioManager = null;
        // Clearing the instance makes the next getInstance() build a new player with a new handler
        // and new focus.
        instance = null;
        listeners.clear();
        // A null token removes every pending runnable on this handler, including the fade ticks
        // and the volume steps.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called on the caller's thread, in order, for each registered listener.
     */
    private void notifyPlayStateChanged(boolean playing) {
        for (PlayerListener listener : listeners) {
            listener.onPlayStateChanged(playing);
        }
    }

    private void notifySwitchPrevious(SongEntity newSong) {
        for (PlayerListener listener : listeners) {
            listener.onSwitchPrevious(newSong);
        }
    }

    private void notifySwitchNext(SongEntity newSong) {
        for (PlayerListener listener : listeners) {
            listener.onSwitchNext(newSong);
        }
    }

    /**
     * newSong is null when the completion listener played nothing.
     */
    private void notifyComplete(SongEntity newSong) {
        for (PlayerListener listener : listeners) {
            listener.onComplete(newSong);
        }
    }
}
