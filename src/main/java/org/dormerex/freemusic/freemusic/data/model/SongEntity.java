/*
 * Maps one song to the song table through LiteOrm annotations: an auto-increment id, a path that
 * must be unique, and a duration in milliseconds.
 */
package org.dormerex.freemusic.freemusic.data.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A song to play. Stored as a recent song: one row per path.
 */
@Table("song")
public class SongEntity {

    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_DURATION = "duration";

    /**
     * With AUTO_INCREMENT, an id of 0 lets the database assign one on save. RecentManager resets
     * it to 0 so that each save gets the highest id.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    /**
     * Because the path is unique, a second row with the same path conflicts with the stored one.
     */
    @Column(COLUMN_PATH)
    @Unique
    private String path;

    /**
     * Length in milliseconds.
     */
    @Column(COLUMN_DURATION)
    private int duration;

    public SongEntity() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
