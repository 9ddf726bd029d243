package com.taltarex.generatorapp.server.obf.gen.template2;

import java.io.File;

/**
 * Renders the Java QueryResult class, the Java twin of QueryResultGenerator: one page of rows with
 * the count of all matching rows, and a message. The RestResult that RestResultJavaGenerator
 * writes extends it.
 */
public final class QueryResultWriter extends FileTemplate {

	private String packageName;

	public QueryResultWriter(final File file) {
		super(file);
	}

	@Override
	protected final String render() {
		StringBuilder builder=new StringBuilder();
		
		// A class in the default package gets no package line.
		if (packageName != null && packageName.length() > 0) {
			builder.append("package ").append(packageName).append(";\n");
			builder.append("\n");
		}
		builder.append("import java.util.List;\n"
		+"\n"
		+"public class QueryResult<T> {\n"
		+"\n"
		+"    private List<T> list;\n"
		+"    private long count;\n"
		+"    private String message;\n"
		+"\n"
		+"    public QueryResult() {\n"
		+"    }\n"
		+"\n"
		+"    public QueryResult(List<T> list, long count) {\n"
		+"        this.list = list;\n"
		+"        this.count = count;\n"
		+"    }\n"
		+"\n"
		+"    public List<T> getList() {\n"
		+"        return list;\n"
		+"    }\n"
		+"\n"
		+"    public void setList(List<T> list) {\n"
		+"        this.list = list;\n"
		+"    }\n"
		+"\n"
		+"    public long getCount() {\n"
		+"        return count;\n"
		+"    }\n"
		+"\n"
		+"    public void setCount(long count) {\n"
		+"        this.count = count;\n"
		+"    }\n"
		+"\n"
		+"    public String getMessage() {\n"
		+"        return message;\n"
		+"    }\n"
		+"\n"
		+"    public void setMessage(String message) {\n"
		+"        this.message = message;\n"
		+"    }\n"
		+"}\n");
		
		return builder.toString();
	}

	public final QueryResultWriter setPackageName(final String packageName) {
		this.packageName = packageName;
		return this;
	}

}
