/*
 * Holds one saved equalizer setting as a row of the LiteOrm table "equalizer": five band levels,
 * virtualizer, bass boost and reverb values, a system flag, an on/off flag, a name and a song id.
 * LiteOrm maps each annotated field to the column named by the matching constant, and both name
 * and song id carry unique constraints. The same object can also travel inside a Parcel, where the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package org.dormerex.freemusic.freemusic.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

@Table("equalizer")
public class EqualizerEntity implements Parcelable {

    public static final String COLUMN_60_HZ = "eq_60_hz";
    public static final String COLUMN_230_HZ = "eq_230_hz";
    public static final String COLUMN_910_HZ = "eq_910_hz";
    public static final String COLUMN_3600_HZ = "eq_3600_hz";
    public static final String COLUMN_1400_HZ = "eq_1400_hz";
    public static final String COLUMN_BASS_BOOST = "eq_bass_boost";
    public static final String COLUMN_REVERBERATION = "eq_reverberation";
    public static final String COLUMN_SYSTEM = "system";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TURN_STATUS = "eq_turn_status";
    public static final String COLUMN_VIRTUALIZER = "eq_virtualizer";
    public static final String COLUMN_SONG_ID = "song_id";

    /**
     * Left for the database to assign on insert, so a freshly constructed entity holds 0 until it
     * is saved.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    /**
     * A second row with the same name breaks the unique constraint; SQLite lets several rows hold
     * a null name.
     */
    @Column(COLUMN_NAME)
    @Unique
    private String name;

    /**
     * Because an unset int is 0, two entities saved without a song id both carry 0 and break this
     * unique constraint.
     */
    @Column(COLUMN_SONG_ID)
    @Unique
    private int songId;

    @Column(COLUMN_60_HZ)
    @Default("16")
    private int eq60Hz = 16;

    @Column(COLUMN_230_HZ)
    @Default("16")
    private int eq230Hz = 16;

    @Column(COLUMN_910_HZ)
    @Default("16")
    private int eq910Hz = 16;

    @Column(COLUMN_3600_HZ)
    @Default("16")
    private int eq36Hz = 16;

    @Column(COLUMN_1400_HZ)
    @Default("16")
    private int eq14Hz = 16;

    /**
     * These zero defaults match Java's own int default, so no initializer is needed.
     */
    @Column(COLUMN_VIRTUALIZER)
    @Default("0")
    private int virtualizer;

    @Column(COLUMN_BASS_BOOST)
    @Default("0")
    private int bassBoost;

    @Column(COLUMN_REVERBERATION)
    @Default("0")
    private int reverb;

    @Column(COLUMN_SYSTEM)
    private boolean isSystem;

    @Column(COLUMN_TURN_STATUS)
    private boolean isTurnOn = false;


    /**
     * Keeps the initializer values: bands at 16, the other numbers at 0 and both flags false.
     */
    public EqualizerEntity() {
    }

    /**
     * Mirrors writeToParcel field for field; reading one value out of order shifts every later
     * field. Each flag comes back from a byte, where any nonzero value means true.
     */
    protected EqualizerEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        songId = in.readInt();
        eq60Hz = in.readInt();
        eq230Hz = in.readInt();
        eq910Hz = in.readInt();
        eq36Hz = in.readInt();
        eq14Hz = in.readInt();
        virtualizer = in.readInt();
        bassBoost = in.readInt();
        reverb = in.readInt();
        isSystem = in.readByte() != 0;
        isTurnOn = in.readByte() != 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild entities and arrays of them from a Parcel.
     */
    public static final Creator<EqualizerEntity> CREATOR = new Creator<EqualizerEntity>() {
        @Override
        public EqualizerEntity createFromParcel(Parcel in) {
            return new EqualizerEntity(in);
        }

        @Override
        public EqualizerEntity[] newArray(int size) {
            return new EqualizerEntity[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getEq60Hz() {
        return eq60Hz;
    }

    public void setEq60Hz(int eq60Hz) {
        this.eq60Hz = eq60Hz;
    }

    public int getEq230Hz() {
        return eq230Hz;
    }

    public void setEq230Hz(int eq230Hz) {
        this.eq230Hz = eq230Hz;
    }

    public int getEq910Hz() {
        return eq910Hz;
    }

    public void setEq910Hz(int eq910Hz) {
        this.eq910Hz = eq910Hz;
    }

    public int getEq36Hz() {
        return eq36Hz;
    }

    public void setEq36Hz(int eq36Hz) {
        this.eq36Hz = eq36Hz;
    }

    public int getEq14Hz() {
        return eq14Hz;
    }

    public void setEq14Hz(int eq14Hz) {
        this.eq14Hz = eq14Hz;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getReverb() {
        return reverb;
    }

    public void setReverb(int reverb) {
        this.reverb = reverb;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isTurnOn() {
        return isTurnOn;
    }

    public void setTurnOn(boolean turnOn) {
        isTurnOn = turnOn;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order in the Parcel constructor; a new field must be added
        // at the same position in both.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(songId);
        dest.writeInt(eq60Hz);
        dest.writeInt(eq230Hz);
        dest.writeInt(eq910Hz);
        dest.writeInt(eq36Hz);
        dest.writeInt(eq14Hz);
        dest.writeInt(virtualizer);
        dest.writeInt(bassBoost);
        dest.writeInt(reverb);
        // The flags are written as bytes 1 or 0 for the constructor to turn back into booleans.
        dest.writeByte((byte) (isSystem ? 1 : 0));
        dest.writeByte((byte) (isTurnOn ? 1 : 0));
    }
}
