/*
 * Builds the source of a Java Dagger module class named ActivityModule in the prefix's di package.
 * The constructor keeps the Database model and the package prefix. render walks
 * database.getTables() twice: first it emits two imports per table from the ui package, then two
 * @ContributesAndroidInjector methods per table, one for the list activity and one for the detail
 * activity. Both loops use the same table order, so the imports and methods line up table by
 * table.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public class JavaActivityModuleGenerator extends ConfiguredTemplate {


    /**
     * Protected, so KotlinActivityModuleGenerator can read the tables in its own render.
     */
    protected Database database;

    public JavaActivityModuleGenerator(File filePath, Database database, String packagePrefix ) {
        super(filePath, null);
        this.database = database;
        this.prefix = packagePrefix;
    }

    @Override
    protected String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di;").append( "\n" );

        sb.append( "\n" );

        for(Table table: database.getTables()) {
            // The import path is prefix.ui.<camel-case table name>.<class name>ListActivity; for
            // example, if the converters turn a table into order and Order and the prefix is
            // com.x, this writes import com.x.ui.order.OrderListActivity;.
            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("ListActivity;" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity;" ).append( "\n" );
        }

        sb.append( "\n" );

        sb.append( "import dagger.Module;" ).append( "\n" );
        sb.append( "import dagger.android.ContributesAndroidInjector;" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "@Module" ).append( "\n" );
        sb.append( "abstract class ActivityModule {" ).append( "\n" );
        // Both hint lines are written as comments in the output, so the generated module does not
        // reference FragmentModule.
        sb.append( "    // Include FragmentModule where necessary" ).append( "\n" );
        sb.append( "    //    @ContributesAndroidInjector(modules = {FragmentModule.class})" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        // Each contributes method is abstract and takes no parameters, because Dagger builds the
        // injector from the return type. That return type must match the class name imported in
        // the first loop.
        for(Table table: database.getTables()) {
            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    abstract " ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListActivity contribute").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListActivity();" ).append( "\n" );

            sb.append( "\n" );

            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    abstract " ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailActivity contribute").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailActivity();" ).append( "\n" );

            sb.append( "\n" );
        }

        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
