/*
 * Supplies two Kotlin fragments for a per-table screen. One is the import lines for Room and the
 * app's generated Database class; the other is a call that deletes the current item through the
 * table's Dao. useLegacyRoom picks the android.arch.persistence.room package over androidx.room.
 * Both fragments read the database name from the table, so the table must carry its database.
 */
package com.taltarex.generatorapp.server.obf.gen.writers.mappers;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class ColumnMapper extends DaoTemplate {
    private boolean useLegacyRoom;

    public ColumnMapper(String packageName, boolean useLegacyRoom) {
        super(packageName);
        this.useLegacyRoom = useLegacyRoom;
    }

    @Override
    public final void writeEntity(Table t, StringBuilder sb) {
        if (useLegacyRoom) {
            sb.append("import android.arch.persistence.room.Room\n");
        }
        else {
            sb.append("import androidx.room.Room\n");
        }

        sb.append("\n");
        // The Database class is expected under packageName plus .db; with database class name App
        // this imports <package>.db.AppDatabase.
        sb.append("import ").append(packageName)
                .append(".db.").append(JavaEntityGenerator2.toClassName(t.getDatabase().getName())).append("Database\n");
    }

    @Override
    public final void writeList(Table t, StringBuilder sb) {
        // The fixed indentation nests the statement in the caller's block. For table class Note in
        // database App it emits AppDatabase.getDatabase(baseContext).<camel
        // name>Dao().deleteNotes(mItem!!); Kotlin's !! throws if mItem is null.
        sb.append("                        ")
                .append(JavaEntityGenerator2.toClassName(t.getDatabase().getName()))
                .append("Database.getDatabase(baseContext).")
                .append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Dao().delete")
                .append(JavaEntityGenerator2.toClassName(t.getName())).append("s(mItem!!)\n");
    }

}
