/*
 * Supplies Kotlin fragments for a per-table screen. One is the imports for Room and the generated
 * Database class; the other is a statement that deletes the current item through the table's Dao
 * using baseContext. useLegacyRoom selects android.arch.persistence.room over androidx.room for
 * the Room import. Both fragments read the database name from the table, so the table must carry
 * its database.
 */
package com.taltarex.generatorapp.server.obf.gen.writers.mappers;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class TypeMapper extends DaoTemplate {
    private boolean useLegacyRoom;

    public TypeMapper(String packageName, boolean useLegacyRoom) {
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
        // The Database class sits under packageName plus .db; database class App gives
        // <package>.db.AppDatabase, with no semicolon since this is Kotlin.
        sb.append("import ").append(packageName)
                .append(".db.").append(JavaEntityGenerator2.toClassName(t.getDatabase().getName())).append("Database\n");
    }

    @Override
    public final void writeList(Table t, StringBuilder sb) {
        // For table class Note in database App it emits
        // AppDatabase.getDatabase(baseContext).<camel name>Dao().deleteNotes(mItem!!); the !!
        // throws when mItem is null.
        sb.append("                        ")
                .append(JavaEntityGenerator2.toClassName(t.getDatabase().getName()))
                .append("Database.getDatabase(baseContext).")
                .append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Dao().delete")
                .append(JavaEntityGenerator2.toClassName(t.getName())).append("s(mItem!!)\n");
    }

}
