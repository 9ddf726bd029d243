/*
 * Builds the Java interface that declares the per-table data-access methods, the same signatures
 * JavaSourceFile implements with @Override. generate writes an optional package line, then calls
 * the write hooks in a fixed order, each adding one declaration to a shared StringBuilder, and
 * then closes the interface. The hook names come from the parent writer and do not describe what
 * they emit here; writeEquals, for example, declares the key-based saveOrUpdate. The interface
 * name is taken from the output file, so the output file must be set before generate runs.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class TemplateBuilder extends PlainServiceWriter {
    /**
     * Table that generate uses; the hooks themselves write from the Table argument they receive.
     */
    private Table table;

    public TemplateBuilder(String packageName, Table table) {
        super(packageName);
        this.table = table;
    }

    /**
     * Writes the imports the declarations need: SQLException, QueryResult from the dao package and
     * the entity class from the model package. An unset package field is appended as the text
     * null.
     */
    @Override
    public final void writeEntity(Table t, StringBuilder sb) {
        sb.append("import java.sql.SQLException;\n");
        sb.append("\n");
        sb.append("import ").append(daoPackage).append(".QueryResult;\n");
        sb.append("import ").append(modelPackage)
                .append(".").append(JavaEntityGenerator2.toClassName(t.getName())).append(";\n");
    }

    /**
     * Sets the same daoPackage field as setDaoPackage, so whichever runs last wins.
     */
    public final TemplateBuilder setPackageName(String packageName) {
        daoPackage = packageName;
        return this;
    }

    public final TemplateBuilder setEntityPackage(String packageName) {
        modelPackage = packageName;
        return this;
    }

    /**
     * The hook order fixes the order of declarations: filter, the entity saveOrUpdate, the
     * key-based saveOrUpdate, removeRow, removeAll, select and selectWithParents, then load and
     * filterWithParents. writeHashCode and writeImports add nothing here.
     */
    public final String generate() {
        StringBuilder sb = new StringBuilder();

        if (rootPackage != null && rootPackage.length() > 0) {
            sb.append("package ").append(rootPackage).append(";\n");
            sb.append("\n");
        }
        // writeEntity must run before writeAnnotations so that the imports come before the
        // interface line that writeAnnotations opens.
        writeEntity(table, sb);
        writeAnnotations(table, sb);
        writeImports(table, sb);
        writeHashCode(table, sb);
        writeTableHeader(table, sb);
        writeToString(table, sb);
        writeEquals(table, sb);
        writeSetters(table, sb);
        writeMethods(table, sb);
        writeFields(table, sb);
        writeConstructor(table, sb);
        sb.append("\n");
        writeGetters(table, sb);
        writeTableFooter(table, sb);
        sb.append("\n");
        sb.append("}\n");

        return sb.toString();
    }

    @Override
    public final void writeTableHeader(Table t, StringBuilder sb) {
        // The declaration spans two lines, with throws Exception indented on the second.
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(t.getName()))
                .append("> filter(String column, String value, long limit, long offset, String orderStr)\n");
        sb.append("\t\t\tthrows Exception;\n");
        sb.append("\n");
    }

    @Override
    public final void writeTableFooter(Table t, StringBuilder sb) {
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(t.getName()))
                .append("> filterWithParents(String column, String value, long limit, long offset,\n");
        sb.append("\t\t\tString orderStr) throws Exception;\n");
    }

    @Override
    public final void writeFields(Table t, StringBuilder sb) {
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(t.getName()))
                .append("> select(long limit, long offset, String orderStr) throws Exception;\n");
    }

    @Override
    public final void writeConstructor(Table t, StringBuilder sb) {
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(t.getName()))
                .append("> selectWithParents(long limit, long offset, String orderStr) throws Exception;\n");
        sb.append("\n");
    }

    @Override
    public final void writeGetters(Table t, StringBuilder sb) {
        sb.append("\tpublic ").append(JavaEntityGenerator2.toClassName(t.getName())).append(" load(");
        // Stays false for a table with no key, giving load() with no parameters and no trim.
        boolean appendColon = false;
        for (Property p : t.getProperties()) {
            if (p.isPrimaryKey()) {
                appendColon = true;
                sb.append("String ")
                        .append(JavaEntityGenerator2.toCamelCase(p.getName()))
                        .append(", ");
            }
        }
        // drop the trailing ", " after the last key parameter
        if (appendColon) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(") throws Exception;\n");
    }

    @Override
    public final void writeMethods(Table t, StringBuilder sb) {
        sb.append("\tpublic void removeAll() throws Exception;\n");
    }

    @Override
    public final void writeSetters(Table t, StringBuilder sb) {
        // Builds and trims the key parameters the same way load does; with key names a and b the
        // result is removeRow(String a, String b) throws Exception;.
        sb.append("\tpublic void removeRow(");
        boolean appendColon = false;
        for (Property p : t.getProperties()) {
            if (p.isPrimaryKey()) {
                appendColon = true;
                sb.append("String ")
                        .append(JavaEntityGenerator2.toCamelCase(p.getName()))
                        .append(", ");
            }
        }
        if (appendColon) {
            sb.deleteCharAt(sb.length()-1);
            sb.deleteCharAt(sb.length()-1);
        }
        sb.append(") throws Exception;\n");
    }

    @Override
    public final void writeToString(Table t, StringBuilder sb) {
        sb.append("\tpublic void saveOrUpdate(final ").append(JavaEntityGenerator2.toClassName(t.getName()))
                .append(" ").append(JavaEntityGenerator2.toCamelCase(t.getName()))
                .append(") throws Exception;\n");
        sb.append("\n");
    }

    @Override
    public final void writeEquals(Table t, StringBuilder sb) {
        // Unlike load and removeRow, this needs no trim, because the fixed column and value
        // parameters always follow the keys.
        sb.append("\tpublic void saveOrUpdate(");
        for (Property p : t.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("String ")
                        .append(JavaEntityGenerator2.toCamelCase(p.getName()))
                        .append(", ");
            }
        }
        sb.append("String column, String value) throws Exception;\n");
    }

    /**
     * Left empty so that this point in the shared hook sequence adds nothing to the interface.
     */
    @Override
    public final void writeHashCode(Table t, StringBuilder sb) {
    }

    @Override
    public final void writeImports(Table t, StringBuilder sb) {
    }

    @Override
    public final void writeAnnotations(Table t, StringBuilder sb) {
        // The interface name is the output file's name with ".java" removed, so NoteDao.java
        // yields public interface NoteDao. Java requires a public type to match its file name, so
        // the two must agree for the result to compile.
        sb.append("public interface ").append(getOutputFile().getName().replace(".java", "")).append(" {\n");
        sb.append("\n");
    }

    /**
     * Returns this as TemplateBuilder, so chained calls can end in generate().
     */
    @Override
    public final TemplateBuilder setModelPackage(String packageName) {
        modelPackage = packageName;
        return this;
    }

    @Override
    public final TemplateBuilder setOutputFile(File outputFile) {
        // Calls the parent and narrows the return type, so chained calls keep TemplateBuilder
        // methods such as generate in reach.
        super.setOutputFile(outputFile);
        return this;
    }

    /**
     * Writes the same field as setPackageName.
     */
    @Override
    public final TemplateBuilder setDaoPackage(String packageName) {
        daoPackage = packageName;
        return this;
    }
}
