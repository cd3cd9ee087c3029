/*
 * Holds one named preset as a row of the LiteOrm table "preset", with the same band, virtualizer,
 * bass boost, reverb and system columns as the equalizer table but no song id or on/off flag. The
 * key is stored in a column named "_id", and the name is unique. Unlike EqualizerEntity, no field
 * has an initializer or schema default, so unset values are 0 or false. The entity can also travel
 * inside a Parcel, where the Parcel constructor must read fields in the order writeToParcel writes
 * them, and toString returns the name.
 */
package org.dormerex.freemusic.freemusic.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

@Table("preset")
public class PresetEntity implements Parcelable {

    /**
     * The strings match EqualizerEntity's constants, so a value maps to the same column name in
     * both tables.
     */
    public static final String COLUMN_60_HZ = "eq_60_hz";
    public static final String COLUMN_230_HZ = "eq_230_hz";
    public static final String COLUMN_910_HZ = "eq_910_hz";
    public static final String COLUMN_3600_HZ = "eq_3600_hz";
    public static final String COLUMN_1400_HZ = "eq_1400_hz";
    public static final String COLUMN_BASS_BOOST = "eq_bass_boost";
    public static final String COLUMN_REVERBERATION = "eq_reverberation";
    public static final String COLUMN_SYSTEM = "system";
    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_VIRTUALIZER = "eq_virtualizer";

    /**
     * Stored as "_id" rather than the field name, and filled by the database on insert.
     */
    @Column("_id")
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    /**
     * A second preset with the same name breaks the unique constraint; SQLite allows several null
     * names.
     */
    @Column(COLUMN_NAME)
    @Unique
    private String name;

    @Column(COLUMN_60_HZ)
    private int eq60Hz;

    @Column(COLUMN_230_HZ)
    private int eq230Hz;

    @Column(COLUMN_910_HZ)
    private int eq910Hz;

    @Column(COLUMN_3600_HZ)
    private int eq36Hz;

    @Column(COLUMN_1400_HZ)
    private int eq14Hz;

    @Column(COLUMN_VIRTUALIZER)
    private int virtualizer;

    @Column(COLUMN_BASS_BOOST)
    private int bassBoost;

    @Column(COLUMN_REVERBERATION)
    private int reverb;

    /**
     * Starts false when not set, through Java's boolean default.
     */
    @Column(COLUMN_SYSTEM)
    private boolean isSystem;

    public PresetEntity() {
    }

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

    @Override
    public String toString() {
        // Widgets that render items through toString show the preset's name.
        return getName();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this reports no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; a field added later goes at
        // the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.eq60Hz);
        dest.writeInt(this.eq230Hz);
        dest.writeInt(this.eq910Hz);
        dest.writeInt(this.eq36Hz);
        dest.writeInt(this.eq14Hz);
        dest.writeInt(this.virtualizer);
        dest.writeInt(this.bassBoost);
        dest.writeInt(this.reverb);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.isSystem ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads values in the order writeToParcel wrote them, starting with id and name.
     */
    protected PresetEntity(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.eq60Hz = in.readInt();
        this.eq230Hz = in.readInt();
        this.eq910Hz = in.readInt();
        this.eq36Hz = in.readInt();
        this.eq14Hz = in.readInt();
        this.virtualizer = in.readInt();
        this.bassBoost = in.readInt();
        this.reverb = in.readInt();
        this.isSystem = in.readByte() != 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild presets and arrays of them from a Parcel.
     */
    public static final Creator<PresetEntity> CREATOR = new Creator<PresetEntity>() {
        @Override
        public PresetEntity createFromParcel(Parcel source) {
            return new PresetEntity(source);
        }

        @Override
        public PresetEntity[] newArray(int size) {
            return new PresetEntity[size];
        }
    };
}
