/*
 * Builds the source of a public Java Dagger module named FragmentModule in the prefix's di
 * package. render loops over database.getTables() twice: first for two imports per table from
 * prefix.ui.<camel-case name>, then for a detail-fragment and a list-fragment
 * @ContributesAndroidInjector method per table. Unlike the activity module, detail comes before
 * list in both loops.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class JavaFragmentModuleGenerator extends ConfiguredTemplate {

    /**
     * Supplies the fragment class names; only render reads it.
     */
    private Database database;

    public JavaFragmentModuleGenerator(File filePath, Database database, String packagePrefix) {
        super(filePath, null);
        this.database = database;
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di;").append( "\n" );

        sb.append( "\n" );

        for(Table table: database.getTables()) {
            // For a table whose converters give order and Order under prefix com.x, these two
            // lines import com.x.ui.order.OrderDetailFragment and
            // com.x.ui.order.OrderListFragment.
            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment;" ).append( "\n" );

            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("ListFragment;" ).append( "\n" );
        }

        sb.append( "\n" );

        sb.append( "import dagger.Module;" ).append( "\n" );
        sb.append( "import dagger.android.ContributesAndroidInjector;" ).append( "\n" );

        sb.append( "\n" );
        sb.append( "@Module" ).append( "\n" );
        // This class is public, while the Java ActivityModule is package-private; the
        // commented-out hint in that module is the place where FragmentModule would be referenced.
        sb.append( "public abstract class FragmentModule {" ).append( "\n" );
        sb.append( "" ).append( "\n" );

        // Each table adds two abstract parameterless methods, for example OrderDetailFragment
        // contributeOrderDetailFragment(), each followed by an empty line.
        for(Table table: database.getTables()) {
            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    abstract " ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailFragment contribute").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailFragment();" ).append( "\n" );
            
            sb.append( "" ).append( "\n" );

            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    abstract " ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListFragment contribute").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListFragment();" ).append( "\n" );

            sb.append( "" ).append( "\n" );
        }


        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
