/*
 * Renders the Kotlin form of RestResult over QueryResult, with a nullable success flag, two
 * constructors and a toString; only the package name varies.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import java.io.File;

public final class RestResultKotlinGenerator extends FileTemplate {

	private String packageName;

	public RestResultKotlinGenerator(final File file) {
		super(file);
	}

	/**
	 * Unlike the Java form, this has no no-argument constructor and no (list, message, flag)
	 * constructor; success starts false, and only the (list, count) constructor sets it to true.
	 */
	@Override
	protected final String render() {
		StringBuilder builder=new StringBuilder();
		
		// toString reads the inherited list, count and message directly; the (message, flag)
		// constructor passes an empty ArrayList, so "err" with false prints RestResult
		// [success=false, getList()=[], getCount()=0, getMessage()=err].
		builder.append("package ").append(packageName).append("\n")
		.append("\n")
		.append("import java.util.ArrayList\n")
		.append("\n")
		.append("class RestResult<T> : QueryResult<T> {\n")
		.append("\n")
		.append("    var isSuccess: Boolean? = false\n")
		.append("\n")
		.append("    constructor(list: List<T>, count: Long) : super(list, count) {\n")
		.append("        isSuccess = true\n")
		.append("    }\n")
		.append("\n")
		.append("    constructor(string: String, b: Boolean) : super(ArrayList<T>(), 0) {\n")
		.append("        message = string\n")
		.append("        isSuccess = b\n")
		.append("    }\n")
		.append("\n")
		.append("    override fun toString(): String {\n")
		.append("        val builder = StringBuilder()\n")
		.append("        builder.append(\"RestResult [success=\")\n")
		.append("        builder.append(isSuccess)\n")
		.append("        builder.append(\", \")\n")
		.append("        if (list != null) {\n")
		.append("            builder.append(\"getList()=\")\n")
		.append("            builder.append(list)\n")
		.append("            builder.append(\", \")\n")
		.append("        }\n")
		.append("        builder.append(\"getCount()=\")\n")
		.append("        builder.append(count)\n")
		.append("        builder.append(\", \")\n")
		.append("        if (message != null) {\n")
		.append("            builder.append(\"getMessage()=\")\n")
		.append("            builder.append(message)\n")
		.append("        }\n")
		.append("        builder.append(\"]\")\n")
		.append("        return builder.toString()\n")
		.append("    }\n")
		.append("\n")
		.append("}\n");
		
		return builder.toString();
	}

	public final RestResultKotlinGenerator setPackageName(final String packageName) {
		this.packageName = packageName;
		return this;
	}

}
