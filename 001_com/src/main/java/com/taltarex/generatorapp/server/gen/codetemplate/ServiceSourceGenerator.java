/*
 * Renders a Java Retrofit interface for one table and holds the packageName, modelPackage and
 * table fields, which are protected so JavaRetrofitServiceGenerator and
 * KotlinRetrofitServiceWithRefsGenerator can read them in their own render. Its own output is a
 * paged GET and a POST sharing pluralizeAs(name, false), a commented-out PUT, and a DELETE on the
 * camel-cased name plus "s/" with "{key}/" per primary key, typed with
 * AndroidAppGenerator.javaTypeOf. Call all three setters before render, which dereferences table
 * at once.
 */
package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.AndroidAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public class ServiceSourceGenerator extends FileTemplate {
    /**
     * Package of the entity class that the generated interface imports by toClassName of the table
     * name.
     */
    protected String modelPackage;
    protected String packageName;
    /**
     * Shared with subclasses. If it is null, render fails with a NullPointerException at the first
     * getName call.
     */
    protected Table table;

    public ServiceSourceGenerator(File file) {
        super(file);
    }

    @Override
    protected String render() {
        StringBuilder sb = new StringBuilder();
        sb.append("package ").append(this.packageName).append(";\n");
        sb.append("\n");
        sb.append("import retrofit2.Call;\n");
        sb.append("import retrofit2.http.*;\n");
        sb.append("import ").append(this.modelPackage).append(".").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(";\n");
        sb.append("\n");
        sb.append("public interface ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("Service {\n");
        sb.append("\n");
        // The list GET and the save POST use this same path and differ only in HTTP method.
        sb.append("    @GET(\"").append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), false)).append("\")\n");
        sb.append("    Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">> get").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("s(@Query(\"offset\") long offset,@Query(\"limit\") long limit);\n");
        sb.append("\n");
        sb.append("    @POST(\"").append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), false)).append("\")\n");
        sb.append("    Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">> saveOrUpdate").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(@Body ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append(");\n");
        sb.append("\n");
        // Emitted after "//", so the PUT route stays a comment and the interface gets no update
        // method.
        sb.append("   // @PUT(\"").append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), false)).append("\")\n");
        sb.append("   // Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">> update").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(@Body ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append(");\n");
        sb.append("\n");
        // Set by the first key pass. It decides whether the trailing ", " is trimmed later.
        boolean hasPk = false;
        // Uses a literal "s" rather than pluralizeAs. A camel-cased name foo with key id gives
        // "foos/{id}/".
        sb.append("    @DELETE(\"").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append("s/");
        for (Property col : this.table.getProperties()) {
            if (col.isPrimaryKey()) {
                hasPk = true;
                sb.append("{").append(JavaEntityGenerator2.toCamelCase(col.getName())).append("}/");
            }
        }
        sb.append("\")\n");
        sb.append("    Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">> delete").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(");
        // The second pass follows the same property order as the URL, so each @Path matches its
        // placeholder.
        for (Property col : this.table.getProperties()) {
            if (col.isPrimaryKey()) {
                sb.append("@Path(\"").append(JavaEntityGenerator2.toCamelCase(col.getName())).append("\") ").append(AndroidAppGenerator.javaTypeOf(col)).append(" ").append(JavaEntityGenerator2.toCamelCase(col.getName())).append(", ");
            }
        }
        // Drop the trailing ", " after the last parameter
        if (hasPk) {
            // Removes exactly ", ". The guard keeps it from removing "(" and the last character of
            // "delete<Class>" when no key was written.
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(");\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * These setters are final and return ServiceSourceGenerator even when called on a subclass.
     * Because render is overridden, dynamic dispatch still runs the subclass's render.
     */
    public final ServiceSourceGenerator setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public final ServiceSourceGenerator setModelPackage(String modelPackage) {
        this.modelPackage = modelPackage;
        return this;
    }

    /**
     * Stored by reference and read anew on every render.
     */
    public final ServiceSourceGenerator setTable(Table table) {
        this.table = table;
        return this;
    }
}
