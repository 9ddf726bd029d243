/*
 * Generates the same kind of Spring service class as PlainServiceWriter, but the emitted code
 * calls an @Autowired Dao field instead of opening a Connection in each method. writeHashCode
 * declares that field, named camelCase(table) + "Dao", and every other emitted body calls it, so
 * the field declaration must end up in the generated class. writeHeader and writeFooter emit
 * transaction annotation lines. Every overriding hook is final.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.util.Iterator;

public final class TransactionalServiceWriter extends PlainServiceWriter {

	public TransactionalServiceWriter(String rootPackage) {
		super(rootPackage);
	}
	

	@Override
	public final void writeEntity(Table table, StringBuilder builder) {
		// The imports include no java.sql or DB classes, because the emitted bodies use only the
		// injected Dao; daoPackage and modelPackage must still be set first.
		builder.append("import ").append(daoPackage).append(".QueryResult;\n");
		builder.append("import ").append(daoPackage).append(".").append(JavaEntityGenerator.toClassName(table.getName()))
				.append("Dao;\n");
		builder.append("import ").append(modelPackage).append(".").append(JavaEntityGenerator.toClassName(table.getName()))
				.append(";\n");
		builder.append("import javax.transaction.Transactional;\n");
		builder.append("import javax.transaction.Transactional.TxType;\n");
		builder.append("import org.springframework.beans.factory.annotation.Autowired;\n");
		builder.append("import org.springframework.stereotype.Service;\n");
	}
	
	@Override
	public final void writeFooter(StringBuilder builder) {
		// A bare @Transactional uses the default TxType; writeHeader instead emits NOT_SUPPORTED,
		// which runs the method outside any transaction.
		builder.append("	@Transactional\n");		
	}
	@Override
	public final void writeHeader(StringBuilder builder) {
		builder.append("	@Transactional(value=TxType.NOT_SUPPORTED)\n");	
		
	}
	@Override
	public final void writeTableHeader(Table table, StringBuilder builder) {
		// The emitted statement uses column, value, limit, offset and orderStr directly, so the
		// generated method signature must declare all five.
		builder.append("		return ").append(JavaEntityGenerator.toCamelCase(table.getName()))
		.append("Dao.filter(column, value, limit, offset, orderStr);\n");
		
	}
	@Override
	public final void writeTableFooter(Table table, StringBuilder builder) {
		builder.append("		return ").append(JavaEntityGenerator.toCamelCase(table.getName()))
		.append("Dao.filterWithParents(column, value, limit, offset, orderStr);\n");
		
	}
	
	@Override
	public final void writeFields(Table table, StringBuilder builder) {
		builder.append("		return ").append(JavaEntityGenerator.toCamelCase(table.getName()))
		.append("Dao.select(limit, offset, orderStr);\n");
	}
	@Override
	public final void writeConstructor(Table table, StringBuilder builder) {
		builder.append("		return ").append(JavaEntityGenerator.toCamelCase(table.getName()))
		.append("Dao.selectWithParents(limit, offset, orderStr);\n");
		
	}
	
	@Override
	public final void writeGetters(Table table, StringBuilder builder) {
		// Unlike the parent, the key variables are passed as they are, without conversion to
		// String.
		builder.append("		return ").append(JavaEntityGenerator.toCamelCase(table.getName())).append("Dao.load(");
		boolean hasKey = false;
		for (Property column : table.getProperties()) {
			if(column.isPrimaryKey() ) {
				hasKey =true;
				builder.append(JavaEntityGenerator.toCamelCase(column.getName())).append(", ");						
			}
		}
		if(hasKey) {
			// Strips the ", " after the last key. For keys a and b the line becomes load(a, b);
			// and with no key it stays load().
			builder.deleteCharAt(builder.length() - 1);		
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(");\n");		
	}

	@Override
	public final void writeMethods(Table table, StringBuilder builder) {
		builder.append("		").append(JavaEntityGenerator.toCamelCase(table.getName())).append("Dao.removeAll();\n");
		
		
	}
	@Override
	public final void writeSetters(Table table, StringBuilder builder) {
		builder.append("		").append(JavaEntityGenerator.toCamelCase(table.getName())).append("Dao.removeRow(");
		boolean hasKey = false;
		for (Property column : table.getProperties()) {
			if(column.isPrimaryKey()) {
				hasKey =true;
				builder.append(JavaEntityGenerator.toCamelCase(column.getName())).append(", ");									
			}
		}
		if(hasKey) {
			builder.deleteCharAt(builder.length() - 1);		
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(");\n");
		
		
	}
	@Override
	public final void writeToString(Table table, StringBuilder builder) {
		builder.append("		").append(JavaEntityGenerator.toCamelCase(table.getName())).append("Dao.saveOrUpdate(")
				.append(JavaEntityGenerator.toCamelCase(table.getName())).append(");\n");
		
	}
	@Override
	public final void writeEquals(Table table, StringBuilder builder) {
		// No trim is needed here, because "column, value" always follows. For a single key id the
		// result is saveOrUpdate(id, column, value); and with no key it is saveOrUpdate(column,
		// value);.
		builder.append("	").append(JavaEntityGenerator.toCamelCase(table.getName())).append("Dao.saveOrUpdate(");
		for (Iterator<Property> iterator = table.getProperties().iterator(); iterator.hasNext();) {
			Property column = iterator.next();
			if(column.isPrimaryKey()) {
				builder.append(JavaEntityGenerator.toCamelCase(column.getName())).append(", ");									
			}
		}
	 
		builder.append("column, value);\n");
		
	}
	@Override
	public final void writeHashCode(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("	@Autowired\n");
		// Declares the injected Dao field of type toClassName(table) + "Dao" that every other
		// emitted body calls by name.
		builder.append("	private ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao ").append(JavaEntityGenerator.toCamelCase(table.getName())).append("Dao;\n");
		builder.append("\n");
		
	}
	@Override
	public final void writeImports(Table table, StringBuilder builder) {
		
	}
	@Override
	public final void writeAnnotations(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("@Service\n");
		// The class name is the output file's name with ".java" removed, so FooImpl.java gives
		// FooImpl. setOutputFile must be called first, otherwise getOutputFile() returns null and
		// getName() throws a NullPointerException.
		builder.append("public class ").append(getOutputFile().getName().replace(".java", "")).append(" implements ").append(JavaEntityGenerator.toClassName(table.getName())).append("Service {\n");
		builder.append("\n");
		
	}

}
