/*
 * Reuses ServiceSourceGenerator's packageName, modelPackage and table fields and chainable
 * setters, but replaces its render with a Java Retrofit interface named after the table plus
 * "Service". That interface holds a paged GET on the camel-cased table name, a POST to
 * "saveOrUpdate<Class>" with the entity as body, and a POST to "delete<Class>/" with one path
 * segment per primary key. All three setters must run before render, since it dereferences table
 * first thing. write is not overridden, so there is no file-exists check as in the env writers.
 */
package com.taltarex.generatorapp.server.gen.codetemplate;

import com.taltarex.generatorapp.server.obf.gen.AndroidAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;

import java.io.File;

public final class JavaRetrofitServiceGenerator extends ServiceSourceGenerator {
    public JavaRetrofitServiceGenerator(File file) {
        super(file);
    }

    @Override
    protected final String render() {
        StringBuilder outputBuilder = new StringBuilder();
        outputBuilder.append("package ").append(this.packageName).append(";\n");
        outputBuilder.append("\n");
        outputBuilder.append("import retrofit2.Call;\n");
        outputBuilder.append("import retrofit2.http.*;\n");
        // The entity is imported as modelPackage plus toClassName of the table name, the same name
        // used for the interface prefix and every RestResult type argument.
        outputBuilder.append("import ").append(this.modelPackage).append(".").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(";\n");
        outputBuilder.append("\n");
        outputBuilder.append("public interface ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("Service {\n");
        outputBuilder.append("\n");
        outputBuilder.append("    @GET(\"").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append("\")\n");
        outputBuilder.append("    Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">> get").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("s(@Query(\"offset\") long offset,@Query(\"limit\") long limit);\n");
        outputBuilder.append("\n");
        outputBuilder.append("\n");
        outputBuilder.append("    @POST(\"saveOrUpdate").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("\")\n");
        outputBuilder.append("    Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">> saveOrUpdate").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(@Body ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append(");\n");
        outputBuilder.append("\n");
        // The delete route takes two passes over getProperties in the same order. The first writes
        // "{key}/" per primary key, so keys camel-cased as id and version give
        // "deleteFoo/{id}/{version}/". The second writes the matching @Path parameters.
        outputBuilder.append("    @POST(\"delete").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("/");
        // Set by the first pass. With no key, the route stays "delete<Class>/" and the parameter
        // list stays empty.
        boolean hasPk = false;
        for (Property property : this.table.getProperties()) {
            if (property.isPrimaryKey()) {
                hasPk = true;
                outputBuilder.append("{").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("}/");
            }
        }
        outputBuilder.append("\")\n");
        outputBuilder.append("    Call<RestResult<").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(">> delete").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("(");
        for (Property property : this.table.getProperties()) {
            if (property.isPrimaryKey()) {
                // Parameter types come from AndroidAppGenerator.javaTypeOf, so this interface uses
                // Java types, whereas the Kotlin generators use toKotlinType.
                outputBuilder.append("@Path(\"").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\") ").append(AndroidAppGenerator.javaTypeOf(property)).append(" ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
            }
        }
        // Drop the trailing ", " after the last parameter
        if (hasPk) {
            // Two single-character deletes strip exactly ", ". Without the hasPk guard they would
            // remove "(" and the last letter of the method name.
            outputBuilder.deleteCharAt(outputBuilder.length() - 1);
            outputBuilder.deleteCharAt(outputBuilder.length() - 1);
        }
        outputBuilder.append(");\n");
        outputBuilder.append("\n");
        outputBuilder.append("}\n");
        return outputBuilder.toString();
    }
}
