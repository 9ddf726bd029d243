/*
 * Produces the Kotlin form of the activity module. It reuses the constructor and protected
 * database field of JavaActivityModuleGenerator but replaces its render. The output keeps the same
 * two-pass shape, imports first and then two @ContributesAndroidInjector functions per table,
 * written in Kotlin syntax: no semicolons, FragmentModule::class in the commented hint, internal
 * visibility, and return types after the colon.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinActivityModuleGenerator extends JavaActivityModuleGenerator {
    public KotlinActivityModuleGenerator(File filePath, Database database, String packagePrefix) {
        super(filePath, database, packagePrefix);
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        // The package line has no trailing semicolon, unlike the Java parent's output, and the
        // same holds for every import below.
        sb.append( "package ").append(prefix).append(  ".di").append( "\n" );

        sb.append( "\n" );

        for(Table table: database.getTables()) {
            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("ListActivity" ).append( "\n" );
            sb.append( "import ").append(prefix).append( ".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").
                    append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity" ).append( "\n" );
        }

        sb.append( "\n" );

        sb.append( "import dagger.Module" ).append( "\n" );
        sb.append( "import dagger.android.ContributesAndroidInjector" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "@Module" ).append( "\n" );
        // Declared internal, so the generated module is visible only inside its Kotlin module,
        // matching the internal AppComponent that lists it.
        sb.append( "internal abstract class ActivityModule {" ).append( "\n" );
        sb.append( "    // Include FragmentModule where necessary" ).append( "\n" );
        sb.append( "    //    @ContributesAndroidInjector(modules = {FragmentModule::class})" ).append( "\n" );

        sb.append( "" ).append( "\n" );

        // For class name Order, each table yields internal abstract fun
        // contributeOrderListActivity(): OrderListActivity and the matching detail function. No
        // empty line separates them, unlike the Java output.
        for(Table table: database.getTables()) {
            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    internal abstract fun contribute" ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListActivity(): ").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("ListActivity" ).append( "\n" );


            sb.append( "    @ContributesAndroidInjector" ).append( "\n" );
            sb.append( "    internal abstract fun contribute" ).append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailActivity(): ").append(JavaEntityGenerator2.toClassName(table.getName())).
                    append("DetailActivity" ).append( "\n" );
        }

        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
