/*
 * Generates a Kotlin Retrofit interface for one table: a paged GET per many-to-one reference, a
 * paged GET and a POST sharing the path pluralizeAs(name, false), a commented-out PUT, and a
 * DELETE on the camel-cased name plus "s/" with one "{key}/" segment per primary key. It extends
 * FileTemplate directly and keeps its own three fields, so its setters return this class for
 * chaining. All of them must be set before render, which dereferences table at once. RestResult is
 * referenced without an import, so it has to live in packageName.
 */
package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.AndroidKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinRetrofitServiceGenerator extends FileTemplate {
    private String modelPackage;
    /**
     * Written after "package" with no semicolon, unlike the Java generators.
     */
    private String packageName;
    /**
     * Its name, properties and many-to-one references drive the whole output. If it is null,
     * render fails with a NullPointerException at the first getName call.
     */
    private Table table;

    public KotlinRetrofitServiceGenerator(File file) {
        super(file);
    }

    @Override
    protected final String render() {
        StringBuilder outputBuilder = new StringBuilder();
        outputBuilder.append("package ").append(this.packageName).append("\n");
        outputBuilder.append("\n");
        outputBuilder.append("import retrofit2.Call\n");
        outputBuilder.append("import retrofit2.http.*\n");
        // Imports the entity class under toClassName of the table name, the same name used in
        // every return type and body parameter.
        outputBuilder.append("import ").append(this.modelPackage).append(".").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("\n");
        outputBuilder.append("\n");
        outputBuilder.append("interface ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("Service {\n");
        // Emits one paged GET per many-to-one reference. An empty reference list emits none. The
        // path is the camel-cased reference name joined directly to pluralizeAs(table name, true),
        // with no separator, then "/{key}" per primary key, in property order.
        for (Table ref : this.table.getManyToOneReferences()) {
            outputBuilder.append("    @GET(\"").append(JavaEntityGenerator2.toCamelCase(ref.getName())).append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), true));
            // The path parameters are this table's own primary keys, not the referenced table's.
            // Each segment is "/{key}" with the slash in front, so one key id ends the path with
            // "/{id}" and no trailing slash.
            for (Property pkProperty : this.table.getProperties()) {
                if (pkProperty.isPrimaryKey()) {
                    outputBuilder.append("/{").append(JavaEntityGenerator2.toCamelCase(pkProperty.getName())).append("}");
                }
            }
            outputBuilder.append("\")\n");
            // The method name reuses the same pluralizeAs(table name, true) suffix as the path,
            // after the class-cased reference name.
            outputBuilder.append("    fun get").append(JavaEntityGenerator2.toClassName(ref.getName())).append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), true)).append("(");
            for (Property property : this.table.getProperties()) {
                if (property.isPrimaryKey()) {
                    // The trailing ", " after each key is never trimmed here, because the offset
                    // and limit query parameters always follow.
                    outputBuilder.append("@Path(\"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\") ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(":  ").append(AndroidKotlinGenerator.toKotlinType(property)).append(", ");
                }
            }
            outputBuilder.append("@Query(\"offset\") offset: Long, @Query(\"limit\") limit: Long): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        }
        outputBuilder.append("\n");
        // The list GET and the save POST share this exact path and differ only in HTTP method. The
        // flag is false here and true in the reference loop.
        outputBuilder.append("    @GET(\"").append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), false)).append("\")\n");
        outputBuilder.append("    fun get").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("s(@Query(\"offset\") offset: Long, @Query(\"limit\") limit: Long): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        outputBuilder.append("\n");
        outputBuilder.append("    @POST(\"").append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), false)).append("\")\n");
        outputBuilder.append("    fun saveOrUpdate").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(@Body ").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        outputBuilder.append("\n");
        // Emitted with a leading "//", so the PUT route stays a comment in the output and the
        // interface has no update function.
        outputBuilder.append("   // @PUT(\"").append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), false)).append("\")\n");
        outputBuilder.append("   // fun update").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(@Body ").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        outputBuilder.append("\n");
        // Unlike the other routes, this one uses toCamelCase plus a literal "s" instead of
        // pluralizeAs. A camel-cased name foo with single key id gives "foos/{id}/", ending in a
        // slash.
        outputBuilder.append("    @DELETE(\"").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append("s/");
        // hasPk guards the trim below. Without a key, removing two characters would eat "(" and
        // part of the method name.
        boolean hasPk = false;
        for (Property property : this.table.getProperties()) {
            if (property.isPrimaryKey()) {
                hasPk = true;
                outputBuilder.append("{").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("}/");
            }
        }
        outputBuilder.append("\")\n");
        outputBuilder.append("    fun delete").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(");
        // Second pass in the same property order as the URL segments, so each @Path parameter
        // lines up with its "{key}" placeholder.
        for (Property property : this.table.getProperties()) {
            if (property.isPrimaryKey()) {
                outputBuilder.append("@Path(\"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\") ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(":  ").append(AndroidKotlinGenerator.toKotlinType(property)).append(", ");
            }
        }
        // Drop the trailing ", " after the last parameter
        if (hasPk) {
            outputBuilder.deleteCharAt(outputBuilder.length() - 1);
            outputBuilder.deleteCharAt(outputBuilder.length() - 1);
        }
        // Closes the parameter list. With no primary key the function is "delete<Class>()".
        outputBuilder.append("): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        outputBuilder.append("\n");
        outputBuilder.append("\n");
        outputBuilder.append("}\n");
        return outputBuilder.toString();
    }

    /**
     * Returns this. None of the setters checks its argument.
     */
    public final KotlinRetrofitServiceGenerator setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public final KotlinRetrofitServiceGenerator setModelPackage(String modelPackage) {
        this.modelPackage = modelPackage;
        return this;
    }

    /**
     * Stores the reference as given, so later changes to that Table object show up in the next
     * render.
     */
    public final KotlinRetrofitServiceGenerator setTable(Table table) {
        this.table = table;
        return this;
    }
}
