/*
 * Java ObjectBox save template. After a blank line it imports BoxStoreUtil, MyObjectBox and Box,
 * then emits statements that store mItem in the entity's box.
 */
package com.taltarex.generatorapp.server.obf.gen.template.objectbox;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class ObjectBoxSaveTemplate extends DaoTemplate {
    public ObjectBoxSaveTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("\n");
        sb.append("import " + packageName + ".model.BoxStoreUtil;\n");
        sb.append("import " + packageName + ".model.MyObjectBox;\n");
        sb.append("import io.objectbox.Box;\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        // getActivity() supplies the context, so the fragment belongs in code that has that
        // method; put returns the stored object's id as a long, kept in put.
        sb.append("                final Box<" + JavaEntityGenerator2.toClassName(tb.getName()) + "> box = BoxStoreUtil.getInstance(getActivity()).boxFor(" + JavaEntityGenerator2.toClassName(tb.getName()) + ".class);\n");
        sb.append("                final long put = box.put(mItem);\n");
    }
}
