package org.dormerex.freemusic.freemusic.data.local;

import com.litesuits.orm.LiteOrm;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.dormerex.freemusic.freemusic.data.database.DatabaseHolder;
import org.dormerex.freemusic.freemusic.data.model.PlayListEntity;
import org.dormerex.freemusic.freemusic.data.model.SongEntity;

import rx.Observable;

/**
 * The recently played songs, kept in the database.
 */
public class RecentManager {

    private static final RecentManager instance = new RecentManager();

    private RecentManager() {}

    public static RecentManager getInstance() {
        return instance;
    }

    /**
     * Stores the song as the newest recent one and emits the recent songs, newest first.
     */
    public Observable<PlayListEntity> addRecentSong(final SongEntity song) {
        return Observable.fromCallable(new Callable<PlayListEntity>() {
            @Override
            public PlayListEntity call() {
                LiteOrm database = DatabaseHolder.getDatabase();
                // A new row replaces the song's old one, and the new row's id is the highest.
                song.setId(0);
                database.save(song);
                List<SongEntity> songs = database.query(SongEntity.class);
                Collections.reverse(songs);
                PlayListEntity recent = new PlayListEntity();
                recent.setSongs(songs);
                return recent;
            }
        });
    }
}
