/*
 * Renders Kotlin source for an empty Injectable interface in the prefix's di package, with no
 * semicolons since Kotlin needs none.
 */
package com.taltarex.generatorapp.server.gen.di;

import java.io.File;

public final class InjectableGenerator2 extends InjectableGenerator {

	public InjectableGenerator2(File file, String prefix) {
		super(file, prefix);
	}

	@Override
	protected final String render() {
		StringBuilder b=new StringBuilder();
		b.append("package "+prefix+".di\n");
		b.append("\n");
		b.append("interface Injectable\n");
		return b.toString();
	}
}
