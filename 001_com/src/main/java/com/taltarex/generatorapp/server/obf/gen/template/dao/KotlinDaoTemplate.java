/*
 * Kotlin save template. It imports DaoSession and the table's Dao class from the model package,
 * then emits statements that save or update mItem through the session's DAO property.
 */
package com.taltarex.generatorapp.server.obf.gen.template.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public final class KotlinDaoTemplate extends DaoTemplate {
    public KotlinDaoTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("import " + packageName + ".model.DaoSession\n");
        sb.append("import " + packageName + ".model." + JavaEntityGenerator2.toClassName(tb.getName()) + "Dao\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        sb.append("                var session = DaoSession.getSession(context)\n");
        // The !! in mItem!! makes the generated code throw if mItem is null when saveOrUpdate is
        // called.
        sb.append("                session." +
                JavaEntityGenerator2.toCamelCase(tb.getName()) + "Dao" +
                ".saveOrUpdate(mItem!!)\n");
    }
}
