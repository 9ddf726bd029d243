/*
 * Kotlin counterpart of the delete template. It imports DaoSession and the table's database class,
 * then emits statements that delete tag through a DAO property of the session.
 */
package com.taltarex.generatorapp.server.obf.gen.template.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public final class KotlinDaoDeleteTemplate extends DaoTemplate {

    public KotlinDaoDeleteTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("import " + packageName + ".model.DaoSession\n");
        // The database class name comes from the table's database, not the table; a toClassName
        // result of Shop gives ShopDatabase.
        sb.append("import " + packageName + ".db." + JavaEntityGenerator2.toClassName(tb.getDatabase().getName()) + "Database" + "\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        sb.append(" var session = DaoSession.getSession(baseContext)\n");
        // Kotlin reaches the DAO as a property named by toCamelCase, not through a get call.
        sb.append(" session." +
                JavaEntityGenerator2.toCamelCase(tb.getName()) + "Dao" +
                ".delete(tag)\n");
    }

}
