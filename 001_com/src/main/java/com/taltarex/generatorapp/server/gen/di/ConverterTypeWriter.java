package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

/**
 * Kotlin counterpart of AppInjectorGenerator: emits the AppInjector object into the .di package. It
 * builds AppComponent, injects the App, and injects every activity and every Injectable fragment
 * as they are created.
 */
public final class ConverterTypeWriter extends ConfiguredTemplate {

    public ConverterTypeWriter(File filePath, String packagePrefix) {
        super(filePath, null);
        this.prefix = packagePrefix;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di").append( "\n" );
        sb.append( "\n" );
        sb.append( "import android.app.Activity" ).append( "\n" );
        sb.append( "import android.app.Application" ).append( "\n" );
        sb.append( "import android.os.Bundle" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "import androidx.fragment.app.Fragment" ).append( "\n" );
        sb.append( "import androidx.fragment.app.FragmentActivity" ).append( "\n" );
        sb.append( "import androidx.fragment.app.FragmentManager" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "import ").append(prefix).append(  ".App").append( "\n" );
        sb.append( "\n" );
        sb.append( "import dagger.android.AndroidInjection" ).append( "\n" );
        sb.append( "import dagger.android.support.AndroidSupportInjection" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "object AppInjector {" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "    fun init(app: App) {" ).append( "\n" );
        sb.append( "        DaggerAppComponent.builder().application(app).build().inject(app)" ).append( "\n" );
        sb.append( "        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {" ).append( "\n" );
        sb.append( "            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {" ).append( "\n" );
        sb.append( "                handleActivity(activity)" ).append( "\n" );
        sb.append( "            }" ).append( "\n" );
        for (String callback : new String[] {"Started", "Resumed", "Paused", "Stopped", "Destroyed"}) {
            sb.append( "\n" );
            sb.append( "            override fun onActivity").append(callback).append("(activity: Activity) {" ).append( "\n" );
            sb.append( "            }" ).append( "\n" );
        }
        sb.append( "\n" );
        sb.append( "            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {" ).append( "\n" );
        sb.append( "            }" ).append( "\n" );
        sb.append( "        })" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );
        sb.append( "\n" );
        sb.append( "    private fun handleActivity(activity: Activity) {" ).append( "\n" );
        sb.append( "        AndroidInjection.inject(activity)" ).append( "\n" );
        sb.append( "        if (activity is FragmentActivity) {" ).append( "\n" );
        sb.append( "            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(" ).append( "\n" );
        sb.append( "                    object : FragmentManager.FragmentLifecycleCallbacks() {" ).append( "\n" );
        sb.append( "                        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {" ).append( "\n" );
        sb.append( "                            if (f is Injectable) {" ).append( "\n" );
        sb.append( "                                AndroidSupportInjection.inject(f)" ).append( "\n" );
        sb.append( "                            }" ).append( "\n" );
        sb.append( "                        }" ).append( "\n" );
        sb.append( "                    }, true)" ).append( "\n" );
        sb.append( "        }" ).append( "\n" );
        sb.append( "    }" ).append( "\n" );
        sb.append( "}" ).append( "\n" );

        return sb.toString();
    }
}
