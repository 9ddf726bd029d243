/*
 * Renders the body of a Dagger module as text for every table in the database of the template's
 * table, not just that one table. Seven passes over the same table list append, in order: Android
 * injector contributions for fragments, then for activities; view model map bindings; singleton
 * DAO providers; singleton Retrofit service providers; and named API and database repository
 * providers. Each pass emits one block per table, so the output groups blocks by kind rather than
 * by table. Only member declarations are produced, with no class header or imports.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class DaggerModuleGenerator extends ConfiguredTemplate {

	public DaggerModuleGenerator(final File target, final Table table) {
		super(target, table);
	}

	@Override
	protected final String render() {
		// The table, its database and that database's app must be non-null; the app name is read
		// only in the DAO block.
		StringBuilder builder=new StringBuilder();
		
		builder.append("\n")
		//ContributesAndroidInjector
		.append("\n");
		// For a table whose class name comes back as Order, this emits
		// contributeOrderDetailFragment and contributeOrderListFragment, each returning the
		// matching fragment type.
		for(Table table:this.table.getDatabase().getTables()) {
			builder.append("\t    @ContributesAndroidInjector \n")
			.append("\t    abstract ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("DetailFragment contribute").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("DetailFragment();\n")
			.append("\n")
			.append("\t    @ContributesAndroidInjector \n")
			.append("\t    abstract ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("ListFragment contribute").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("ListFragment();\n")
			.append("\n");
		}
		builder.append("\n");
		// Same pattern for each table's detail and list activities.
		for(Table table:this.table.getDatabase().getTables()) {
			builder.append("\t    @ContributesAndroidInjector \n")
			.append("\t    abstract ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("DetailActivity contribute").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("DetailActivity();\n")
			.append("\n")
			.append("\t    @ContributesAndroidInjector \n")
			.append("\t    abstract ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("ListActivity contribute").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("ListActivity();\n")
			.append("\n");
		}
		
		
		//providesViewModels
		builder.append("\n");
		// Each binding is keyed by the ViewModel class, and its parameter is named by toCamelCase
		// plus ViewModel; for Order the method is bindOrderViewModel.
		for(Table table:this.table.getDatabase().getTables()) {
			builder.append("\t\t @Binds\n")
			.append("\t\t @IntoMap\n")
			.append("\t\t @ViewModelKey(").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("ViewModel.class)\n")
			.append("\t\t abstract ViewModel bind").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("ViewModel(").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("ViewModel\n")
			.append("\t\t ").append(JavaEntityGenerator2.toCamelCase(table.getName()))
			.append("ViewModel);\n");
		}
		
		//providesDao
		builder.append("\n");
		// The DAO parameter type is the app name followed by Db, and the body calls a getter on it
		// named by toCamelCase plus Dao, so the generated database class needs one such method per
		// table.
		for(Table table:this.table.getDatabase().getTables()) {
			builder.append("\t\t @Singleton\n")
			.append("\t\t @Provides\n")
			.append("\t\t ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("Dao provide").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("Dao(").append(table.getDatabase().getApp().getName())
			.append("Db db) {\n")
			.append("\t\t\t return db.").append(JavaEntityGenerator2.toCamelCase(table.getName()))
			.append("Dao();\n")
			.append("\t\t }\n");
		}
		
		//providesApiService
		builder.append("\n");
		// Every service gets its own Retrofit.Builder that shares the injected OkHttpClient and
		// Gson and reads its base URL from FlavorEnvironmentConstants.ENV in the generated app.
		for(Table table:this.table.getDatabase().getTables()) {
			builder.append("\t\t @Singleton\n")
			.append("\t\t @Provides\n")
			.append("\t\t ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("Service provide").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("Service(OkHttpClient client, Gson gson) {\n")
			.append("\t\t\t return new Retrofit.Builder()\n")
			.append("\t\t\t .baseUrl(FlavorEnvironmentConstants.ENV.getUrl())\n")
			.append("\t\t\t .addConverterFactory(GsonConverterFactory.create(gson))\n")
			.append("\t\t\t .client(client)\n")
			.append("\t\t\t .build()\n")
			.append("\t\t\t .create(").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("Service.class);\n")
			.append("\t\t }\n");
		}
		
		//providesAPIRepository
		builder.append("\n");
		// An s is appended to the class name, so Order gives the qualifier apiOrdersRepo, the
		// return type OrdersRepository and the class OrdersApiRepository built from AppExecutors.
		for(Table table:this.table.getDatabase().getTables()) {
			builder.append("\t\t\t@Provides\n")
			.append("\t\t\t@Named(\"api").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sRepo\")\n")
			.append("\t\t\t public ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sRepository provide").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sApiRepository(AppExecutors appExecutors) {\n")
			.append("\t\t\t\treturn new ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sApiRepository(appExecutors);\n")
			.append("\t\t\t}\n");
		}
		
		//providesDaoRepository
		builder.append("\n");
		// Same shape as the api block, but with "db" in place of "api" in the qualifier and the
		// repository class.
		for(Table table:this.table.getDatabase().getTables()) {
			builder.append("\t\t\t@Provides\n")
			.append("\t\t\t@Named(\"db").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sRepo\")\n")
			.append("\t\t\t public ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sRepository provide").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sDbRepository(AppExecutors appExecutors) {\n")
			.append("\t\t\t\treturn new ").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append("sDbRepository(appExecutors);\n")
			.append("\t\t\t}\n");
		}
		
		
		builder.append("\n");
		return builder.toString();
	}

}
