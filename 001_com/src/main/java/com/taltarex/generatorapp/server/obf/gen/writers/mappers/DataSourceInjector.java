/*
 * Supplies two Java fragments for a per-table screen whose code reaches its context through
 * getActivity(). One is the Room and generated Database imports; the other is a statement deleting
 * the current item through the table's Dao. useLegacyRoom chooses android.arch.persistence.room
 * instead of androidx.room for the Room import. The table must carry its database, whose name both
 * fragments use.
 */
package com.taltarex.generatorapp.server.obf.gen.writers.mappers;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class DataSourceInjector extends DaoTemplate {
    private boolean useLegacyRoom;

    public DataSourceInjector(String packageName, boolean useLegacyRoom) {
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
        // Looks for the Database class under packageName plus .db, so database class App imports
        // <package>.db.AppDatabase;.
        sb.append("import ").append(packageName)
                .append(".db.").append(JavaEntityGenerator2.toClassName(t.getDatabase().getName())).append("Database;\n");
    }

    @Override
    public final void writeList(Table t, StringBuilder sb) {
        // For table class Note in database App it emits
        // AppDatabase.getDatabase(getActivity()).<camel name>Dao().deleteNotes(mItem);, which is
        // Java syntax and therefore ends in a semicolon.
        sb.append("                    ")
                .append(JavaEntityGenerator2.toClassName(t.getDatabase().getName()))
                .append("Database.getDatabase(getActivity()).")
                .append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Dao().delete")
                .append(JavaEntityGenerator2.toClassName(t.getName())).append("s(mItem);\n");
    }

}
