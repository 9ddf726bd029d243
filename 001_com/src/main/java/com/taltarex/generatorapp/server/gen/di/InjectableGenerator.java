/*
 * Produces the text of an empty marker interface named Injectable in the prefix's di package; the
 * constructor stores the package prefix in the inherited prefix field, and render builds the whole
 * source from that prefix alone.
 */
package com.taltarex.generatorapp.server.gen.di;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;

import java.io.File;

public class InjectableGenerator extends ConfiguredTemplate {

    public InjectableGenerator(File filePath, String packagePrefix) {
        super(filePath, null);
        this.prefix = packagePrefix;
    }

    @Override
    protected String render() {
        StringBuilder sb = new StringBuilder();

        sb.append( "package ").append(prefix).append(  ".di;").append( "\n" );

        sb.append( "\n" );
        sb.append( "public interface Injectable {" ).append( "\n" );
        sb.append( "}" ).append( "\n" );
        return sb.toString();
    }
}
