/*
 * Java ObjectBox load-all template. It imports BoxStoreUtil, MyObjectBox and Box, then emits
 * statements that fetch the entity's box through application and return all its objects.
 */
package com.taltarex.generatorapp.server.obf.gen.template.objectbox;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoTemplate;
import com.taltarex.generatorapp.shared.model.Table;

public final class ObjectBoxLoadAllTemplate extends DaoTemplate {
    public ObjectBoxLoadAllTemplate(String packageName) {
        super(packageName);
    }

    @Override
    public final void writeEntity(Table tb, StringBuilder sb) {
        sb.append("import " + packageName + ".model.BoxStoreUtil;\n");
        sb.append("import " + packageName + ".model.MyObjectBox;\n");
        sb.append("import io.objectbox.Box;\n");
    }

    @Override
    public final void writeList(Table tb, StringBuilder sb) {
        // The entity class name appears twice, as the Box type argument and as the class literal
        // passed to boxFor.
        sb.append("                final Box<" + JavaEntityGenerator2.toClassName(tb.getName()) + "> box = BoxStoreUtil.getInstance(application).boxFor(" + JavaEntityGenerator2.toClassName(tb.getName()) + ".class);\n");
        sb.append("                return box.getAll();\n");
    }
}
