/*
 * Emits Kotlin method bodies that call a Retrofit service for a table; it serves as the DaoWriter
 * delegate of the DAO implementation generators. Each body runs the blocking execute() on
 * IO.networkExecutor and posts the outcome to resultLiveData through IO.main. An IOException is
 * turned into RestResult(message, false). setPackageName must be called before writeEntity, which
 * builds the Services import from it. writeLoaders adds one override per many-to-one reference and
 * passes that reference's primary keys to the service.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

public final class RetrofitBodyWriter implements DaoWriter {

    /**
     * Set by setPackageName and read only by writeEntity; the body writers refer to Services by
     * simple name and rely on that import.
     */
    private String packageName;

    public RetrofitBodyWriter() {
    }

    @Override
    public final void writeEntity(final Table table, final StringBuilder builder) {
        // This is called while the caller is still inside its import block, so everything written
        // here must be import lines.
        builder.append("\n");
        builder.append("import java.io.IOException\n");
        builder.append("import retrofit2.Call\n" + "import retrofit2.Response\n");
        builder.append("import ").append(packageName).append(".api.Services\n");
    }

    @Override
    public final void writeList(final Table table, final StringBuilder builder) {
    }

    @Override
    public final void writeLoadAll(final Table table, final StringBuilder builder) {
        builder.append("        IO.networkExecutor.execute {\n");
        builder.append("                try {\n");
        // The service is reached as the table's camel-case name plus Service, and its getter
        // get<Class>s takes offset then limit.
        builder.append("                 val response = Services.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(offset, limit).execute()\n");
        builder.append("                if(response != null)\n");
        // LiveData.setValue must run on the main thread, which is why the result is posted from
        // the network thread through IO.main.
        builder.append("                IO.main.post { resultLiveData.setValue(response.body()) }\n");
        builder.append("                } catch (e: IOException) {\n");
        builder.append("                    e.printStackTrace()\n");
        // On IOException the stack trace is printed and RestResult(e.localizedMessage, false) is
        // posted in place of a response body.
        builder.append("                IO.main.post {\n" + "                    \t\tresultLiveData.setValue(RestResult(e.localizedMessage, false))\n" + "                    }\n");
        builder.append("                }\n");
        builder.append("            }\n");
    }

    @Override
    public final void writeInsert(final Table table, final StringBuilder builder) {
        builder.append("        IO.networkExecutor.execute {\n");
        builder.append("                try {\n");
        // Element [0] of the vararg is sent to saveOrUpdate<Class>; writeUpdate emits the same
        // call, so the two bodies differ only in layout.
        builder.append("                \tval response = Services.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate").append(JavaEntityGenerator2.toClassName(table.getName())).append("(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]).execute()\n");
        builder.append("                if(response != null)\n");
        builder.append("                IO.main.post {\n" + "                    \tresultLiveData.setValue(response.body())\n" + "                    }\n");
        builder.append("                } catch (e: IOException) {\n");
        builder.append("                    e.printStackTrace()\n");
        builder.append("                IO.main.post {\n" + "                    \t\tresultLiveData.setValue(RestResult(e.localizedMessage, false))\n" + "                    }\n");
        builder.append("                }\n");
        builder.append("            }\n");
    }

    @Override
    public final void writeUpdate(final Table table, final StringBuilder builder) {
        builder.append("\n");
        builder.append("        IO.networkExecutor.execute {\n");
        builder.append("                try {\n");
        builder.append("                \tval response = Services.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.saveOrUpdate").append(JavaEntityGenerator2.toClassName(table.getName())).append("(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]).execute()\n");
        builder.append("                if(response != null)\n");
        builder.append("                \tIO.main.post { resultLiveData.setValue(response.body()) }\n");
        builder.append("                } catch (e: IOException) {\n");
        builder.append("                    e.printStackTrace()\n");
        builder.append("                \t   IO.main.post { resultLiveData.setValue(RestResult(e.localizedMessage, false)) }\n");
        builder.append("                }\n");
        builder.append("            }\n");
    }

    @Override
    public final void writeDelete(final Table table, final StringBuilder builder) {
        builder.append("        IO.networkExecutor.execute {\n");
        builder.append("                try {\n");
        builder.append("                \tval response =\n");
        builder.append("                        Services.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.delete").append(JavaEntityGenerator2.toClassName(table.getName())).append("(");
        // Stays true when no property is a primary key, in which case the call is emitted with
        // empty parentheses and nothing is trimmed.
        boolean primaryLess = true;
        for (final Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                primaryLess = false;
                // Each key becomes an argument read from the first vararg element, followed by ",
                // ".
                builder.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0].")
                        .append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
            }
        }
        // drop the trailing ", " after the last key argument
        if (!primaryLess) {
            // Guarded because with no key the last characters are the opening "(" and the text
            // before it. With two keys the text ends "k1, k2, ", and the two deletions shorten it
            // to "k1, k2".
            builder.deleteCharAt(builder.length() - 1);
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(").execute()\n");
        builder.append("                if(response != null)\n");
        builder.append("                \t\tIO.main.post { resultLiveData.setValue(response.body()) }\n");
        builder.append("                } catch (e: IOException) {\n");
        builder.append("                    e.printStackTrace()\n");
        builder.append("                IO.main.post { resultLiveData.setValue(RestResult(e.localizedMessage, false)) }\n");
        builder.append("                }\n");
        builder.append("            }\n");
    }

    @Override
    public final void setPackageName(final String name) {
        this.packageName = name;
    }

    @Override
    public final void writeLoaders(final Table table, final StringBuilder builder) {
        // One override per many-to-one reference, self-references included; the signature text is
        // identical to what KotlinDaoRepositoryGenerator declares, so each override matches its
        // interface method.
        for (final Table reference : table.getManyToOneReferences()) {
            builder.append(" override fun load").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append("s(").append(JavaEntityGenerator2.toCamelCase(reference.getName()))
                    .append(": ").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(", limit: Long, offset: Long, resultLiveData: MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>) {\n");
            builder.append("        IO.networkExecutor.execute {\n");
            builder.append("            try {\n");
            // The service getter joins the reference's class name with
            // JavaEntityGenerator2.pluralizeAs of the table name, whereas the interface method
            // name just appends s.
            builder.append("                val response = Services.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Service.get").append(JavaEntityGenerator2.toClassName(reference.getName())).append(JavaEntityGenerator2.pluralizeAs(table.getName(), true)).append("(");
            // Unlike writeDelete, the key arguments are read from the reference parameter itself,
            // and no trimming is needed because "offset, limit" follows the last ", ".
            for (final Property property : reference.getProperties()) {
                if (property.isPrimaryKey()) {
                    builder.append(JavaEntityGenerator2.toCamelCase(reference.getName())).append(".")
                            .append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
                }
            }
            builder.append("offset, limit).execute()\n");
            builder.append("                if (response != null)\n");
            builder.append("                    IO.main.post { resultLiveData.setValue(response.body()) }\n");
            builder.append("            } catch (e: IOException) {\n");
            builder.append("                e.printStackTrace()\n");
            builder.append("                IO.main.post {\n");
            builder.append("                    resultLiveData.setValue(RestResult(e.localizedMessage, false))\n");
            builder.append("                }\n");
            builder.append("            }\n");
            builder.append("        }\n");
            builder.append("    }\n");
        }
    }
}
