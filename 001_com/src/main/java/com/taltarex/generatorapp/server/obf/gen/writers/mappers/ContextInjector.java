/*
 * Supplies two Java fragments for a per-table screen whose code runs with a base context. One is
 * the Room and generated Database imports; the other is a statement deleting the current item
 * through the table's Dao. useLegacyRoom switches the Room import from androidx.room to
 * android.arch.persistence.room. Both fragments take the database name from the table's database.
 */
package com.taltarex.generatorapp.server.obf.gen.writers.mappers;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class ContextInjector extends DaoTemplate {
    private boolean useLegacyRoom;

    public ContextInjector(String packageName, boolean useLegacyRoom) {
        super(packageName);
        this.useLegacyRoom = useLegacyRoom;
    }

    @Override
    public final void writeEntity(Table t, StringBuilder sb) {
        if (useLegacyRoom) {
            sb.append("import android.arch.persistence.room.Room;\n");
        }
        else {
            sb.append("import androidx.room.Room;\n");
        }

        sb.append("\n");
        // Expects the Database class under packageName plus .db; database class App gives
        // <package>.db.AppDatabase;.
        sb.append("import ").append(packageName)
                .append(".db.").append(JavaEntityGenerator2.toClassName(t.getDatabase().getName())).append("Database;\n");
    }

    @Override
    public final void writeList(Table t, StringBuilder sb) {
        // For table class Note in database App it emits
        // AppDatabase.getDatabase(getBaseContext()).<camel name>Dao().deleteNotes(mItem);,
        // indented twenty spaces to sit inside the caller's block.
        sb.append("                    ")
                .append(JavaEntityGenerator2.toClassName(t.getDatabase().getName()))
                .append("Database.getDatabase(getBaseContext()).")
                .append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Dao().delete")
                .append(JavaEntityGenerator2.toClassName(t.getName())).append("s(mItem);\n");
    }

}
