/*
 * Builds, as text, a Spring Data repository interface for one table: writeEntity emits the imports
 * and writeAnnotations the @Repository interface declaration, while every other section writer
 * adds nothing, so the interface declares no methods of its own and takes its operations from
 * CrudRepository.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Table;

public final class SpringDataRepoGenerator extends PlainServiceWriter {

	public SpringDataRepoGenerator(String repoPackageName) {
		super(repoPackageName);
	}

	@Override
	public final void writeTableHeader(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeTableFooter(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeFields(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeConstructor(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeGetters(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeSetters(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeToString(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeEquals(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeHashCode(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeImports(Table table, StringBuilder builder) {

	}

	@Override
	public final void writeMethods(Table table, StringBuilder builder) {

	}

	/**
	 * The interface is named after the entity class plus DaoImp, whatever the output file is
	 * called, and fixes the id type to Long whatever the table's key column is.
	 */
	@Override
	public final void writeAnnotations(Table table, StringBuilder builder) {
		builder.append("@Repository\n");
		builder.append("public interface ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoImp extends CrudRepository<")
				.append(JavaEntityGenerator2.toClassName(table.getName())).append(", Long> {\n");
	}

	/**
	 * The entity import reads the inherited modelPackage, so it must be set before this runs.
	 */
	@Override
	public final void writeEntity(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("import org.springframework.data.repository.CrudRepository;\n");
		builder.append("\n");
		builder.append("\nimport ").append(modelPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
		builder.append("import org.springframework.stereotype.Repository;\n");

	}

}
