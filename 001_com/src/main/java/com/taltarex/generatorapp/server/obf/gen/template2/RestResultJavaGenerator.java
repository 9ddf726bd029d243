/*
 * Renders a Java RestResult class that extends the generated QueryResult with a success flag,
 * three constructors and a toString. The text is fixed apart from the package name.
 */
package com.taltarex.generatorapp.server.obf.gen.template2;

import java.io.File;

public final class RestResultJavaGenerator extends FileTemplate {

	/**
	 * Used only in the package line; QueryResult is not imported, so it must share this package.
	 */
	private String packageName;

	public RestResultJavaGenerator(final File file) {
		super(file);
	}

	/**
	 * The generated code leans on QueryResult: it calls setMessage, getList, getCount and
	 * getMessage, which are the Java accessors of its Kotlin properties, and passes int 0 to its
	 * long count parameter, which Java widens.
	 */
	@Override
	protected final String render() {
		StringBuilder builder=new StringBuilder();
		
		// The (list, message, flag) constructor records count 0 whatever the list size, while the
		// (list, count) one always sets success to true. toString always prints the count but
		// skips a null list and a null message, so success true, list [a], count 1 and no message
		// give RestResult [success=true, getList()=[a], getCount()=1, ].
		builder.append("package ").append(packageName).append(";\n")
		.append("\n")
		.append("import java.util.ArrayList;\n")
		.append("import java.util.List;\n")
		.append("\n")
		.append("public class RestResult<T> extends QueryResult<T> {\n")
		.append("\n")
		.append("    private boolean success;\n")
		.append("\n")
		.append("\tpublic RestResult() {\n")
		.append("\t}\n")
		.append("\tpublic RestResult(List<T> list, String string, boolean b) {\n")
		.append("\t\tsuper(list, 0);\n")
		.append("\t\tsetMessage(string);\n")
		.append("\t\tsuccess = b;\n")
		.append("\t}\n")
		.append("    public RestResult(List<T> list, long count) {\n")
		.append("        super(list, count);\n")
		.append("        success = true;\n")
		.append("    }\n")
		.append("\n")
		.append("    public RestResult(String string, boolean b) {\n")
		.append("        super(new ArrayList<T>(), 0);\n")
		.append("        setMessage(string);\n")
		.append("        success = b;\n")
		.append("    }\n")
		.append("\n")
		.append("    public boolean isSuccess() {\n")
		.append("        return success;\n")
		.append("    }\n")
		.append("\n")
		.append("    public void setSuccess(boolean success) {\n")
		.append("        this.success = success;\n")
		.append("    }\n")
		.append("\n")
		.append("    @Override\n")
		.append("    public String toString() {\n")
		.append("        StringBuilder builder = new StringBuilder();\n")
		.append("        builder.append(\"RestResult [success=\");\n")
		.append("        builder.append(success);\n")
		.append("        builder.append(\", \");\n")
		.append("        if (getList() != null) {\n")
		.append("            builder.append(\"getList()=\");\n")
		.append("            builder.append(getList());\n")
		.append("            builder.append(\", \");\n")
		.append("        }\n")
		.append("        builder.append(\"getCount()=\");\n")
		.append("        builder.append(getCount());\n")
		.append("        builder.append(\", \");\n")
		.append("        if (getMessage() != null) {\n")
		.append("            builder.append(\"getMessage()=\");\n")
		.append("            builder.append(getMessage());\n")
		.append("        }\n")
		.append("        builder.append(\"]\");\n")
		.append("        return builder.toString();\n")
		.append("    }\n")
		.append("\n")
		.append("}\n")
		.append("\n");
		
		return builder.toString();
	}

	public final RestResultJavaGenerator setPackageName(final String packageName) {
		this.packageName = packageName;
		return this;
	}

}
