/*
 * Supplies Kotlin fragments for a per-table screen that inserts the current item. One is the
 * imports for the generated Database and the table's Dao, both under packageName plus .db; the
 * other is a statement calling insert on that Dao. No Room import is written, so this writer takes
 * no legacy flag.
 */
package com.taltarex.generatorapp.server.obf.gen.writers.mappers;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class ValueMapper extends DaoTemplate {

    public ValueMapper(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table t, StringBuilder sb) {
        sb.append("import ").append(packageName)
                .append(".db.").append(JavaEntityGenerator2.toClassName(t.getDatabase().getName())).append("Database\n");
        sb.append("import ").append(packageName)
                .append(".db.").append(JavaEntityGenerator2.toClassName(t.getName())).append("Dao\n");
    }

    @Override
    public final void writeList(Table t, StringBuilder sb) {
        // For table class Note in database App it emits AppDatabase.getDatabase(activity!!).<camel
        // name>Dao().insertNotes(mItem!!); each !! throws in Kotlin when its value is null.
        sb.append("                ")
                .append(JavaEntityGenerator2.toClassName(t.getDatabase().getName()))
                .append("Database.getDatabase(activity!!).")
                .append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Dao().insert")
                .append(JavaEntityGenerator2.toClassName(t.getName())).append("s(mItem!!)\n");
    }

}
