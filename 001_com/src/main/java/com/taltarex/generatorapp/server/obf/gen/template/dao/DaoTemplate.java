/*
 * Base SectionWriter for generated Java DAO code. writeEntity adds the DaoSession import and
 * writeList adds statements that save or update the current item; subclasses override both to emit
 * other operations or Kotlin.
 */
package com.taltarex.generatorapp.server.obf.gen.template.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.SectionWriter;
import com.taltarex.generatorapp.shared.model.Table;

public class DaoTemplate implements SectionWriter {
    /**
     * Base package of the generated app, used as the prefix of emitted import lines.
     */
    protected String packageName;

    public DaoTemplate(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void writeEntity(Table tb, StringBuilder sb) {
        sb.append("import " + packageName + ".model.DaoSession;\n");
    }

    @Override
    public void writeList(Table tb, StringBuilder sb) {
        // The fragment relies on getContext() and mItem in the generated class; the getter name is
        // built as get plus the class name plus Dao.
        sb.append("                DaoSession session = DaoSession.getSession(getContext());\n");
        sb.append("                session." +
                "get" +
                JavaEntityGenerator2.toClassName(tb.getName()) + "Dao" +
                "().saveOrUpdate(mItem);\n");
    }
}
