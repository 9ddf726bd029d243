/*
 * Final variant of the delete template whose output matches DaoDeleteTemplate. It emits the
 * DaoSession import, then Java statements that get the session from getBaseContext() and delete
 * tag through the table's DAO.
 */
package com.taltarex.generatorapp.server.obf.gen.template.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public final class FinalDaoDeleteTemplate extends DaoTemplate {

    public FinalDaoDeleteTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("import " + packageName + ".model.DaoSession;\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        sb.append("                        DaoSession session = DaoSession.getSession(getBaseContext());\n");
        // With a class name of Item, the second line becomes session.getItemDao().delete(tag);
        // indented to sit inside a nested block.
        sb.append("                        session." +
                "get" +
                JavaEntityGenerator2.toClassName(tb.getName()) + "Dao" +
                "().delete(tag);\n");
    }

}
