package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

/**
 * Emits the Java AppInjector into the .di package: it builds AppComponent, injects the App, and
 * injects every activity and every Injectable fragment as they are created.
 */
public final class AppInjectorGenerator extends ConfiguredTemplate {

    public AppInjectorGenerator(File filePath, String packagePrefix) {
        super(filePath, null);
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di;").append( "\n" );
        sb.append( "\n" );
        sb.append( "import android.app.Activity;" ).append( "\n" );
        sb.append( "import android.app.Application;" ).append( "\n" );
        sb.append( "import android.os.Bundle;" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "import androidx.fragment.app.Fragment;" ).append( "\n" );
        sb.append( "import androidx.fragment.app.FragmentActivity;" ).append( "\n" );
        sb.append( "import androidx.fragment.app.FragmentManager;" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "import ").append(prefix).append(  ".App;").append( "\n" );
        sb.append( "\n" );
        sb.append( "import dagger.android.AndroidInjection;" ).append( "\n" );
        sb.append( "import dagger.android.support.AndroidSupportInjection;" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "public class AppInjector {" ).append( "\n" );
        sb.append( "    private AppInjector() {" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "    public static void init(App app) {" ).append( "\n" );
        sb.append( "        DaggerAppComponent.builder().application(app).build().inject(app);" ).append( "\n" );
        sb.append( "        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {" ).append( "\n" );
        sb.append( "            @Override" ).append( "\n" );
        sb.append( "            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {" ).append( "\n" );
        sb.append( "                handleActivity(activity);" ).append( "\n" );
        sb.append( "            }" ).append( "\n" );
        for (String callback : new String[] {"Started", "Resumed", "Paused", "Stopped", "Destroyed"}) {
            sb.append( "\n" );
            sb.append( "            @Override" ).append( "\n" );
            sb.append( "            public void onActivity").append(callback).append("(Activity activity) {" ).append( "\n" );
            sb.append( "            }" ).append( "\n" );
        }
        sb.append( "\n" );
        sb.append( "            @Override" ).append( "\n" );
        sb.append( "            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {" ).append( "\n" );
        sb.append( "            }" ).append( "\n" );
        sb.append( "        });" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "    private static void handleActivity(Activity activity) {" ).append( "\n" );
        sb.append( "        AndroidInjection.inject(activity);" ).append( "\n" );
        sb.append( "        if (activity instanceof FragmentActivity) {" ).append( "\n" );
        sb.append( "            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(" ).append( "\n" );
        sb.append( "                    new FragmentManager.FragmentLifecycleCallbacks() {" ).append( "\n" );
        sb.append( "                        @Override" ).append( "\n" );
        sb.append( "                        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {" ).append( "\n" );
        sb.append( "                            if (f instanceof Injectable) {" ).append( "\n" );
        sb.append( "                                AndroidSupportInjection.inject(f);" ).append( "\n" );
        sb.append( "                            }" ).append( "\n" );
        sb.append( "                        }" ).append( "\n" );
        sb.append( "                    }, true);" ).append( "\n" );
        sb.append( "        }" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );
        sb.append( "}" ).append( "\n" );

        return sb.toString();
    }
}
