/*
 * Renders a Java class for one table whose methods implement the data-access signatures that
 * TemplateBuilder declares. render frames each method itself with @Override, the signature and the
 * closing brace. It hands the imports, the framing lines between methods and every method body to
 * the inherited delegate, cast to ModuleWriter. Each body hook is the one whose name
 * TemplateBuilder uses to write the matching declaration; for example, writeEquals fills the
 * key-based saveOrUpdate. Key columns, those with isPrimaryKey set, become String parameters in
 * table property order.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.ModuleWriter;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public class JavaSourceFile extends ConfiguredTemplate {

    public JavaSourceFile(File outputFile, Table table) {
        super(outputFile, table);
    }

    /**
     * Exposes the same delegate that render uses; the cast throws ClassCastException when the
     * configured delegate is not a ModuleWriter.
     */
    public final ModuleWriter getDaoBuilder() {
        return (ModuleWriter)delegate;
    }

    @Override
    protected String render() {
        StringBuilder sb = new StringBuilder();

        // The package line is written only for a non-empty prefix, so an empty or null prefix
        // yields a file in the default package, with no blank line added after it.
        if (prefix != null && prefix.length() > 0) {
            sb.append("package ").append(prefix).append(";\n");
        }
        delegate.writeEntity(table, sb);

        // Cast once here, and every later hook goes through this reference.
        ModuleWriter daoBuilder = (ModuleWriter)delegate;
        daoBuilder.writeAnnotations(table, sb);
        daoBuilder.writeImports(table, sb);
        daoBuilder.writeHashCode(table, sb);
        daoBuilder.writeFooter(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic void saveOrUpdate(");
        // No trimming is needed here, because the fixed column and value parameters always follow
        // the key parameters. With keys whose camel-case names are a and b, the signature reads
        // saveOrUpdate(String a, String b, String column, String value).
        for (Property p : table.getProperties()) {
            if (p.isPrimaryKey()) {
                sb.append("String ")
                        .append(JavaEntityGenerator2.toCamelCase(p.getName()))
                        .append(", ");
            }
        }
        sb.append("String column, String value) throws Exception {\n");
        daoBuilder.writeEquals(table, sb);
        sb.append("\t}\n");
        sb.append("\n");
        daoBuilder.writeFooter(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic void saveOrUpdate(final ").append(JavaEntityGenerator2.toClassName(table.getName()))
                .append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName()))
                .append(") throws Exception {\n");
        daoBuilder.writeToString(table, sb);
        sb.append("\t}\n");
        sb.append("\n");
        daoBuilder.writeFooter(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic void removeAll() throws Exception {\n");
        daoBuilder.writeMethods(table, sb);
        sb.append("\t}\n");
        daoBuilder.writeFooter(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic void removeRow(");
        // Stays false for a table with no primary key, which leaves the empty list removeRow(). It
        // also skips the two deletions, which would otherwise cut into the opening parenthesis.
        boolean appendColon = false;
        for (Property p : table.getProperties()) {
            if (p.isPrimaryKey()) {
                appendColon = true;
                sb.append("String ")
                        .append(JavaEntityGenerator2.toCamelCase(p.getName()))
                        .append(", ");
            }
        }
        // drop the trailing ", " after the last key parameter
        if (appendColon) {
            sb.deleteCharAt(sb.length()-1);
            sb.deleteCharAt(sb.length()-1);
        }
        sb.append(") throws Exception {\n");
        daoBuilder.writeSetters(table, sb);
        sb.append("\t}\n");
        // From here on, the framing call before each method changes from writeFooter to
        // writeHeader.
        daoBuilder.writeHeader(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic ").append(JavaEntityGenerator2.toClassName(table.getName()))
                .append(" load(");
        // Reset before the key loop runs again for load's parameter list. With key names a and b
        // the loop leaves "String a, String b, ", and the two deleteCharAt calls cut this to
        // "String a, String b".
        appendColon = false;
        for (Property p : table.getProperties()) {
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
        sb.append(") throws Exception {\n");
        daoBuilder.writeGetters(table, sb);
        sb.append("\t}\n");
        daoBuilder.writeHeader(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName()))
                .append("> selectWithParents(long limit, long offset, String orderStr) throws Exception {\n");
        // The list methods take no key parameters; their bodies come whole from the delegate hooks
        // named after TemplateBuilder's matching declarations.
        daoBuilder.writeConstructor(table, sb);
        sb.append("\t}\n");
        sb.append("\n");
        daoBuilder.writeHeader(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName()))
                .append("> select(long limit, long offset, String orderStr) throws Exception {\n");
        daoBuilder.writeFields(table, sb);
        sb.append("\t}\n");
        sb.append("\n");
        daoBuilder.writeHeader(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName()))
                .append("> filter(String column, String value, long limit, long offset, String orderStr)\n");
        sb.append("\t\t\tthrows Exception {\n");
        daoBuilder.writeTableHeader(table, sb);
        sb.append("\t}\n");
        sb.append("\n");
        daoBuilder.writeHeader(sb);
        sb.append("\t@Override\n");
        sb.append("\tpublic QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName()))
                .append("> filterWithParents(String column, String value, long limit, long offset,\n");
        sb.append("\t\t\tString orderStr) throws Exception {\n");
        daoBuilder.writeTableFooter(table, sb);
        sb.append("\t}\n");
        sb.append("\n");
        // Closes the class; render never writes an opening class line itself, so that must come
        // from the delegate's earlier hooks.
        sb.append("}\n");

        return sb.toString();
    }

}
