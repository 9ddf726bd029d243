/*
 * Writes Java source fragments that delete a table's record through its DAO. writeEntity adds an
 * import of the generated DaoSession, and writeList adds statements that call delete on that
 * table's DAO.
 */
package com.taltarex.generatorapp.server.obf.gen.template.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public class DaoDeleteTemplate extends DaoTemplate {

    public DaoDeleteTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public void writeEntity(Table tb, StringBuilder sb) {
        sb.append("import " + packageName + ".model.DaoSession;\n");
    }

    @Override
    public void writeList(Table tb, StringBuilder sb) {
        sb.append("                        DaoSession session = DaoSession.getSession(getBaseContext());\n");
        // If toClassName returns Note, this emits session.getNoteDao().delete(tag); so a variable
        // tag must be in scope wherever the caller places the fragment.
        sb.append("                        session." +
                "get" +
                JavaEntityGenerator2.toClassName(tb.getName()) + "Dao" +
                "().delete(tag);\n");
    }


}
