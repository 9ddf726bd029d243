/*
 * Reuses ServiceSourceGenerator's fields and chainable setters and overrides render to emit a
 * Kotlin Retrofit interface. It contains a paged GET per many-to-one reference, a paged GET on the
 * camel-cased table name, a POST to "saveOrUpdate<Class>", and a POST to "delete<Class>/" with one
 * "{key}/" segment per primary key. Its list, save and delete routes follow the Java generator's
 * naming, not the pluralized routes of KotlinRetrofitServiceGenerator. packageName, modelPackage
 * and table must all be set before render, which reads table immediately.
 */
package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.AndroidKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinRetrofitServiceWithRefsGenerator extends ServiceSourceGenerator {
    public KotlinRetrofitServiceWithRefsGenerator(File file) {
        super(file);
    }

    @Override
    protected final String render() {
        StringBuilder outputBuilder = new StringBuilder();
        outputBuilder.append("package ").append(this.packageName).append("\n");
        outputBuilder.append("\n");
        outputBuilder.append("import retrofit2.Call\n");
        outputBuilder.append("import retrofit2.http.*\n");
        outputBuilder.append("import ").append(this.modelPackage).append(".").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("\n");
        outputBuilder.append("\n");
        // Kotlin accepts the explicit public modifier, although interfaces are public by default.
        outputBuilder.append("public interface ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("Service {\n");
        outputBuilder.append("\n");
        // Runs once per many-to-one reference, in list order. An empty list emits no reference
        // routes.
        for (Table ref : this.table.getManyToOneReferences()) {
            // The path is the camel-cased reference name joined straight to pluralizeAs(table
            // name, true), then "/" and "{key}/" per key. It always ends with a slash, unlike the
            // sibling generator's "/{key}" form. With no key it ends at the bare "/".
            outputBuilder.append("    @GET(\"").append(JavaEntityGenerator2.toCamelCase(ref.getName())).append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), true)).append("/");
            // Uses this table's primary keys, not the referenced table's, as the path variables.
            for (Property keyProperty : this.table.getProperties()) {
                if (keyProperty.isPrimaryKey()) {
                    outputBuilder.append("{").append(JavaEntityGenerator2.toCamelCase(keyProperty.getName())).append("}/");
                }
            }
            outputBuilder.append("\")\n");
            outputBuilder.append("    fun get").append(JavaEntityGenerator2.toClassName(ref.getName())).append(JavaEntityGenerator2.pluralizeAs(this.table.getName(), true)).append("(");
            for (Property property : this.table.getProperties()) {
                if (property.isPrimaryKey()) {
                    // The ", " after each key needs no trimming, since the offset and limit
                    // parameters always follow.
                    outputBuilder.append("@Path(\"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\") ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(":  ").append(AndroidKotlinGenerator.toKotlinType(property)).append(", ");
                }
            }
            outputBuilder.append("@Query(\"offset\") offset: Long, @Query(\"limit\") limit: Long): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        }
        // The list route is the camel-cased table name alone, with no pluralization or trailing
        // slash.
        outputBuilder.append("    @GET(\"").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append("\")\n");
        outputBuilder.append("    fun get").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("s(@Query(\"offset\") offset: Long,@Query(\"limit\") limit: Long): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        outputBuilder.append("\n");
        outputBuilder.append("    @POST(\"saveOrUpdate").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("\")\n");
        outputBuilder.append("    fun saveOrUpdate").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(@Body ").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        outputBuilder.append("\n");
        // Deletion goes through POST on "delete<Class>/" followed by "{key}/" per primary key,
        // matching the Java generator, not an HTTP DELETE.
        outputBuilder.append("    @POST(\"delete").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("/");
        // Guards the two-character trim below. With no key, that trim would remove "(" and the
        // last letter of "delete<Class>".
        boolean hasPk = false;
        for (Property property : this.table.getProperties()) {
            if (property.isPrimaryKey()) {
                hasPk = true;
                outputBuilder.append("{").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("}/");
            }
        }
        outputBuilder.append("\")\n");
        outputBuilder.append("    fun delete").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(");
        // Same property order as the URL pass above, so parameters line up with their
        // placeholders.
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
        // With no primary key this yields "delete<Class>()".
        outputBuilder.append("): Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">>\n");
        outputBuilder.append("\n");
        outputBuilder.append("}\n");
        return outputBuilder.toString();
    }
}
