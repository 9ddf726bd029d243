package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

/**
 * DaoWriter that fills bodies with Java code calling the Retrofit services; the Java twin of
 * RetrofitBodyWriter. Each call runs on IO.getNetworkExecutor(), and its result is posted through
 * IO.getMain() so setValue runs on the main thread.
 */
public final class ApiDataSource implements DaoWriter {

    private String packageName;

    @Override
    public final void writeEntity(final Table table, final StringBuilder builder) {
        builder.append("\n");
        builder.append("import java.io.IOException;\n");
        builder.append("import retrofit2.Response;\n");
        builder.append("import ").append(packageName).append(".api.Services;\n");
        for (final Table reference : table.getManyToOneReferences()) {
            builder.append("import ").append(packageName).append(".model.").append(JavaEntityGenerator2.toClassName(reference.getName())).append(";\n");
        }
    }

    /**
     * This writer emits no list code.
     */
    @Override
    public final void writeList(final Table table, final StringBuilder builder) {
    }

    @Override
    public final void writeLoadAll(final Table table, final StringBuilder builder) {
        appendCall(table, builder, "get" + JavaEntityGenerator2.toClassName(table.getName()) + "s(offset, limit)");
    }

    @Override
    public final void writeInsert(final Table table, final StringBuilder builder) {
        // Insert and update send element [0] through the same saveOrUpdate call.
        appendCall(table, builder, "saveOrUpdate" + JavaEntityGenerator2.toClassName(table.getName()) + "(" + JavaEntityGenerator2.toCamelCase(table.getName()) + "[0])");
    }

    @Override
    public final void writeUpdate(final Table table, final StringBuilder builder) {
        writeInsert(table, builder);
    }

    @Override
    public final void writeDelete(final Table table, final StringBuilder builder) {
        final StringBuilder keys = new StringBuilder();
        for (final Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                keys.append(keys.length() > 0 ? ", " : "").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0].")
                        .append(JavaEntityGenerator2.getAccessorName(property)).append("()");
            }
        }
        appendCall(table, builder, "delete" + JavaEntityGenerator2.toClassName(table.getName()) + "(" + keys + ")");
    }

    @Override
    public final void setPackageName(final String name) {
        this.packageName = name;
    }

    @Override
    public final void writeLoaders(final Table table, final StringBuilder builder) {
        // Each many-to-one reference gets the method JavaDaoRepositoryGenerator declares for it.
        for (final Table reference : table.getManyToOneReferences()) {
            final StringBuilder keys = new StringBuilder();
            for (final Property property : reference.getProperties()) {
                if (property.isPrimaryKey()) {
                    keys.append(JavaEntityGenerator2.toCamelCase(reference.getName())).append(".")
                            .append(JavaEntityGenerator2.getAccessorName(property)).append("(), ");
                }
            }
            builder.append("\n    public void load").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(JavaEntityGenerator2.toClassName(table.getName())).append("s(final ").append(JavaEntityGenerator2.toClassName(reference.getName()))
                    .append(" ").append(JavaEntityGenerator2.toCamelCase(reference.getName()))
                    .append(", final long limit, final long offset, final MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> resultLiveData) {\n");
            appendCall(table, builder, "get" + JavaEntityGenerator2.toClassName(reference.getName()) + JavaEntityGenerator2.pluralizeAs(table.getName(), true) + "(" + keys + "offset, limit)");
            builder.append("    }\n");
        }
    }

    private void appendCall(final Table table, final StringBuilder builder, final String call) {
        final String entity = JavaEntityGenerator2.toClassName(table.getName());
        builder.append("        IO.getNetworkExecutor().execute(new Runnable() {\n");
        builder.append("            public void run() {\n");
        builder.append("                try {\n");
        builder.append("                    final Response<RestResult<").append(entity).append(">> response = Services.get").append(entity).append("Service().").append(call).append(".execute();\n");
        builder.append("                    IO.getMain().post(new Runnable() {\n");
        builder.append("                        public void run() {\n");
        builder.append("                            resultLiveData.setValue(response.body());\n");
        builder.append("                        }\n");
        builder.append("                    });\n");
        builder.append("                } catch (final IOException e) {\n");
        builder.append("                    e.printStackTrace();\n");
        builder.append("                    IO.getMain().post(new Runnable() {\n");
        builder.append("                        public void run() {\n");
        builder.append("                            resultLiveData.setValue(new RestResult<").append(entity).append(">(e.getLocalizedMessage(), false));\n");
        builder.append("                        }\n");
        builder.append("                    });\n");
        builder.append("                }\n");
        builder.append("            }\n");
        builder.append("        });\n");
    }
}
