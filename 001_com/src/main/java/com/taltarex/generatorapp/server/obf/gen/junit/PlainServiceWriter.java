/*
 * Generates Java source text for a Spring service implementation class for one table, appending
 * each piece to a StringBuilder that the caller passes in. The caller picks the order by calling
 * the ModuleWriter hooks. The hook names do not describe what they emit. writeEntity emits the
 * import block and writeAnnotations emits the class declaration. Most other hooks emit a method
 * body that opens a Connection from DB.init() in try-with-resources and calls the table's
 * generated Dao. Type names come from JavaEntityGenerator.toClassName and variable names from
 * toCamelCase, applied to table and column names. The package and output-file fields are set
 * through chained setters before the hooks run.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator;
import com.taltarex.generatorapp.server.obf.gen.template2.ModuleWriter;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public class PlainServiceWriter implements ModuleWriter{

	protected String rootPackage;
	/**
	 * Package of the generated DB, QueryResult and Dao classes; until setDaoPackage runs it is
	 * null, and StringBuilder then writes "null" into the import lines.
	 */
	protected String daoPackage;
	/**
	 * Package of the generated model class, used for one import line; it stays null until
	 * setModelPackage is called.
	 */
	protected String modelPackage;
	/**
	 * Target file, which is only stored and returned here; TransactionalServiceWriter derives its
	 * generated class name from this file's name.
	 */
	private File outputFile;

	public PlainServiceWriter(String rootPackage) {
		super();
		this .rootPackage = rootPackage;
	}

	@Override
	public void writeHeader(StringBuilder builder) {}
	@Override
	public void writeGetters(Table table, StringBuilder builder) {
		builder.append("		try (Connection c = DB.init()) {\n");
		// Emits a body that returns the Dao's load result, passing every primary-key column as a
		// String; appending + "" to the column variable forces the String conversion.
		builder.append("			return new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).load(");
		boolean hasKey = false;
		for (Property column : table.getProperties()) {
			if(column.isPrimaryKey()) {
				hasKey =true;
				// Each key is followed by ", ". For keys id and code this yields load(id + "",
				// code + "", before the trim.
				builder.append(JavaEntityGenerator.toCamelCase(column.getName())).append(" + \"\", ");									
			}
		}
		if(hasKey) {
			// The two deletes strip the trailing ", " left by the last key. They run only when a
			// key was written, so a keyless table yields load() and nothing from "load(" is
			// removed.
			builder.deleteCharAt(builder.length() - 1);		
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(");\n");
		builder.append("		}\n");
		
	}

	@Override
	public void writeSetters(Table table, StringBuilder builder) {
		builder.append(" try (Connection c = DB.init()) {\n");
		// Keys are collected in a separate builder, and the separator goes only before the second
		// and later keys, so no trailing separator needs trimming.
		StringBuilder keys = new StringBuilder();
			for (Property column : table.getProperties()) {
				if(column.isPrimaryKey()) {
					keys.append(keys.length() == 0 ? "" : ", ").append(JavaEntityGenerator.toCamelCase(column.getName())).append(" + \"\"");
				}
		}
		// A table with no primary key gets no removeRow call, and the emitted try block stays
		// empty.
		if (keys.length() > 0) {
			builder.append(" new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).removeRow( ").append(keys).append(");\n");
		}
		builder.append(" \n");
		builder.append(" }catch(Exception e) {\n");
		builder.append(" e.printStackTrace();\n");
		builder.append(" throw e;\n");
		builder.append(" }\n");
		
		
	}
	@Override
	public void writeToString(Table table, StringBuilder builder) {
		builder.append("		try (Connection c = DB.init()) {\n");
		// The argument is a variable named after the table in camel case, so the enclosing
		// generated method must declare a parameter with that name.
		builder.append("			new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).saveOrUpdate(")
				.append(JavaEntityGenerator.toCamelCase(table.getName())).append(");\n");
		builder.append("		} catch (Exception e) {\n");
		builder.append("			e.printStackTrace();\n");
		builder.append("			throw e;\n");
		builder.append("		}\n");		
	}
	@Override
	public void writeEquals(Table table, StringBuilder builder) {
		// Emits only an opening and a closing try brace with nothing between them.
		builder.append(" try (Connection c = DB.init()) {\n");
		builder.append(" }");
		
	}
	@Override
	public void writeHashCode(Table table, StringBuilder builder) {
		
	}
	
	@Override
	public void writeImports(Table table, StringBuilder builder) {
		
		
	}

	@Override
	public void writeAnnotations(Table table, StringBuilder builder) {
		builder.append("@Service\n");
		// For a table whose class name is X, the declaration reads "public class XServiceImp
		// implements XService {".
		builder.append("public class ").append(JavaEntityGenerator.toClassName(table.getName())).append("ServiceImp implements ").append(JavaEntityGenerator.toClassName(table.getName())).append("Service {\n");
		builder.append("\n");
		
	}

	@Override
	public void writeEntity(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("import java.util.ArrayList;\n");
		builder.append("import java.util.Collections;\n");
		builder.append("import java.sql.Connection;\n");
		builder.append("import java.util.List;\n");
		builder.append("import java.sql.SQLException;\n");	
		builder.append("\n");
		builder.append("import org.springframework.beans.factory.annotation.Autowired;\n");
		builder.append("import org.springframework.stereotype.Service;\n");
		builder.append("import org.springframework.context.annotation.Primary;\n");
		builder.append("import org.springframework.transaction.annotation.Transactional;\n");
		builder.append("\n");
		builder.append("\n");
		builder.append("import ").append(daoPackage).append(".QueryResult;\n");
		builder.append("import ").append(daoPackage).append(".DB;\n");
		builder.append("import ").append(daoPackage).append(".").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao;\n");
		builder.append("import ").append(modelPackage).append(".").append(JavaEntityGenerator.toClassName(table.getName())).append(";\n");
		builder.append("\n");
	}
	
	@Override
	public void writeFields(Table table, StringBuilder builder) {
		// The catch only prints the stack trace, so on failure control falls through to the final
		// return of an empty QueryResult with a count of 0. writeConstructor, writeTableHeader and
		// writeTableFooter emit the same code, apart from indentation.
		builder.append(" try (Connection c = DB.init()) {\n");
		// The bare names limit and offset must be parameters of the enclosing generated method.
		builder.append(" return new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).select(limit, offset, \"\");\n");
		builder.append(" } catch (Exception e) {\n");
		builder.append(" e.printStackTrace();\n");
		builder.append(" }\n");
		
		builder.append(" return new QueryResult<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(new ArrayList<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(),0);\n");
		
	}
	@Override
	public void writeConstructor(Table table, StringBuilder builder) {
		builder.append(" try (Connection c = DB.init()) {\n");
		builder.append(" 	return new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).select(limit, offset, \"\");\n");
		builder.append(" } catch (Exception e) {\n");
		builder.append(" e.printStackTrace();\n");
		builder.append(" }\n");
		
		builder.append(" return new QueryResult<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(new ArrayList<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(),0);\n");
	}
	
	@Override
	public final void writeList(Table table, StringBuilder builder) {
		//no need 
		
	}
	
	/**
	 * Returns this so that setDaoPackage, setModelPackage and setOutputFile can be chained after
	 * the constructor.
	 */
	public PlainServiceWriter setDaoPackage(String string) {
		 daoPackage = string;
		 return this;
	}
	public PlainServiceWriter setModelPackage(String string) {
		 modelPackage = string;
		return this;
	}
	
	@Override
	public void writeTableHeader(Table table, StringBuilder builder) {
		builder.append(" try (Connection c = DB.init()) {\n");
		builder.append(" return new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).select(limit, offset, \"\");\n");
		builder.append(" } catch (Exception e) {\n");
		builder.append(" e.printStackTrace();\n");
		builder.append(" }\n");
		
		builder.append(" return new QueryResult<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(new ArrayList<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(),0);\n");
		
	}
	@Override
	public void writeTableFooter(Table table, StringBuilder builder) {
		builder.append(" try (Connection c = DB.init()) {\n");
		builder.append(" return new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).select(limit, offset, \"\");\n");
		builder.append(" } catch (Exception e) {\n");
		builder.append(" e.printStackTrace();\n");
		builder.append(" }\n");	
		builder.append(" return new QueryResult<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(new ArrayList<").append(JavaEntityGenerator.toClassName(table.getName())).append(">(),0);\n");		
	}
	@Override
	public void writeFooter(StringBuilder builder) {
		
	}
	@Override
	public void writeMethods(Table table, StringBuilder builder) {
		builder.append(" try (Connection c = DB.init()) {\n");
		// Emits a body that deletes every row through the Dao's removeAll and rethrows any
		// exception after printing it.
		builder.append(" new ").append(JavaEntityGenerator.toClassName(table.getName())).append("Dao(c).removeAll();\n");
		builder.append(" }catch(Exception e) {\n");
		builder.append(" e.printStackTrace();\n");
		builder.append(" throw e;\n");
		builder.append(" }\n");
		
	}
	public File getOutputFile() {
		return outputFile;
	}
	public PlainServiceWriter setOutputFile(File outputFile) {
		this.outputFile = outputFile;
		return this;
	}

}
