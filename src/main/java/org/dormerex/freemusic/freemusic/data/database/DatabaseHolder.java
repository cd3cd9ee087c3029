/*
 * Lazily builds one process-wide LiteOrm cascade database on the application context and gives
 * every caller that same instance.
 */
package org.dormerex.freemusic.freemusic.data.database;

import com.litesuits.orm.LiteOrm;

import org.dormerex.freemusic.freemusic.FreeMusicApplication;

public class DatabaseHolder {

    private static volatile LiteOrm database;

    private DatabaseHolder() {}

    public static LiteOrm getDatabase() {
        if (database == null) {
            synchronized (DatabaseHolder.class) {
                // The second null check under the lock stops two threads that both saw null from
                // each building a database.
                if (database == null) {
                    database = LiteOrm.newCascadeInstance(FreeMusicApplication.getContext(), "music-player.db");
                    database.setDebugged(false);
                }
            }
        }
        return database;
    }

}
