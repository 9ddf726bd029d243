/*
 * Renders the Kotlin open class implementing a table's DaoRepository interface, with method bodies
 * supplied by the DaoWriter held as the template's delegate. render writes the package and
 * imports, stores the prefix on the writer and lets it add its own imports. It then emits the
 * loadAll, insert, update and delete overrides around the writer's bodies and finishes with the
 * writer's loader methods. Unlike the Java variant, it also imports the models of one-to-many
 * references and a companion Data model.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinDaoImplGenerator extends ConfiguredTemplate {

    private final String packageSuffix;
    private final boolean useLegacyLifecycle;
    /**
     * Supplies the class name once the .kt extension is stripped, so OrderDaoImpl.kt yields open
     * class OrderDaoImpl; render takes the name from this field, not from the File.
     */
    private String fileName;

    public
    KotlinDaoImplGenerator(final File file, final Table table, final String suffix, final boolean lifecycle, String name) {
        super(file, table);
        this.packageSuffix = suffix;
        this.useLegacyLifecycle = lifecycle;
        this.fileName = name;
    }

    @Override
    protected final String render() {
        final StringBuilder builder = new StringBuilder();
        // Throws ClassCastException if the delegate is not a DaoWriter.
        final DaoWriter writer = (DaoWriter) this.delegate;
        builder.append("package ").append(prefix).append(".repo").append(packageSuffix).append("\n");
        builder.append("\n");
        if (useLegacyLifecycle) {
            builder.append("import android.arch.lifecycle.MutableLiveData\n");
        } else {
            builder.append("import androidx.lifecycle.MutableLiveData\n");
        }
        // Must run before writeEntity, because RetrofitBodyWriter builds its Services import from
        // this value; without it the import would read null.api.Services.
        writer.setPackageName(prefix);
        writer.writeEntity(table, builder);
        builder.append("import ").append(prefix).append(".api.RestResult\n");
        builder.append("import ").append(prefix).append(".util.IO\n");
        builder.append("import ").append(prefix).append(".repo.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository\n");
        // Both the table's model and a companion model with the Data suffix are imported from the
        // model subpackage.
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append("Data\n");
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append("\n");
        // Self-references are filtered in both loops because the table's own model was imported
        // just above.
        for (final Table reference : table.getOneToManyReferences()) {
            if (reference.getId() != table.getId()) {
                builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(reference.getName())).append("\n");
            }
        }
        for (final Table reference : table.getManyToOneReferences()) {
            if (reference.getId() != table.getId()) {
                builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(reference.getName())).append("\n");
            }
        }
        builder.append("\n");
        builder.append("import org.jetbrains.annotations.NotNull\n");
        builder.append("\n");
        builder.append("import java.util.Collections\n");
        builder.append("\n");
        builder.append("\n");
        // The overrides below name their vararg after the table rather than t as in
        // BaseDaoRepository, and this annotation silences the resulting compiler warning.
        builder.append("@Suppress(\"PARAMETER_NAME_CHANGED_ON_OVERRIDE\")\n");
        builder.append("open class ").append(fileName.replace(".kt", "")).append(" : ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository {\n");
        builder.append("\n");
        // Parameter order is offset then limit, as in the base interface; the writer's body passes
        // them to the service call in that same order.
        builder.append("    override fun loadAll(offset: Long, limit: Long, resultLiveData: MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>) {\n");
        writer.writeLoadAll(table, builder);
        builder.append("    }\n");
        builder.append("\n");
        builder.append("\n");
        builder.append("    override fun insert(resultLiveData: MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>, vararg ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        writer.writeInsert(table, builder);
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    override fun update(resultLiveData: MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>, vararg ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        writer.writeUpdate(table, builder);
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    override fun delete(resultLiveData: MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>, vararg ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        writer.writeDelete(table, builder);
        builder.append("    }\n");
        // Appended after delete and before the class's closing brace, so each loader the writer
        // emits becomes an override inside this class.
        writer.writeLoaders(table, builder);
        builder.append("}\n");
        return builder.toString();
    }


}
