/*
 * Emits Kotlin source fragments for a generated repository that reaches its data through a
 * database DAO, appending each fragment to a StringBuilder the caller supplies. Each insert,
 * update, delete and load-all fragment runs inside an IO.diskIOExecutor.execute block and then
 * posts a RestResult to resultLiveData inside IO.main.post. writeLoaders adds a getById method, a
 * companion converter to<Entity>, and one paged loader for each many-to-one reference. The
 * load-all fragment and the reference loaders call that converter on DAO results, so the generated
 * class needs the writeLoaders output as well.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.AndroidKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

public final class KotlinDaoWriter implements DaoWriter {

    private boolean paging;
    /**
     * Read only by writeEntity; if setPackageName has not been called first, the import is written
     * with the text null as its package prefix.
     */
    private String packageName;

    public KotlinDaoWriter(boolean paging) {
        this.paging = paging;
    }

    /**
     * Emits only the <Db>Database import; unlike the Java writer, this writer adds no paging
     * import.
     */
    @Override
    public void writeEntity(Table table, StringBuilder sb) {
        sb.append("\n");
        sb.append("import ").append(packageName).append(".db.").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database\n");
    }

    /**
     * Kotlin output has no list section, so this appends nothing.
     */
    @Override
    public void writeList(Table table, StringBuilder sb) {

    }

    /**
     * Emits a background block that runs two DAO queries, one for a page of rows and one for a
     * count, then posts RestResult(to<Entity>(list), count); the enclosing method must declare
     * offset, limit and resultLiveData.
     */
    @Override
    public void writeLoadAll(Table table, StringBuilder sb) {
        sb.append("        IO.diskIOExecutor.execute {\n");

        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        // Holds the same value as tableNameUcc and is used only to name the companion converter
        // call.
        final String entityClassName = JavaEntityGenerator2.toClassName(table.getName());

        sb.append("            val list = ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().loadAll").append(tableNameUcc).append("sSync(offset, limit)\n");
        // The count comes from its own loadCount<Entity>sSync() query rather than from
        // list.size(), so it is not tied to the size of this page.
        sb.append("            val count = ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().loadCount").append(tableNameUcc).append("sSync()\n");
        sb.append("\n");
        sb.append("            IO.main.post { resultLiveData.postValue(RestResult(to").append(entityClassName).append("(list), count)) }\n");
        sb.append("        }\n");
    }

    /**
     * Emits a background insert of element 0 of the array named after the table in camel case,
     * then posts that same element back via listOf with count 1.
     */
    @Override
    public void writeInsert(Table table, StringBuilder sb) {
        sb.append("        IO.diskIOExecutor.execute {\n");

        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        final String tableNameLcc = JavaEntityGenerator2.toCamelCase(table.getName());

        sb.append("                ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().insert").append(tableNameUcc).append("s(").append(tableNameLcc).append("[0])\n");
        sb.append("                IO.main.post { resultLiveData.postValue(RestResult(listOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]), 1)) }\n");
        sb.append("            }\n");
    }

    /**
     * Same pattern as writeInsert, but calls update<Entity>s on element 0.
     */
    @Override
    public void writeUpdate(Table table, StringBuilder sb) {
        sb.append("        IO.diskIOExecutor.execute {\n");

        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        final String tableNameLcc = JavaEntityGenerator2.toCamelCase(table.getName());

        sb.append("                ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().update").append(tableNameUcc).append("s(").append(tableNameLcc).append("[0])\n");
        sb.append("                IO.main.post { resultLiveData.postValue(RestResult(listOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]), 1)) }\n");
        sb.append("            }\n");
    }

    /**
     * Same pattern as writeInsert, but calls delete<Entity>s; the post call spans two lines yet
     * emits the same one-item result.
     */
    @Override
    public void writeDelete(Table table, StringBuilder sb) {
        sb.append("        IO.diskIOExecutor.execute {\n");

        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        final String tableNameLcc = JavaEntityGenerator2.toCamelCase(table.getName());

        sb.append("                ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().delete").append(tableNameUcc).append("s(").append(tableNameLcc).append("[0])\n");
        sb.append("                IO.main.post {\n");
        sb.append("                        resultLiveData.postValue(RestResult(listOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]), 1)) }\n");
        sb.append("            }\n");
    }

    /**
     * Appends three parts in this order: getById, the companion converter, then one loader for
     * each many-to-one reference.
     */
    @Override
    public void writeLoaders(Table table, StringBuilder sb) {
        sb.append("\n");

        // Emits one parameter per primary-key property, typed by
        // AndroidKotlinGenerator.toKotlinType, before the LiveData target; for a table order with
        // keys id and shopId this gives getById(id: …, shopId: …, orderLiveData:
        // MutableLiveData<Order>), and each key keeps its trailing comma because the LiveData
        // parameter follows.
        sb.append("    fun getById(");
        if (table.containsId()) {
            for (final Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(AndroidKotlinGenerator.toKotlinType(property)).append(", ");
                }
            }
        }
        sb.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("LiveData: MutableLiveData<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">) {\n");
        sb.append("        IO.diskIOExecutor.execute {\n");
        // The DAO load call receives the same keys in the same order as getById's parameters.
        sb.append("            val ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.getDatabase().").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Dao().load").append(JavaEntityGenerator2.toClassName(table.getName())).append("(");
        if (table.containsId()) {
            for (final Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    sb.append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
                }
            }
            // These two deletes remove the trailing space and comma after the last key, turning
            // load(id, shopId, into load(id, shopId; they run whenever containsId() is true, so in
            // that case at least one property must be a primary key.
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")\n");
        sb.append("            IO.main.post { ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("LiveData.postValue(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") }\n");
        sb.append("        }\n");
        sb.append("    }\n");

        sb.append("\n");
        // to<Entity> maps each <Entity>Data row to an <Entity> through that class's constructor
        // and collects the results in a new ArrayList.
        sb.append("    companion object {\n");
        sb.append("    \tfun to").append(JavaEntityGenerator2.toClassName(table.getName())).append("(list: List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("Data>): List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");
        sb.append("     \t   val res = ArrayList<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">()\n");
        sb.append("     \t   list.forEach { res.add(").append(JavaEntityGenerator2.toClassName(table.getName())).append("(it)) }\n");
        sb.append("     \t   return res\n");
        sb.append("   \t }\n");
        sb.append("    }\n");

        // For each reference, e.g. order referencing customer, this emits override fun
        // loadCustomerOrders(customer: Customer, limit, offset, resultLiveData), so the generated
        // class's supertype must declare a matching method.
        for (Table manyToOneReference : table.getManyToOneReferences()) {
            sb.append(" override fun load").append(JavaEntityGenerator2.toClassName(manyToOneReference.getName())).append(JavaEntityGenerator2.toClassName(table.getName())).append("s(").append(JavaEntityGenerator2.toCamelCase(manyToOneReference.getName())).append(": ").append(JavaEntityGenerator2.toClassName(manyToOneReference.getName())).append(", limit: Long, offset: Long, resultLiveData: MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>) {\n");
            sb.append("        IO.diskIOExecutor.execute {\n");
            sb.append("    \t\t   val list = ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.getDatabase().").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Dao().load").append(JavaEntityGenerator2.toClassName(manyToOneReference.getName())).append(JavaEntityGenerator2.toClassName(table.getName())).append("sSync(");
            // Key arguments are read from the reference parameter, e.g. customer.id; their
            // trailing comma stays because offset, limit follow.
            for (final Property property : manyToOneReference.getProperties()) {
                if (property.isPrimaryKey()) {
                    sb.append(JavaEntityGenerator2.toCamelCase(manyToOneReference.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
                }
            }
            sb.append("offset, limit)\n");
            sb.append("            val count = ").append(JavaEntityGenerator2.toClassName(table.getDatabase().getName())).append("Database.getDatabase().").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Dao().loadCount").append(JavaEntityGenerator2.toClassName(manyToOneReference.getName())).append(JavaEntityGenerator2.toClassName(table.getName())).append("sSync(");
            // Records whether any key was written, so the comma strip runs only when one was; with
            // no keys the count call becomes …sSync().
            boolean hasPrimaryKey = false;
            for (final Property property : manyToOneReference.getProperties()) {
                if (property.isPrimaryKey()) {
                    sb.append(JavaEntityGenerator2.toCamelCase(manyToOneReference.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ");
                    hasPrimaryKey = true;
                }
            }
            if (hasPrimaryKey) {
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append(")\n");
            // Posts the converted page together with the separate count, just as writeLoadAll
            // does.
            sb.append("            IO.main.post { resultLiveData.postValue(RestResult(to").append(JavaEntityGenerator2.toClassName(table.getName())).append("(list), count)) }\n");
            sb.append("        }\n");
            sb.append("    }\n");
        }
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
