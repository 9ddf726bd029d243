/*
 * Adapts the inherited entity generation to JPA by overriding its hooks, which return annotation
 * and import text for columns, count fields, relationships and tables. generate only runs
 * generateEntities, so every JPA-specific piece of output comes from these overrides. Each hook
 * builds a fresh string on each call.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Creates JPA Entities.
 *
 */
public final class JpaEntityGenerator extends JavaEntityGenerator2 {

// -------------------------------------------------------------------------------------------------
// public constructors
// -------------------------------------------------------------------------------------------------

    public JpaEntityGenerator(final Database pDatabase,
                              final File pSourceDir,
                              final List<PlatformProperty> pPlatformProps,
                              final Task pTask) {
        super(pDatabase, pSourceDir, pTask);
    }

// -------------------------------------------------------------------------------------------------
// protected implementation of JavaEntityGenerator2
// -------------------------------------------------------------------------------------------------

    @Override
    protected String getPropertyAnnotation(final Property pProperty) {
        final StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();

        // The annotations are emitted in a fixed order: @Id, then @GeneratedValue, then @Column.
        // The two flags are checked independently, so an autoincrement column that is not a key
        // still gets @GeneratedValue.
        if (pProperty.isPrimaryKey()) {
            stringBuilder.append("   @Id\n");
        }
        if (pProperty.isAutoincrement()) {
            stringBuilder.append("   @GeneratedValue(strategy = GenerationType.IDENTITY)\n");
        }
        // @Column is always present and carries the raw column name. A key autoincrement property
        // named id yields @Id, @GeneratedValue(strategy = GenerationType.IDENTITY) and
        // @Column(name = "id").
        stringBuilder.append("   @Column(name = \"").append(pProperty.getName()).append("\")\n");
        return stringBuilder.toString();
    }

    @Override
    protected String getCountFieldAnnotation() {
        // Count fields are marked @Transient, so JPA does not map them to a column.
        final StringBuilder stringBuilder;
        (stringBuilder = new StringBuilder()).append("	@Transient\n");
        return stringBuilder.toString();
    }

    @Override
    protected String getOneToManyAnnotation() {
        // One-to-many fields are also @Transient, so JPA does not map them as an association.
        final StringBuilder stringBuilder;
        (stringBuilder = new StringBuilder()).append("	@Transient\n");
        return stringBuilder.toString();
    }

    @Override
    protected String getManyToOneAnnotation() {
        // An empty string is returned, so many-to-one fields get no annotation text from this
        // hook.
        final StringBuilder stringBuilder;
        (stringBuilder = new StringBuilder()).append("");
        return stringBuilder.toString();
    }

    @Override
    protected String getSerializableImport() {
        // The javax.persistence wildcard import covers every annotation these hooks emit,
        // including Entity, Table, Id, GeneratedValue, GenerationType, Column and Transient.
        final StringBuilder stringBuilder;
        (stringBuilder = new StringBuilder()).append("import javax.persistence.*;\n");
        stringBuilder.append("import java.io.Serializable;\n");
        return stringBuilder.toString();
    }

    @Override
    protected String getTableAnnotation(final Table pTable) {
        // The @Entity name is the class name from toClassName, while @Table keeps the raw table
        // name.
        final StringBuilder stringBuilder;
        (stringBuilder = new StringBuilder()).append("\n");
        // @Table carries the raw table name, so JPA does not derive it from this entity name. The leading
        // newline separates the annotation from the text before it.
        stringBuilder.append("@Entity(name = \"").append(toClassName(pTable.getName())).append("\")\n");
        stringBuilder.append("@Table(name = \"").append(pTable.getName()).append("\")\n");
        return stringBuilder.toString();
    }

// -------------------------------------------------------------------------------------------------
// public implementation of BasicGenerator
// -------------------------------------------------------------------------------------------------

    @Override
    public BasicGenerator generate() throws IOException {
        // Only entity generation runs, and this instance is returned for chaining.
        generateEntities();
        return this;
    }
}
