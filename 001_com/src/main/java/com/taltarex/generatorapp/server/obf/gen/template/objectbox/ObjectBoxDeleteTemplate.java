/*
 * Java ObjectBox delete template built on the DAO delete template. Both of its methods replace the
 * parent's, so no DaoSession code is emitted. It imports ObjectBox types and the entity class,
 * then removes tag from the entity's box.
 */
package com.taltarex.generatorapp.server.obf.gen.template.objectbox;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoDeleteTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class ObjectBoxDeleteTemplate extends DaoDeleteTemplate {
    public ObjectBoxDeleteTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        // Starts with a blank line so the added imports form their own group in the output.
        sb.append("\n");
        sb.append("import " + packageName + ".model.BoxStoreUtil;\n");
        sb.append("import " + packageName + ".model.MyObjectBox;\n");
        sb.append("import " + packageName + ".model." + JavaEntityGenerator2.toClassName(tb.getName()) + ";\n");
        sb.append("import io.objectbox.Box;\n");
        sb.append("import io.objectbox.BoxStore;\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        // The box is typed with the entity class, e.g. Box<Note> for a class name Note, and is
        // found through v.getContext().
        sb.append("                        final Box<" + JavaEntityGenerator2.toClassName(tb.getName()) + "> box = BoxStoreUtil.getInstance(v.getContext()).boxFor(" + JavaEntityGenerator2.toClassName(tb.getName()) + ".class);\n");
        sb.append("                        box.remove(tag);\n");
    }
}
