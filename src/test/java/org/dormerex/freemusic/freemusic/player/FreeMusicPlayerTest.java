/*
 * Drives the player singleton through Robolectric's shadow MediaPlayer, audio manager and
 * main-looper clock to check playback, song switching, completion per play mode, recent-song
 * storage, the sleep timer, crossfade, audio focus, release, equalizer levels and playlist
 * navigation. Listener callbacks go into heard and EventBus events into events, so the tests can
 * assert on what was announced as well as on player state. Time advances only through idle, so
 * delays, fades and timers are stepped in exact milliseconds.
 */
package org.dormerex.freemusic.freemusic.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dormerex.freemusic.freemusic.TestSupport;
import org.dormerex.freemusic.freemusic.audio.Equalizer;
import org.dormerex.freemusic.freemusic.audio.EqualizerUtil;
import org.dormerex.freemusic.freemusic.data.database.DatabaseHolder;
import org.dormerex.freemusic.freemusic.data.local.AppSettings;
import org.dormerex.freemusic.freemusic.data.model.PlayListEntity;
import org.dormerex.freemusic.freemusic.data.model.SongEntity;
import org.dormerex.freemusic.freemusic.event.EventAddedRecent;
import org.dormerex.freemusic.freemusic.event.EventSleepingTime;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FreeMusicPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because events may be added from a thread other than the one the test polls
     * from.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Callback names and arguments as strings, for example "next /m/b", so a test can check for
     * them with contains.
     */
    private final List<String> heard = new ArrayList<>();
    private FreeMusicPlayer player;

    @Subscribe
    public void on(EventAddedRecent event) {
        events.add(event);
    }

    @Subscribe
    public void on(EventSleepingTime event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        player = FreeMusicPlayer.getInstance();
        // Registered on each fresh player, so heard only holds callbacks from the current test.
        player.addListener(new PlayerListener() {
            public void onPlayStateChanged(boolean isPlaying) {
                heard.add("playing " + isPlaying);
            }

            public void onSwitchPrevious(SongEntity song) {
                heard.add("previous " + song.getPath());
            }

            public void onSwitchNext(SongEntity song) {
                heard.add("next " + song.getPath());
            }

            public void onComplete(SongEntity song) {
                heard.add("complete " + (song == null ? null : song.getPath()));
            }
        });
        // EventBus.getDefault() is process-wide, so tearDown must unregister, or instances from
        // earlier tests would keep receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static SongEntity song(String path, int duration) {
        // Gives the shadow MediaPlayer a duration for this path, so it can load the song; the
        // song's own duration is set to match.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        SongEntity song = new SongEntity();
        song.setPath(path);
        song.setDuration(duration);
        return song;
    }

    private static PlayListEntity list(SongEntity... songs) {
        PlayListEntity list = new PlayListEntity();
        list.setSongs(new ArrayList<>(Arrays.asList(songs)));
        return list;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // so playback progress and timers move only when a test calls this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String playing() {
        return player.getCurrentSong().getPath();
    }

    private void assertLoaded(String path) {
        // Runs tasks that are already due, so a pending switch to the next song has happened
        // before the data source is checked.
        idle(0);
        assertEquals(DataSource.toDataSource(path), shadowOf(player.getMediaPlayer()).getDataSource());
        assertEquals(path, playing());
        assertTrue(player.isPlaying());
    }

    @Test
    public void playAtStartsTheSongAndRefusesABadIndex() {
        PlayListEntity list = list(song("/m/a", 60000), song("/m/b", 60000));
        assertTrue(player.playAt(list, 1));
        assertLoaded("/m/b");
        assertTrue(heard.contains("playing true"));

        // With two songs, index 2 is out of range; it is refused just like a null or empty list,
        // and the song already playing is left as it was.
        assertFalse(player.playAt(list, 2));
        assertFalse(player.playAt(null, 0));
        assertFalse(player.playAt(list(), 0));
        assertLoaded("/m/b");
    }

    @Test
    public void pauseResumeNextAndPrevious() {
        player.playAt(list(song("/m/a", 60000), song("/m/b", 60000), song("/m/c", 60000)), 0);
        idle(0);
        idle(3000);
        assertTrue(player.pause());
        assertFalse(player.isPlaying());
        // A second pause on a paused player returns false.
        assertFalse(player.pause());
        int position = player.getCurrentPosition();
        idle(3000);
        assertTrue(player.play());
        assertTrue(player.isPlaying());
        // While paused, the 3000 ms of idling did not move the position.
        assertEquals(position, player.getCurrentPosition());

        assertTrue(player.playNext());
        assertLoaded("/m/b");
        assertTrue(player.playPrevious());
        // From /m/a in the default mode, previous wraps round to the last song, /m/c.
        assertTrue(player.playPrevious());
        assertLoaded("/m/c");
        assertTrue(heard.containsAll(Arrays.asList("next /m/b", "previous /m/a", "previous /m/c")));
    }

    @Test
    public void completionFollowsThePlayMode() {
        PlayListEntity list = list(song("/m/a", 4000), song("/m/b", 4000));
        player.playAt(list, 0);
        idle(0);
        // A real end: the song plays through and the next one starts.
        idle(4500);
        assertLoaded("/m/b");
        assertTrue(heard.contains("complete /m/b"));

        player.setPlayMode(PlayMode.SINGLE);
        // In SINGLE mode, seeking to the end reloads the same song.
        assertTrue(player.seekTo(4000));
        assertLoaded("/m/b");

        player.setPlayMode(PlayMode.LOOP);
        // In LOOP mode, a seek past the end of the last song, /m/b, wraps round to /m/a.
        player.seekTo(5000);
        assertLoaded("/m/a");

        // After a pause and resume, the end still loads the next song.
        player.pause();
        player.play();
        player.seekTo(4000);
        assertLoaded("/m/b");

        player.setPlayMode(PlayMode.LIST);
        // In LIST mode the end of the last song loads nothing: /m/b stays current and onComplete
        // gets null. A seek afterwards still works.
        player.seekTo(4000);
        assertEquals("/m/b", playing());
        assertTrue(heard.contains("complete null"));
        assertTrue(player.seekTo(1000));
        idle(0);
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void aSongThatFailsToLoadIsSkipped() {
        SongEntity broken = song("/m/broken", 60000);
        // Setting this path as the data source will now throw IOException, so loading the broken
        // song fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/m/broken"), new IOException("unreadable"));
        assertTrue(player.playAt(list(broken, song("/m/a", 60000)), 0));
        assertLoaded("/m/a");
        // A list whose only song fails to load makes playAt return false.
        assertFalse(player.playAt(list(broken), 0));
    }

    @Test
    public void eachPlayedSongIsStoredAsRecent() throws Exception {
        // Paths of this test alone: work that an earlier test left running can't store them.
        player.playAt(list(song("/m/recent1", 60000), song("/m/recent2", 60000)), 0);
        // Storing runs off the main thread, so the test polls until the row and the EventBus event
        // show up.
        TestSupport.await(() -> newestRecent().equals("/m/recent1") && !events.isEmpty());
        player.playNext();
        TestSupport.await(() -> newestRecent().equals("/m/recent2"));
        player.playNext();
        // Playing /m/recent1 again makes it the newest row, and the count below shows that no
        // third row was added.
        TestSupport.await(() -> newestRecent().equals("/m/recent1"));
        assertEquals(2, DatabaseHolder.getDatabase().query(SongEntity.class).stream()
                .filter(song -> song.getPath().startsWith("/m/recent")).count());
    }

    private static String newestRecent() {
        List<SongEntity> stored = DatabaseHolder.getDatabase().query(SongEntity.class);
        // The last row in query order counts as the newest; the empty string stands for an empty
        // table.
        return stored.isEmpty() ? "" : stored.get(stored.size() - 1).getPath();
    }

    @Test
    public void sleepTimerPausesWhenTimeIsUp() {
        player.playAt(list(song("/m/a", 3600000)), 0);
        idle(0);
        AppSettings.setSleepMinutes(context, 1);
        AppSettings.setSleepTimerEnabled(context, true);
        player.startSleepTimer();
        // Cancelling straight away must stop the one-minute timer, so playback goes on past 61 s.
        player.cancelSleepTimer();
        idle(61000);
        assertTrue(player.isPlaying());

        player.startSleepTimer();
        idle(59000);
        assertTrue(player.isPlaying());
        idle(2000);
        // The timer fires between 59 s and 61 s. It pauses playback, sets the stored minutes back
        // to 0, turns the setting off and posts EventSleepingTime.
        assertFalse(player.isPlaying());
        assertEquals(0, AppSettings.getSleepMinutes(context));
        assertFalse(AppSettings.isSleepTimerEnabled(context));
        assertTrue(events.stream().anyMatch(e -> e instanceof EventSleepingTime));
    }

    @Test
    public void crossfadeFadesOutTheSongEnd() {
        // Writes the crossfade flag straight into default shared preferences, under the key
        // AppSettings reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppSettings.KEY_CROSSFADE, true).commit();
        player.playAt(list(song("/m/a", 12000), song("/m/b", 12000)), 0);
        ShadowMediaPlayer media = shadowOf(player.getMediaPlayer());
        // At 6.5 s of a 12 s song the volume is still full. By 9 s it has dropped, and by 10 s it
        // is lower again but not silent.
        idle(6500);
        assertEquals(1.0f, media.getLeftVolume(), 0f);
        idle(2500);
        float early = media.getLeftVolume();
        idle(1000);
        float later = media.getLeftVolume();
        assertTrue(early + " then " + later, later < early && early < 1.0f && later > 0f);

        player.pause();
        // Pausing puts the volume back to full.
        assertEquals(1.0f, media.getLeftVolume(), 0f);
        player.play();
        idle(1200);
        // After resuming, 1.2 s is enough for the volume to rise above the faded 10 s level.
        assertTrue(media.getLeftVolume() > later);
        idle(4800);
        // Past the end of /m/a, /m/b starts at full volume, and near its own end it fades out
        // until it is close to silent.
        assertEquals("/m/b", playing());
        assertEquals(1.0f, media.getLeftVolume(), 0f);
        idle(5000);
        assertTrue(media.getLeftVolume() < 1.0f);
        idle(9000);
        assertEquals(0f, media.getLeftVolume(), 0.03f);
    }

    @Test
    public void audioFocusPausesDucksAndRestores() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the focus request the player has already made, so the test can
        // send focus changes to it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        player.playAt(list(song("/m/a", 600000)), 0);
        idle(0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        player.play();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        Object lost = shadowOf(audio).getLastAudioFocusRequest();
        player.play();
        // After a full loss, play() makes a new focus request instead of relying on the one that
        // was lost.
        assertNotSame(lost, shadowOf(audio).getLastAudioFocusRequest());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        idle(100);
        int during = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Ducking from 12 lowers the stream volume in steps: after 100 ms it is between 5 and 12,
        // and after 1.1 s it is 5.
        assertTrue(during < 12 && during > 5);
        idle(1000);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1000);
        // Regaining focus brings the volume back to the 12 it had before ducking, again over time.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void releaseFreesEverything() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        MediaPlayer media = player.getMediaPlayer();
        Equalizer equalizer = player.getEqualizer();
        player.release();
        // Release ends the MediaPlayer, abandons focus with the same listener, removes the bass
        // boost and equalizer effects, and clears the singleton, so getInstance builds a new
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertFalse(ShadowAudioEffect.getAudioEffects().contains(equalizer.getBassBoost()));
        assertFalse(ShadowAudioEffect.getAudioEffects().contains(equalizer.getEqualizer()));
        assertNotSame(player, FreeMusicPlayer.getInstance());
    }

    @Test
    public void equalizerLevelsFollowTheSliders() {
        Equalizer equalizer = player.getEqualizer();
        android.media.audiofx.Equalizer bands = TestSupport.describeEqualizer();
        EqualizerUtil.setBandLevel(equalizer, 60000, 16);
        EqualizerUtil.setBandLevel(equalizer, 230000, 0);
        EqualizerUtil.setBandLevel(equalizer, 910000, 32);
        EqualizerUtil.setBandLevel(equalizer, 3600000, 24);
        // Slider values map to millibels as (value - 16) * 1500 / 16, so 16 → 0, 0 → -1500, 32 →
        // 1500 and 24 → 8 * 1500 / 16 = 750.
        assertEquals(0, bands.getBandLevel((short) 0));
        assertEquals(-1500, bands.getBandLevel((short) 1));
        assertEquals(1500, bands.getBandLevel((short) 2));
        assertEquals(750, bands.getBandLevel((short) 3));
        assertTrue(equalizer.getVirtualizer().getEnabled());
        // disable turns off all four effects: the band equalizer, the bass boost, the virtualizer
        // and the reverb.
        EqualizerUtil.disable(equalizer);
        assertFalse(bands.getEnabled());
        assertFalse(equalizer.getBassBoost().getEnabled());
        assertFalse(equalizer.getVirtualizer().getEnabled());
        assertFalse(equalizer.getPresetReverb().getEnabled());
    }

    @Test
    public void playListModesPickTheNextSong() {
        PlayListEntity list = list(song("/m/a", 1), song("/m/b", 1));
        list.setPlayingIndex(1);
        // At the last of two songs, hasNext(true) is false in the default mode, while
        // hasNext(false) is true and next() wraps round to /m/a.
        assertFalse(list.hasNext(true));
        assertTrue(list.hasNext(false));
        assertEquals("/m/a", list.next().getPath());
        assertTrue(list.hasLast());
        assertEquals("/m/b", list.last().getPath());
        list.setPlayMode(PlayMode.LOOP);
        // LOOP mode allows a next song even from the last index.
        assertTrue(list.hasNext(true));
        list.setPlayingIndex(2);
        // Index 2 is out of range, so prepare fails and there is no current song.
        assertFalse(list.prepare());
        assertNull(list.getCurrentSong());
        assertFalse(list().hasNext(false));
        assertFalse(list().hasLast());
    }
}
