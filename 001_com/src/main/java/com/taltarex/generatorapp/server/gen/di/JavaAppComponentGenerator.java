/*
 * Emits a fixed Java Dagger component interface named AppComponent in the prefix's di package;
 * only the package line and the App import depend on the prefix. The component lists
 * AndroidInjectionModule, AppModule and ActivityModule. AppModule and ActivityModule are the class
 * names written by the app and activity module generators into this same package.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public final class JavaAppComponentGenerator extends ConfiguredTemplate {

    public JavaAppComponentGenerator(File filePath, String packagePrefix) {
        super(filePath, null);
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di;").append( "\n" );

        sb.append( "\n" );

        sb.append( "import android.app.Application;" ).append( "\n" );

        sb.append( "\n" );

        // App is expected directly under the prefix, one level above di, because inject(App) names
        // it.
        sb.append( "import ").append(prefix).append(  ".App;").append( "\n" );
        sb.append( "\n" );
        sb.append( "import dagger.BindsInstance;" ).append( "\n" );
        sb.append( "import dagger.Component;" ).append( "\n" );
        sb.append( "import dagger.android.AndroidInjectionModule;" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "import javax.inject.Singleton;" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "@Singleton" ).append( "\n" );
        sb.append( "@Component(modules = {" ).append( "\n" );
        sb.append( "        AndroidInjectionModule.class, AppModule.class, ActivityModule.class" ).append( "\n" );
        sb.append( "})" ).append( "\n" );
        sb.append( "interface AppComponent {" ).append( "\n" );
        // With the builder, the caller binds the Application instance through @BindsInstance
        // before calling build(), so any provider in the listed modules can take an Application
        // parameter.
        sb.append( "    @Component.Builder" ).append( "\n" );
        sb.append( "    interface Builder {" ).append( "\n" );
        sb.append( "        @BindsInstance" ).append( "\n" );
        sb.append( "        Builder application(Application application);" ).append( "\n" );
        
        sb.append( "\n" );
        sb.append( "        AppComponent build();" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );

        sb.append( "\n" );

        sb.append( "    void inject(App app);" ).append( "\n" );
        sb.append( "}" ).append( "\n" );


        return sb.toString();
    }
}
