/*
 * Renders a fixed Kotlin source for an open generic QueryResult holding a nullable list, a count
 * and a message; only the package name varies.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import java.io.File;

public final class QueryResultGenerator extends FileTemplate {

	private String packageName;

	public QueryResultGenerator(final File file) {
		super(file);
	}

	@Override
	protected final String render() {
		StringBuilder builder=new StringBuilder();
		
		// No semicolon follows the name, since Kotlin does not need one; both generated RestResult
		// classes extend this class and call its (list, count) constructor.
		builder.append("package ").append(packageName).append("\n");
		builder.append("\n");
		builder.append("open class QueryResult<T> {\n"
		+"\n"
		+"    var list: List<T>? = null\n"
		+"    var count: Long? = 0\n"
		+"    var message: String? = null\n"
		+"\n"
		+"    constructor() {}\n"
		+"\n"
		+"    constructor(list: List<T>, count: Long) : super() {\n"
		+"        this.list = list\n"
		+"        this.count = count\n"
		+"    }\n"
		+"}\n");
		
		
		return builder.toString();
	}

	public final QueryResultGenerator setPackageName(final String packageName) {
		this.packageName = packageName;
		return this;
	}

}
