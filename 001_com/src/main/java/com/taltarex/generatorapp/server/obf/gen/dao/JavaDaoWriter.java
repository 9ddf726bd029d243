/*
 * Emits Java source fragments that connect a generated repository to a database DAO, writing one
 * fragment per operation into a StringBuilder the caller supplies. Each insert, update, delete and
 * load-all fragment runs the DAO call inside a Runnable on IO.getDiskIOExecutor(), then posts a
 * RestResult to resultLiveData through IO.getMain(). The database class, the DAO accessor and the
 * method names all come from the table name and database name via JavaEntityGenerator2. The
 * package name, paging and androidArch settings live in fields, so set them before any write call
 * that reads them.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public final class JavaDaoWriter implements DaoWriter {

    /**
     * When true, writeEntity adds a paging DataSource import and writeLoaders emits a
     * DataSource.Factory loader; it is false until setPaging changes it.
     */
    private boolean usePaging;
    /**
     * Prefix of the database import written by writeEntity; if setPackageName has not been called
     * first, StringBuilder appends the text null in its place.
     */
    private String packageName;

    /**
     * Emits header imports: the generated <Db>Database class under packageName.db, and, with
     * paging on, DataSource from the package that androidArch selects.
     */
    @Override
    public void writeEntity(Table table, StringBuilder sb) {
        sb.append("\n");

        final String dbClassName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        sb.append("import ").append(packageName).append(".db.").append(dbClassName).append("Database;\n");
        if (usePaging) {
            if (androidArch) {
                sb.append("import android.arch.paging.DataSource;\n");
            } else {
                sb.append("import androidx.paging.DataSource;\n");
            }
        }
    }

    /**
     * Java output has no list section, so this appends nothing.
     */
    @Override
    public void writeList(Table table, StringBuilder sb) {

    }

    /**
     * Emits a body that loads one page with the DAO's synchronous loadAll<Entity>sSync(offset,
     * limit) off the main thread; the enclosing generated method must declare offset, limit and
     * resultLiveData.
     */
    @Override
    public void writeLoadAll(Table table, StringBuilder sb) {
        sb.append("        IO.getDiskIOExecutor().execute(new Runnable() {\n");
        sb.append("             public void run() {\n");

        final String entityClassName = JavaEntityGenerator2.toClassName(table.getName());
        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        // With dbName Shop, daoName order and tableNameUcc Order, this emits "final List<Order>
        // list = ShopDatabase.getDatabase().orderDao().loadAllOrdersSync(offset, limit);".
        sb.append("\t\t\t\t\t\tfinal List<").append(entityClassName).append("> list = ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().loadAll").append(tableNameUcc).append("sSync(offset, limit);\n");

        sb.append("                 IO.getMain().post(new Runnable() {\n");
        sb.append("                     @Override\n");
        sb.append("                     public void run() {\n");
        // The count given to RestResult is list.size(), the number of rows in this page only; no
        // separate count query is emitted.
        sb.append("                         resultLiveData.postValue(new RestResult(list, list.size()));\n");
        sb.append("                     }\n");
        sb.append("                 });\n");
        sb.append("             }\n");
        sb.append("        });\n");
    }

    /**
     * Emits a background call to insert<Entity>s with element 0 of an array named after the table
     * in camel case, so the enclosing generated method must supply that array with at least one
     * element.
     */
    @Override
    public void writeInsert(Table table, StringBuilder sb) {
        sb.append("        IO.getDiskIOExecutor().execute(new Runnable() {\n");
        sb.append("            public void run() {\n");

        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        final String tableNameLcc = JavaEntityGenerator2.toCamelCase(table.getName());
        // Assuming the names Shop, order and Order, this line reads
        // ShopDatabase.getDatabase().orderDao().insertOrders(order[0]); only the first element is
        // passed, even if the array holds more.
        sb.append("                ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().insert").append(tableNameUcc).append("s(").append(tableNameLcc).append("[0]);\n");

        sb.append("                IO.getMain().post(new Runnable() {\n");
        sb.append("                    @Override\n");
        sb.append("                    public void run() {\n");
        // The posted result echoes the object that was passed in, wrapped as a one-item list with
        // count 1, rather than anything the DAO call returns.
        sb.append("                        resultLiveData.postValue(new RestResult(Collections.singletonList(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]), 1));\n");
        sb.append("                    }\n");
        sb.append("                });\n");
        sb.append("            }\n");
        sb.append("        });\n");
    }

    /**
     * Same shape as writeInsert, but calls update<Entity>s on element 0 and posts that element
     * back.
     */
    @Override
    public void writeUpdate(Table table, StringBuilder sb) {
        sb.append("        IO.getDiskIOExecutor().execute(new Runnable() {\n");
        sb.append("            public void run() {\n");

        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        final String tableNameLcc = JavaEntityGenerator2.toCamelCase(table.getName());
        sb.append("                ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().update").append(tableNameUcc).append("s(").append(tableNameLcc).append("[0]);\n");

        sb.append("                IO.getMain().post(new Runnable() {\n");
        sb.append("                    @Override\n");
        sb.append("                    public void run() {\n");
        sb.append("                        resultLiveData.postValue(new RestResult(Collections.singletonList(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]), 1));\n");
        sb.append("                    }\n");
        sb.append("                });\n");
        sb.append("            }\n");
        sb.append("        });\n");
    }

    /**
     * Same shape as writeInsert, but calls delete<Entity>s; the deleted object itself is posted
     * back as a one-item result.
     */
    @Override
    public void writeDelete(Table table, StringBuilder sb) {
        sb.append("        IO.getDiskIOExecutor().execute(new Runnable() {\n");
        sb.append("            public void run() {\n");

        final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
        final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
        final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
        final String tableNameLcc = JavaEntityGenerator2.toCamelCase(table.getName());
        sb.append("                ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().delete").append(tableNameUcc).append("s(").append(tableNameLcc).append("[0]);\n");

        sb.append("                IO.getMain().post(new Runnable() {\n");
        sb.append("                    @Override\n");
        sb.append("                    public void run() {\n");
        sb.append("                        resultLiveData.postValue(new RestResult(Collections.singletonList(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("[0]), 1));\n");
        sb.append("                    }\n");
        sb.append("                });\n");
        sb.append("            }\n");
        sb.append("        });\n");
    }

    /**
     * With paging on, emits a public loadAll<Entity>sDS() method that returns the DAO's
     * DataSource.Factory; with paging off it appends nothing.
     */
    @Override
    public void writeLoaders(Table table, StringBuilder sb) {
        if (usePaging) {
            // write loadAll with DataSource.
            sb.append("    public DataSource.Factory loadAll").append(JavaEntityGenerator2.toClassName(table.getName())).append("sDS() {\n");
            final String dbName = JavaEntityGenerator2.toClassName(table.getDatabase().getName());
            final String daoName = JavaEntityGenerator2.toCamelCase(table.getName());
            final String tableNameUcc = JavaEntityGenerator2.toClassName(table.getName());
            sb.append("        return ").append(dbName).append("Database.getDatabase().").append(daoName).append("Dao().loadAll").append(tableNameUcc).append("sDS();\n");
            sb.append("    }\n");
        }
    }

    /**
     * Chooses the paging import in writeEntity: true selects android.arch.paging, false selects
     * androidx.paging; it is set only by the constructor.
     */
    private boolean androidArch;

    public JavaDaoWriter(boolean androidArch) {
        this.androidArch = androidArch;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns this so the call can be chained onto the constructor, e.g. new
     * JavaDaoWriter(false).setPaging(true).
     */
    public JavaDaoWriter setPaging(boolean usePaging) {
        this.usePaging = usePaging;
        return this;
    }
}
