/*
 * Builds the source of a Java Dagger module named AppModule that wires network and database access
 * for every table of the given Database. render first writes the imports for each table, then
 * singleton providers for Gson and an OkHttpClient. It then makes four passes over
 * database.getTables(): a DAO provider taken from the table's database class, a Retrofit service
 * provider, and two @Named repository providers. Every pass reads the same list in the same order,
 * so each table gets one method of each kind. The module includes ViewModelModule, a class this
 * generator does not emit.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class JavaAppModuleGenerator extends ConfiguredTemplate {

    /**
     * Supplies the table list; each table also reaches its owning database name through
     * table.getDatabase().
     */
    private Database database;

    public JavaAppModuleGenerator(File filePath, Database database, String packagePrefix) {
        super(filePath, null);
        this.database = database;
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di;").append( "\n" );

        sb.append( "\n" );

        // Services is imported once; its getUrl() supplies the base URL for every generated
        // Retrofit service.
        sb.append( "import ").append(prefix).append( ".api.Services;" ).append( "\n" );


        // Five imports per table: service, database, DAO and both repositories. The database
        // import uses table.getDatabase().getName() without conversion and is written once per
        // table, so two tables in database Shop each write import prefix.db.ShopDatabase;.
        for(Table table: database.getTables()) {
            sb.append( "import ").append(prefix).append( ".api.").append(JavaEntityGenerator2.toClassName(table.getName())).append("Service;" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".db.").append(table.getDatabase().getName()).append("Database;" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".db.").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao;" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".repo.db.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository;" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".repo.api.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository;" ).append( "\n" );
        }

        sb.append( "import com.google.gson.Gson;" ).append( "\n" );

        sb.append( "import com.google.gson.GsonBuilder;" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        sb.append( "import java.util.concurrent.TimeUnit;" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        sb.append( "import javax.inject.Named;" ).append( "\n" );
        sb.append( "import javax.inject.Singleton;" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        sb.append( "import dagger.Module;" ).append( "\n" );
        sb.append( "import dagger.Provides;" ).append( "\n" );
        sb.append( "import okhttp3.OkHttpClient;" ).append( "\n" );
        sb.append( "import retrofit2.Retrofit;" ).append( "\n" );
        sb.append( "import retrofit2.converter.gson.GsonConverterFactory;" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        // The output depends on ViewModelModule being in the same package, because it is named
        // without an import.
        sb.append( "@Module(includes = {ViewModelModule.class})" ).append( "\n" );
        sb.append( "class AppModule {" ).append( "\n" );
        sb.append( "" ).append( "\n" );

        sb.append( "" ).append( "\n" );
        sb.append( "    @Singleton" ).append( "\n" );
        sb.append( "    @Provides" ).append( "\n" );
        sb.append( "    Gson provideGson() {" ).append( "\n" );
        sb.append( "        return new GsonBuilder()" ).append( "\n" );
        sb.append( "                .create();" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );
        sb.append( "" ).append( "\n" );
        sb.append( "    @Singleton" ).append( "\n" );
        sb.append( "    @Provides" ).append( "\n" );
        // The generated client fixes both read and connect timeouts at 60 seconds; to change them,
        // edit these literal lines.
        sb.append( "    OkHttpClient provideOkHttpClient() {" ).append( "\n" );
        sb.append( "        return new OkHttpClient.Builder()" ).append( "\n" );
        sb.append( "                .readTimeout(60, TimeUnit.SECONDS)" ).append( "\n" );
        sb.append( "                .connectTimeout(60, TimeUnit.SECONDS)" ).append( "\n" );
        sb.append( "                .build();" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        // Each DAO provider takes the table's <DatabaseName>Database as a parameter and returns
        // db.<camelCase>Dao(); nothing in this module provides that database, so it must come from
        // another module. For a table in database Shop whose converters give Order and order, this
        // emits OrderDao provideOrderDao(ShopDatabase db) returning db.orderDao().
        for(Table table: database.getTables()) {
            sb.append( "\t\t @Singleton" ).append( "\n" );
            sb.append( "\t\t @Provides" ).append( "\n" );
            sb.append( "\t\t " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao provide").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao(")
                    .append(table.getDatabase().getName()).append("Database db) {" ).append( "\n" );
            sb.append( "\t\t\t return db." ).append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Dao();" ).append( "\n" );
            sb.append( "\t\t }" ).append( "\n" );
        }

        sb.append( "" ).append( "\n" );

        // Each service gets its own Retrofit instance, built from the shared singleton
        // OkHttpClient and Gson, and create(XService.class) has Retrofit implement the interface.
        // @Singleton keeps one service per component.
        for(Table table: database.getTables()) {
            sb.append( "\t\t @Singleton" ).append( "\n" );
            sb.append( "\t\t @Provides" ).append( "\n" );
            sb.append( "\t\t " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("Service provide").append(JavaEntityGenerator2.toClassName(table.getName())).append("Service(OkHttpClient client, Gson gson) {" ).append( "\n" );
            sb.append( "\t\t\t return new Retrofit.Builder()" ).append( "\n" );
            sb.append( "\t\t\t .baseUrl(Services.getUrl())" ).append( "\n" );
            sb.append( "\t\t\t .addConverterFactory(GsonConverterFactory.create(gson))" ).append( "\n" );
            sb.append( "\t\t\t .client(client)" ).append( "\n" );
            sb.append( "\t\t\t .build()" ).append( "\n" );
            sb.append( "\t\t\t .create(" ).append(JavaEntityGenerator2.toClassName(table.getName())).append("Service.class);" ).append( "\n" );
            sb.append( "\t\t }" ).append( "\n" );
        }

        sb.append( "" ).append( "\n" );
        

        // Repository providers are unscoped, so each injection gets a new instance. They are told
        // apart by the qualifier string api + class name + sRepo; for Order this is
        // @Named("apiOrdersRepo"), and injection sites must spell it exactly the same way.
        for(Table table: database.getTables()) {
        
            sb.append( "\t\t\t@Provides" ).append(    "\n" );
            sb.append( "\t\t\t@Named(\"api").append(JavaEntityGenerator2.toClassName(table.getName())).append("sRepo\")" ).append(    "\n" );
            sb.append( "\t\t\t public " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository provide").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository() {" ).append(    "\n" );
            sb.append( "\t\t\t\treturn new " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository();" ).append(    "\n" );
            sb.append( "\t\t\t}" ).append(    "\n" );
        }

        sb.append( "" ).append( "\n" );


        // Same shape as the api pass with a db prefix; for Order it writes @Named("dbOrdersRepo")
        // returning new OrderDaoDbRepository().
        for(Table table: database.getTables()) {
        
            sb.append( "\t\t\t@Provides" ).append(    "\n" );
            sb.append( "\t\t\t@Named(\"db").append(JavaEntityGenerator2.toClassName(table.getName())).append("sRepo\")" ).append(    "\n" );
            sb.append( "\t\t\t public " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository provide").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository() {" ).append(    "\n" );
            sb.append( "\t\t\t\treturn new " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository();" ).append(    "\n" );
            sb.append( "\t\t\t}" ).append(    "\n" );
        }

        sb.append( "" ).append( "\n" );
    
        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
