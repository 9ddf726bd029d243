/*
 * Builds the Kotlin source of the Dagger module AppModule, following the Java app module generator
 * but in Kotlin syntax. render writes the package and per-table imports, then singleton Gson and
 * OkHttpClient providers. It then makes four passes over database.getTables(): DAO providers,
 * Retrofit service providers, and @Named api and db repository providers. Each pass visits the
 * tables in the same order, so every table gets one provider of each kind. The generated class is
 * internal and includes ViewModelModule, which this generator does not emit.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinAppModuleGenerator extends ConfiguredTemplate {

    /**
     * Only render reads it; each table also reaches its owning database through
     * table.getDatabase().
     */
    private Database database;

    /**
     * Passes null as the second base-class argument and sets the inherited prefix, which every
     * package and import line below concatenates.
     */
    public KotlinAppModuleGenerator(File filePath, Database database, String packagePrefix) {
        super(filePath, null);
        this.database = database;
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di").append( "\n" );

        sb.append( "\n" );

        // Services is imported once; the service providers read its url property, where the Java
        // output calls getUrl().
        sb.append( "import ").append(prefix).append( ".api.Services" ).append( "\n" );


        // Five imports per table, with no semicolons. The database import uses
        // table.getDatabase().getName() as is, so tables that share database Shop each repeat
        // import prefix.db.ShopDatabase.
        for(Table table: database.getTables()) {
            sb.append( "import ").append(prefix).append( ".api.").append(JavaEntityGenerator2.toClassName(table.getName())).append("Service" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".db.").append(table.getDatabase().getName()).append("Database" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".db.").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".repo.db.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".repo.api.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository" ).append( "\n" );
        }

        sb.append( "import com.google.gson.Gson" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        sb.append( "import javax.inject.Named" ).append( "\n" );
        sb.append( "import javax.inject.Singleton" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        sb.append( "import dagger.Module" ).append( "\n" );
        sb.append( "import dagger.Provides" ).append( "\n" );
        sb.append( "import okhttp3.OkHttpClient" ).append( "\n" );
        sb.append( "import retrofit2.Retrofit" ).append( "\n" );
        sb.append( "import retrofit2.converter.gson.GsonConverterFactory" ).append( "\n" );
        // GsonBuilder and TimeUnit are imported after the Retrofit lines here, in a different
        // order from the Java output, but the set of imported names is the same.
        sb.append( "import com.google.gson.GsonBuilder" ).append( "\n" );
        sb.append( "" ).append( "\n" );
        sb.append( "import java.util.concurrent.TimeUnit" ).append( "\n" );
        sb.append( "" ).append( "\n" );
        sb.append( "@Module(includes = arrayOf(ViewModelModule::class))" ).append( "\n" );
        sb.append( "internal class AppModule {" ).append( "\n" );
        sb.append( "" ).append( "\n" );

        sb.append( "" ).append( "\n" );
        sb.append( "    @Singleton" ).append( "\n" );
        sb.append( "    @Provides" ).append( "\n" );
        sb.append( "    fun provideGson(): Gson {" ).append( "\n" );
        sb.append( "        return GsonBuilder()" ).append( "\n" );
        sb.append( "                .create()" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );
        sb.append( "" ).append( "\n" );
        sb.append( "    @Singleton" ).append( "\n" );
        sb.append( "    @Provides" ).append( "\n" );
        // Both timeouts are hard-coded at 60 seconds in the emitted client; to change them, edit
        // these strings.
        sb.append( "    fun provideOkHttpClient(): OkHttpClient {" ).append( "\n" );
        sb.append( "        return OkHttpClient.Builder()" ).append( "\n" );
        sb.append( "                .readTimeout(60, TimeUnit.SECONDS)" ).append( "\n" );
        sb.append( "                .connectTimeout(60, TimeUnit.SECONDS)" ).append( "\n" );
        sb.append( "                .build()" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );

        // Unlike the Java output, no empty line separates the OkHttpClient provider from the first
        // DAO provider. For a table in database Shop whose converters give Order and order, this
        // emits fun provideOrderDao(db: ShopDatabase): OrderDao returning db.orderDao(). Nothing
        // in the module provides ShopDatabase itself.
        for(Table table: database.getTables()) {
            sb.append( "\t\t @Singleton" ).append( "\n" );
            sb.append( "\t\t @Provides" ).append( "\n" );
            sb.append( "\t\t fun provide" ).append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao(db: ")
                    .append(table.getDatabase().getName()).append("Database): ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao {" ).append( "\n" );
            sb.append( "\t\t\t return db." ).append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Dao()" ).append( "\n" );
            sb.append( "\t\t }" ).append( "\n" );
        }

        sb.append( "" ).append( "\n" );

        // Every service provider builds its own Retrofit from the shared singleton client and
        // Gson, with the base URL taken from Services.url. It uses ::class.java because Retrofit's
        // create takes a Java Class.
        for(Table table: database.getTables()) {
            sb.append( "\t\t @Singleton" ).append( "\n" );
            sb.append( "\t\t @Provides" ).append( "\n" );

            sb.append( "\t\t fun provide" ).append(JavaEntityGenerator2.toClassName(table.getName())).append("Service(client: OkHttpClient, gson: Gson): ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Service {" ).append( "\n" );
            sb.append( "\t\t\t return Retrofit.Builder()" ).append( "\n" );
            sb.append( "\t\t\t .baseUrl(Services.url)" ).append( "\n" );
            sb.append( "\t\t\t .addConverterFactory(GsonConverterFactory.create(gson))" ).append( "\n" );
            sb.append( "\t\t\t .client(client)" ).append( "\n" );
            sb.append( "\t\t\t .build()" ).append( "\n" );
            sb.append( "\t\t\t .create(" ).append(JavaEntityGenerator2.toClassName(table.getName())).append("Service::class.java)" ).append( "\n" );
            sb.append( "\t\t }" ).append( "\n" );
        }

        sb.append( "" ).append( "\n" );
        

        // The repository providers are unscoped, so each injection creates a new instance. The
        // qualifier is api + class name + sRepo, for example @Named("apiOrdersRepo") for Order,
        // and injection sites must use the same string.
        for(Table table: database.getTables()) {
            sb.append( "\t\t\t@Provides" ).append(    "\n" );
            sb.append( "\t\t\t@Named(\"api").append(JavaEntityGenerator2.toClassName(table.getName())).append("sRepo\")" ).append(    "\n" );
            sb.append( "\t\t\tfun provide" ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository(): ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository {" ).append(    "\n" );
            sb.append( "\t\t\t\treturn " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoApiRepository()" ).append(    "\n" );
            sb.append( "\t\t\t}" ).append(    "\n" );
        }

        sb.append( "" ).append( "\n" );

        // The db pass matches the api pass but uses the db qualifier prefix, for example
        // @Named("dbOrdersRepo") returning OrderDaoDbRepository().
        for(Table table: database.getTables()) {
            sb.append( "\t\t\t@Provides" ).append(    "\n" );
            sb.append( "\t\t\t@Named(\"db").append(JavaEntityGenerator2.toClassName(table.getName())).append("sRepo\")" ).append(    "\n" );
            sb.append( "\t\t\tfun provide" ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository(): ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository {" ).append(    "\n" );
            sb.append( "\t\t\t\treturn " ).append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository()" ).append(    "\n" );
            sb.append( "\t\t\t}" ).append(    "\n" );
        }

        sb.append( "" ).append( "\n" );
        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
