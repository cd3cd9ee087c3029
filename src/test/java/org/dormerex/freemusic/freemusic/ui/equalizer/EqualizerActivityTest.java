/*
 * Launches the equalizer activity with Robolectric and works its widgets, such as sliders, knobs,
 * spinners, the master switch, the Edit popup menu and name dialogs. It then checks the player's
 * audio effects, the system music volume and the stored presets and song settings. Helpers open
 * the activity and wait for its presets to load, send touch drags, find the popup's list among the
 * window views, and answer the latest dialog. The effect objects come from the player singleton
 * that the activity drives, so changes made through the UI show up in bands and effects.
 */
package org.dormerex.freemusic.freemusic.ui.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

import org.dormerex.freemusic.freemusic.TestSupport;
import org.dormerex.freemusic.freemusic.audio.Equalizer;
import org.dormerex.freemusic.freemusic.data.database.DatabaseHolder;
import org.dormerex.freemusic.freemusic.data.model.EqualizerEntity;
import org.dormerex.freemusic.freemusic.data.model.PresetEntity;
import org.dormerex.freemusic.freemusic.data.repository.RecentRepository;
import org.dormerex.freemusic.freemusic.player.FreeMusicPlayer;
import org.dormerex.freemusic.freemusic.ui.widget.VerticalSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Seen through TestSupport.describeEqualizer; the tests read band levels in millibels and the
     * enabled state from it.
     */
    private android.media.audiofx.Equalizer bands;
    private Equalizer effects;
    /**
     * The popup list opened most recently by editMenu; choose clicks its items.
     */
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        bands = TestSupport.describeEqualizer();
        effects = FreeMusicPlayer.getInstance().getEqualizer();
        // ButterKnife's click debouncer is static: a click that ended a test leaves it closed.
        Field debouncer = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debouncer.setAccessible(true);
        // Reopens the debouncer before each test, so the first click of every test is handled.
        debouncer.set(null, true);
    }

    /** Opens the launcher activity as the app does, for the song or with no song_id. */
    static EqualizerActivity open(Integer songId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EqualizerActivity.class);
        if (songId != null) {
            // Without the extra the intent carries no song id, which is the case the Save button
            // test checks.
            intent.putExtra("song_id", songId);
        }
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
        // Presets load asynchronously, so this waits for the spinner to be filled before settle
        // lets the rest of the pending work finish.
        TestSupport.await(() -> activity.mSpinnerEqualizer.getCount() > 0);
        TestSupport.settle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Down, one move and up, all with the same timestamp, amount to one jump from the start
        // point to the end point. Idling afterwards runs whatever the release posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static ListView findList(View view) {
        // Searches depth first and returns the first ListView it meets, or null if the tree holds
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Opens the Edit menu and returns the titles it offers. */
    private List<String> editMenu(EqualizerActivity activity) {
        idle();
        activity.mTvEdit.performClick();
        idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup that was just opened is the newest window, so its list is searched for in the
        // last window view.
        menu = findList(windows.get(windows.size() - 1));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            // Popup list items are MenuItemImpl, and their titles are the menu's labels.
            titles.add(((MenuItemImpl) menu.getItemAtPosition(i)).getTitle().toString());
        }
        return titles;
    }

    private void choose(EqualizerActivity activity, String title) {
        int position = editMenu(activity).indexOf(title);
        menu.performItemClick(null, position, position);
        idle();
    }

    /** Answers the name dialog that is showing, and returns the name it offered. */
    private static String answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(android.R.id.edit);
        // The text is read before it is replaced, so the caller gets what the dialog offered, such
        // as the current name when renaming.
        String offered = input.getText().toString();
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return offered;
    }

    private static List<String> names(EqualizerActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.mSpinnerEqualizer.getCount(); i++) {
            names.add(activity.mSpinnerEqualizer.getItemAtPosition(i).toString());
        }
        return names;
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (PresetEntity preset : DatabaseHolder.getDatabase().query(PresetEntity.class)) {
            names.add(preset.getName());
        }
        return names;
    }

    private VerticalSeekBar[] bandSliders(EqualizerActivity a) {
        // The five band sliders in band order 0 to 4, which is the order getBandLevel is checked
        // in.
        return new VerticalSeekBar[]{a.mVsbHz60, a.mVsbHz230, a.mVsbHz910, a.mVsbHz36, a.mVsbHz14};
    }

    @Test
    public void opensWithVolumePresetsAndTheSongsSettings() throws Exception {
        // A music volume of 4 is set before opening, to check that the activity shows it without
        // changing it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        EqualizerEntity saved = new EqualizerEntity();
        saved.setSongId(7);
        saved.setEq60Hz(20);
        saved.setBassBoost(500);
        saved.setReverb(2);
        saved.setTurnOn(true);
        DatabaseHolder.getDatabase().save(saved);
        // The effects are switched off first, so finding them on afterwards shows that the saved
        // turnOn flag was applied.
        effects.setEnabled(false);

        EqualizerActivity activity = open(7);
        assertEquals("Equalizer", activity.mToolbar.getTitle().toString());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), activity.mVsbVol.getMax());
        // Volume changes reach the slider through a change notification on the system settings
        // URI, which the test raises by hand.
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(4, activity.mVsbVol.getProgress());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(9, activity.mVsbVol.getProgress());

        assertEquals("Flat", activity.mSpinnerEqualizer.getItemAtPosition(0).toString());
        assertEquals(7, activity.mSpinnerReverberation.getCount());
        assertEquals("Large Hall", activity.mSpinnerReverberation.getItemAtPosition(1));

        assertEquals(20, activity.mVsbHz60.getProgress());
        assertEquals(500, activity.mKvMb.getProgress(), 1);
        assertEquals(2, activity.mSpinnerReverberation.getSelectedItemPosition());
        // The saved value 20 gives (20 - 16) * 1500 / 16 = 375 mB on band 0, and reverb spinner
        // position 2 selects preset 3.
        assertEquals(375, bands.getBandLevel((short) 0));
        assertEquals(500, effects.getBassBoost().getRoundedStrength(), 1);
        assertEquals(3, effects.getPresetReverb().getPreset());
        assertTrue(bands.getEnabled());
    }

    @Test
    public void controlsChangeThePlayersEffects() throws Exception {
        EqualizerActivity activity = open(7);
        VerticalSeekBar[] sliders = bandSliders(activity);
        for (int band = 0; band < sliders.length; band++) {
            sliders[band].setProgressAndThumb(band * 7 + 3);
            // The values are 3, 10, 17, 24 and 31. Integer division truncates, so band 0 gets (3 -
            // 16) * 1500 / 16 = -19500 / 16 = -1218.
            assertEquals((band * 7 + 3 - 16) * 1500 / 16, bands.getBandLevel((short) band));
        }
        // Drags the bass knob from (75, 140) to (10, 75); the knob's progress and the bass boost
        // strength must match afterwards.
        drag(activity.mKvMb, 75, 140, 10, 75);
        assertTrue(activity.mKvMb.getProgress() > 300);
        assertEquals(activity.mKvMb.getProgress(), effects.getBassBoost().getRoundedStrength());
        drag(activity.mKvVz, 75, 140, 10, 75);
        assertEquals(activity.mKvVz.getProgress(), effects.getVirtualizer().getRoundedStrength());
        activity.mSpinnerReverberation.setSelection(4);
        idle();
        // Reverb spinner position 4 selects preset 2.
        assertEquals(2, effects.getPresetReverb().getPreset());
    }

    @Test
    public void volumeDragSetsTheSystemVolume() throws Exception {
        EqualizerActivity activity = open(7);
        VerticalSeekBar volume = activity.mVsbVol;
        // A drag from the bottom to the top sets the maximum music volume, and the reverse drag
        // sets 0.
        drag(volume, 5, volume.getHeight() - 1, 5, 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(volume, 5, 0, 5, volume.getHeight());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void masterSwitchTurnsControlsAndEffectsOffAndOn() throws Exception {
        EqualizerActivity activity = open(7);
        activity.mSpinnerReverberation.setSelection(1);
        idle();
        activity.mScStatus.performClick();
        // Switching off disables every control and every effect and shows "Off".
        assertFalse(activity.mVsbHz60.isEnabled() || activity.mKvVz.isEnabled() || activity.mTvEdit.isEnabled()
                || activity.mSpinnerReverberation.isEnabled() || activity.mSpinnerEqualizer.isEnabled());
        assertEquals("Off", activity.mTvStatus.getText().toString());
        assertFalse(bands.getEnabled() || effects.getBassBoost().getEnabled() || effects.getPresetReverb().getEnabled());

        // The reverb and bass knob are changed while switched off. Switching back on applies the
        // controls' values: spinner position 1 gives reverb 5 and the knob's 400 goes to bass
        // boost, replacing the preset 0 set on the effect.
        effects.getPresetReverb().setPreset((short) 0);
        activity.mKvMb.setProgress(400);
        activity.mScStatus.performClick();
        assertTrue(activity.mVsbHz14.isEnabled() && activity.mKvMb.isEnabled() && activity.mTvEdit.isEnabled());
        assertEquals("On", activity.mTvStatus.getText().toString());
        assertTrue(bands.getEnabled() && effects.getVirtualizer().getEnabled());
        assertEquals(5, effects.getPresetReverb().getPreset());
        assertEquals(activity.mKvMb.getProgress(), effects.getBassBoost().getRoundedStrength());
    }

    @Test
    public void choosingAPresetFillsTheControls() throws Exception {
        EqualizerActivity activity = open(7);
        activity.mSpinnerReverberation.setSelection(3);
        // These settings are made before the preset is chosen, to show that choosing it overwrites
        // all of them.
        effects.getBassBoost().setStrength((short) 333);
        effects.getVirtualizer().setStrength((short) 499);
        activity.mSpinnerEqualizer.setSelection(names(activity).indexOf("Bass"));
        idle();
        // The "Bass" preset's slider values; band 0 at 26 gives (26 - 16) * 1500 / 16 = 937. The
        // preset also sets bass boost to 600, the virtualizer to 0 and reverb to position 0.
        int[] expected = {26, 22, 16, 14, 14};
        VerticalSeekBar[] sliders = bandSliders(activity);
        for (int band = 0; band < sliders.length; band++) {
            assertEquals(expected[band], sliders[band].getProgress());
        }
        assertEquals(600, activity.mKvMb.getProgress(), 1);
        assertEquals(0, activity.mKvVz.getProgress());
        assertEquals(0, activity.mSpinnerReverberation.getSelectedItemPosition());
        assertEquals(937, bands.getBandLevel((short) 0));
        assertEquals(600, effects.getBassBoost().getRoundedStrength());
        assertEquals(0, effects.getVirtualizer().getRoundedStrength());
    }

    @Test
    public void editSaveStoresANamedPreset() throws Exception {
        EqualizerActivity activity = open(7);
        activity.mVsbHz910.setProgressAndThumb(30);
        // With the system preset "Flat" selected, the Edit menu offers only "Save preset".
        assertEquals(1, editMenu(activity).size());
        choose(activity, "Save preset");
        // A new preset is offered an empty name. Once saved, it is the fifth row after the four
        // seeded presets and holds the 910 Hz slider value of 30.
        assertEquals("", answer("Mine"));
        TestSupport.await(() -> names(activity).contains("Mine"));
        assertEquals(5, storedNames().size());
        assertEquals(30, DatabaseHolder.getDatabase().query(PresetEntity.class).get(4).getEq910Hz());

        choose(activity, "Save preset");
        // A name made only of spaces saves nothing: both the spinner and the table stay at five.
        answer("  ");
        TestSupport.settle();
        assertEquals(5, names(activity).size());
        assertEquals(5, storedNames().size());
        // A freshly opened activity still lists "Mine", so the preset was stored and not only
        // added to the spinner.
        assertTrue(names(open(7)).contains("Mine"));
    }

    @Test
    public void renameAndDeleteAreForUserPresets() throws Exception {
        // Seeds the system presets first, so the inserted "Mine" comes after them at spinner
        // position 4.
        RecentRepository.getInstance().getPresets().toBlocking().first();
        PresetEntity mine = new PresetEntity();
        mine.setName("Mine");
        DatabaseHolder.getDatabase().insert(mine);
        EqualizerActivity activity = open(7);
        activity.mSpinnerEqualizer.setSelection(4);
        idle();

        // A user preset gets three menu entries: save, rename and delete.
        assertEquals(3, editMenu(activity).size());
        choose(activity, "Rename preset");
        assertEquals("Mine", answer("Ours"));
        TestSupport.await(() -> storedNames().contains("Ours"));
        assertEquals("Ours", names(activity).get(4));
        assertFalse(storedNames().contains("Mine"));
        choose(activity, "Rename preset");
        // Renaming to "Bass", a name already taken, is refused and the preset keeps "Ours".
        answer("Bass");
        TestSupport.settle();
        assertEquals("Ours", names(activity).get(4));
        // One callback, as a user's choice gives.
        activity.mSpinnerEqualizer.setSelection(1, false);
        idle();
        // Choosing "Bass" sets the 60 Hz slider to 26, which shows a single selection callback
        // applies the preset.
        assertEquals(26, activity.mVsbHz60.getProgress());
        activity.mSpinnerEqualizer.setSelection(4);
        idle();

        choose(activity, "Delete preset");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !names(activity).contains("Ours"));
        assertEquals(4, storedNames().size());
        assertFalse(storedNames().contains("Ours"));
    }

    @Test
    public void saveButtonStoresTheSongsSettings() throws Exception {
        EqualizerActivity activity = open(7);
        activity.mVsbHz36.setProgressAndThumb(3);
        activity.mKvVz.setProgress(700);
        activity.mTvSave.performClick();
        // Saving is asynchronous, so the test waits for the confirmation toast before reading it.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Equalizer saved for this song", ShadowToast.getTextOfLatestToast());

        EqualizerActivity again = open(7);
        // A new activity for song 7 loads the saved slider and virtualizer values.
        assertEquals(3, again.mVsbHz36.getProgress());
        assertEquals(700, again.mKvVz.getProgress(), 1);

        open(null).mTvSave.performClick();
        TestSupport.settle();
        // Saving without a song id stores nothing, so the table still holds only song 7's row.
        assertEquals(1, DatabaseHolder.getDatabase().query(EqualizerEntity.class).size());
    }
}
