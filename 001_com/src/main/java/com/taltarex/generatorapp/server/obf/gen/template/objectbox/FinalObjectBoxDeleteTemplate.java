/*
 * Writes Java fragments that delete a record through ObjectBox instead of a DAO session.
 * writeEntity imports BoxStoreUtil, MyObjectBox, the entity class and ObjectBox's Box and
 * BoxStore; writeList looks up the entity's box and removes tag from it.
 */
package com.taltarex.generatorapp.server.obf.gen.template.objectbox;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class FinalObjectBoxDeleteTemplate extends DaoTemplate {

    public FinalObjectBoxDeleteTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        // The leading blank line separates these imports from text the caller wrote before.
        sb.append("\n");
        sb.append("import " + packageName + ".model.BoxStoreUtil;\n");
        sb.append("import " + packageName + ".model.MyObjectBox;\n");
        sb.append("import " + packageName + ".model." + JavaEntityGenerator2.toClassName(tb.getName()) + ";\n");
        sb.append("import io.objectbox.Box;\n");
        sb.append("import io.objectbox.BoxStore;\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        // For a class name Note, this emits a Box<Note> obtained through the context of a view v.
        sb.append("                        final Box<" + JavaEntityGenerator2.toClassName(tb.getName()) + "> box = BoxStoreUtil.getInstance(v.getContext()).boxFor(" + JavaEntityGenerator2.toClassName(tb.getName()) + ".class);\n");
        sb.append("                        box.remove(tag);\n");
    }

}
