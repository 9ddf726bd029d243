/*
 * Builds the Kotlin source of the Dagger module FragmentModule, the Kotlin counterpart of the Java
 * fragment module generator. render loops over database.getTables() twice. The first loop emits
 * detail and list fragment imports per table; the second emits a detail and a list
 * @ContributesAndroidInjector function per table, in that order. The class itself is abstract with
 * Kotlin's default public visibility, while its functions are internal.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinFragmentModuleGenerator extends ConfiguredTemplate {

    private Database database;

    public KotlinFragmentModuleGenerator(File filePath, Database database, String packagePrefix) {
        super(filePath, null);
        this.database = database;
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        // The output begins with an empty line before the package declaration; the other
        // generators in this package start directly with package.
        sb.append( "" ).append( "\n" );
        sb.append( "package ").append(prefix).append(  ".di" ).append( "\n" );

        sb.append( "\n" );

        for(Table table: database.getTables()) {
            // For converters giving order and Order under prefix com.x, these lines import
            // com.x.ui.order.OrderDetailFragment and com.x.ui.order.OrderListFragment.
            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment" ).append( "\n" );

            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("ListFragment" ).append( "\n" );
        }

        sb.append( "\n" );

        sb.append( "import dagger.Module" ).append( "\n" );
        sb.append( "import dagger.android.ContributesAndroidInjector" ).append( "\n" );

        sb.append( "\n" );
        sb.append( "@Module" ).append( "\n" );
        sb.append( "abstract class FragmentModule {" ).append( "\n" );
        sb.append( "" ).append( "\n" );

        // For class name Order, each table adds internal abstract fun
        // contributeOrderDetailFragment(): OrderDetailFragment and the list equivalent, each
        // followed by an empty line. The functions have no bodies because Dagger generates the
        // injectors.
        for(Table table: database.getTables()) {
            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    internal abstract fun contribute" ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailFragment(): ").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailFragment" ).append( "\n" );

            sb.append( "" ).append( "\n" );

            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    internal abstract fun contribute" ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListFragment(): ").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListFragment" ).append( "\n" );
            sb.append( "" ).append( "\n" );
        }


        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
