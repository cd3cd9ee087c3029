/*
 * Checks how the recent repository seeds and stores data, using a fresh app before each test and
 * reading database rows directly to confirm what the repository's streams report. One test checks
 * that the system presets are written only once, however often they are read. The other checks
 * that equalizer settings are kept as one row per song.
 */
package org.dormerex.freemusic.freemusic.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.dormerex.freemusic.freemusic.TestSupport;
import org.dormerex.freemusic.freemusic.data.database.DatabaseHolder;
import org.dormerex.freemusic.freemusic.data.model.EqualizerEntity;
import org.dormerex.freemusic.freemusic.data.model.PresetEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentRepositoryTest {

    /**
     * Taken once per test instance from the singleton; the fresh app set up below is what each
     * test's reads and writes go to.
     */
    private final RecentRepository repository = RecentRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    @Test
    public void anEmptyPresetTableIsSeededOnce() {
        // toBlocking().first() waits for the first list the stream emits, so the seeding has
        // finished before the assertions run.
        List<PresetEntity> presets = repository.getPresets().toBlocking().first();
        assertTrue(presets.size() > 1);
        PresetEntity flat = presets.get(0);
        assertEquals("Flat", flat.getName());
        // The five band fields of "Flat" add up to 80, which is what 16 in every band gives.
        assertEquals(16 * 5, flat.getEq60Hz() + flat.getEq230Hz() + flat.getEq910Hz() + flat.getEq36Hz() + flat.getEq14Hz());
        for (PresetEntity preset : presets) {
            assertTrue(preset.isSystem() && preset.getId() > 0);
        }
        // A second read and a direct table query both return the same count, so reading again adds
        // no second copy of the seeded presets.
        assertEquals(presets.size(), repository.getPresets().toBlocking().first().size());
        assertEquals(presets.size(), DatabaseHolder.getDatabase().query(PresetEntity.class).size());
    }

    @Test
    public void aSongKeepsOneSetting() {
        for (int level : new int[]{20, 25}) {
            EqualizerEntity entity = new EqualizerEntity();
            entity.setSongId(7);
            entity.setEq60Hz(level);
            // Both saves use song 7, so the second, with level 25, must update the first row
            // rather than insert another.
            repository.saveEqualizer(entity).toBlocking().first();
        }
        assertEquals(1, DatabaseHolder.getDatabase().query(EqualizerEntity.class).size());
        EqualizerEntity saved = repository.getEqualizer(7).toBlocking().first();
        assertEquals(25, saved.getEq60Hz());
        // The 14 kHz band was never set, yet it reads back as 16, the same value the "Flat"
        // preset's sum gives for each band.
        assertEquals(16, saved.getEq14Hz());
        // A song with no stored setting emits null rather than an empty entity.
        assertNull(repository.getEqualizer(8).toBlocking().first());
    }
}
