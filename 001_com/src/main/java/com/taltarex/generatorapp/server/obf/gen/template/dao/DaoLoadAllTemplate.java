/*
 * Writes Java statements that return every row of a table by calling loadAll on its DAO. Its
 * writeEntity adds no import, unlike the one in DaoTemplate.
 */
package com.taltarex.generatorapp.server.obf.gen.template.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public class DaoLoadAllTemplate extends DaoTemplate {

    public DaoLoadAllTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public void writeEntity(Table tb, StringBuilder sb) {
    }

    @Override
    public void writeList(Table tb, StringBuilder sb) {
        // The emitted code expects a variable named application in scope and returns the loaded
        // list from the enclosing generated method.
        sb.append("                DaoSession session = DaoSession.getSession(application);\n");
        sb.append("                return session." +
                "get" +
                JavaEntityGenerator2.toClassName(tb.getName()) + "Dao" +
                "().loadAll();\n");
    }


}
