/*
 * Renders a file holding only a Java package statement for the configured name.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import java.io.File;

public final class PackageLineGenerator extends FileTemplate {

	private String packageName;

	public PackageLineGenerator(final File file) {
		super(file);
	}

	@Override
	protected final String render() {
		StringBuilder builder=new StringBuilder();
		
		// If no package name is set, the text null is written in its place.
		builder.append("package ").append(packageName).append(";\n");
		
		return builder.toString();
	}

	public final PackageLineGenerator setPackageName(final String packageName) {
		this.packageName = packageName;
		return this;
	}

}
