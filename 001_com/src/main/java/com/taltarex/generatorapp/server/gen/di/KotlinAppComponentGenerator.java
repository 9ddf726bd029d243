/*
 * Emits a fixed Kotlin Dagger component interface named AppComponent, the Kotlin counterpart of
 * the Java component generator; only the package and App import lines use the prefix. Modules are
 * listed with arrayOf and ::class, and the builder and inject members are written as Kotlin
 * functions without bodies.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public final class KotlinAppComponentGenerator extends ConfiguredTemplate {

    public KotlinAppComponentGenerator(File filePath, String packagePrefix) {
        super(filePath, null);
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di").append( "\n" );

        sb.append( "\n" );

        sb.append( "import android.app.Application" ).append( "\n" );

        sb.append( "\n" );

        // App must sit directly under the prefix, because fun inject(app: App) refers to it
        // through this import.
        sb.append( "import ").append(prefix).append(  ".App").append( "\n" );
        sb.append( "\n" );
        sb.append( "import dagger.BindsInstance" ).append( "\n" );
        sb.append( "import dagger.Component" ).append( "\n" );
        sb.append( "import dagger.android.AndroidInjectionModule" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "import javax.inject.Singleton" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "@Singleton" ).append( "\n" );
        sb.append( "@Component(modules = arrayOf(AndroidInjectionModule::class, AppModule::class, ActivityModule::class))" ).append( "\n" );
        // Internal, matching the internal AppModule and ActivityModule classes that the component
        // lists.
        sb.append( "internal interface AppComponent {" ).append( "\n" );
        sb.append( "    @Component.Builder" ).append( "\n" );
        sb.append( "    interface Builder {" ).append( "\n" );
        // @BindsInstance makes the Application passed to application() available for injection
        // once build() creates the component.
        sb.append( "        @BindsInstance" ).append( "\n" );
        sb.append( "        fun application(application: Application): Builder" ).append( "\n" );
        
        sb.append( "\n" );
        sb.append( "        fun build(): AppComponent" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "    fun inject(app: App)" ).append( "\n" );
        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
