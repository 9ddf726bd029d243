/*
 * Kotlin version of the load-all template. It writes statements that return the result of
 * loadAll() on the session's DAO, and keeps writeEntity empty so no imports are added.
 */
package com.taltarex.generatorapp.server.obf.gen.template.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public class KotlinDaoLoadAllTemplate extends DaoLoadAllTemplate {
    public KotlinDaoLoadAllTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public void writeList(Table tb, StringBuilder sb) {
        // Uses val and a camel-case DAO property in place of the Java getter call.
        sb.append("                val session = DaoSession.getSession(application)\n");
        sb.append("                return session." +
                JavaEntityGenerator2.toCamelCase(tb.getName()) + "Dao" +
                ".loadAll()\n");
    }

    @Override
    public void writeEntity(Table tb, StringBuilder sb) {
    }

}
