/*
 * Builds, as text, the Java source of a Hibernate-backed DAO class for one table by overriding the
 * section writers of PlainServiceWriter, each appending its piece to the shared StringBuilder.
 * writeEntity emits the imports, writeAnnotations the @Service class declaration, and
 * writeHashCode the session factory field and a lazy HibernateTemplate getter. The other overrides
 * emit statement bodies without method signatures, so they must land inside methods that declare
 * the column, value, orderStr, limit, offset, key and entity variables they use. Class and
 * variable names come from JavaEntityGenerator2 applied to the table name, and the output file
 * supplies the class's own name.
 */
package com.taltarex.generatorapp.server.obf.gen.junit;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class HibernateDaoGenerator extends PlainServiceWriter {
	
	/**
	 * Target file of the generated class, set by setOutputFile and read by getOutputFile and
	 * writeAnnotations; it must be set before writeAnnotations runs, because that method reads its
	 * name.
	 */
	private File file;

	
	public HibernateDaoGenerator(String daoPackage) {
		super(daoPackage);
	}

	/**
	 * Adds nothing; the generated imports come from writeEntity and the class declaration from
	 * writeAnnotations.
	 */
	@Override
	public final void writeHeader(StringBuilder builder) {
		
	}

	@Override
	public final void writeFooter(StringBuilder builder) {
		
	}

	/**
	 * Emits the body of a filtered, paged lookup: it counts the rows whose column equals value,
	 * then fetches one page of them, so the returned QueryResult pairs that page with the full
	 * match count. The column name is spliced into the HQL and reused as the named parameter, so
	 * for a column named name the query reads where name = :name.
	 */
	@Override
	public final void writeTableHeader(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("\t\tSession session = getHibernateTemplate().getSessionFactory().getCurrentSession();\n");
		builder.append("\n");

		// The HQL names the generated entity class, not the raw table, because HQL queries mapped
		// entities.
		builder.append("\t\tQuery query = session.createQuery(\"select count(*) from ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(" i where \" + column + \" = :\" + column);\n");
		builder.append("\n");
		// setString binds value as text, whatever the column's type.
		builder.append("\t\tquery.setString(column, value);\n");
		builder.append("\n");
		builder.append("\t\tLong count = (Long) query.uniqueResult();\n");
		builder.append("\n");

		// The order by clause is added only when orderStr is non-null and non-empty; otherwise no
		// ordering is requested.
		builder.append("\t\tquery = session.createQuery(\"select i from ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(" i where \" + column + \" = :\" + column +  (orderStr != null && orderStr.length() > 0 ? (\" order by \" + orderStr) : \"\")  );\n");
		builder.append("\t\tquery.setString(column, value);\n");
		builder.append("\t\t//query.setLong(\"offset\", offset);\n");
		builder.append("\t\t//query.setLong(\"limit\", limit);\n");
		// limit and offset are narrowed to int for the Query API; with limit 10 and offset 20 the
		// page holds matches 21 to 30.
		builder.append("\t\tquery.setMaxResults((int) limit);\n");
		builder.append("\t\tquery.setFirstResult((int) offset);\n");

		// The list variable is the camel-case table name plus s, and the return statement below
		// must use the same spelling.
		builder.append("\t\tList<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s = query.list();\n");

		builder.append("\n");

		builder.append("\t\treturn new QueryResult<>(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append("s, count);\n");
	}

	@Override
	public final void writeTableFooter(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("\t\t// TODO select parents\n");
		builder.append("\t\tSession session = getHibernateTemplate().getSessionFactory().getCurrentSession();\n");
		builder.append("\n");

		builder.append("\t\tQuery query = session.createQuery(\"select count(*) from ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(" i where \" + column + \" = :\" + column);\n");
		builder.append("\n");
		builder.append("\t\tquery.setString(column, value);\n");
		builder.append("\n");
		builder.append("\t\tLong count = (Long) query.uniqueResult();\n");
		builder.append("\n");

		builder.append("\t\tquery = session.createQuery(\"select i from ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(" i where \" + column + \" = :\" + column +  (orderStr != null && orderStr.length() > 0 ? (\" order by \" + orderStr) : \"\")  );\n");
		builder.append("\t\tquery.setString(column, value);\n");
		builder.append("\t\t//query.setLong(\"offset\", offset);\n");
		builder.append("\t\t//query.setLong(\"limit\", limit);\n");
		builder.append("\t\tquery.setMaxResults((int) limit);\n");
		builder.append("\t\tquery.setFirstResult((int) offset);\n");

		builder.append("\t\tList<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s = query.list();\n");

		builder.append("\n");

		builder.append("\t\treturn new QueryResult<>(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append("s, count);\n");
	}

	/**
	 * Emits a one-line body that loads the entity by id; the primary key name from FileTemplate is
	 * used as a variable, so the enclosing generated method must have a parameter of that name.
	 */
	@Override
	public final void writeGetters(Table table, StringBuilder builder) {
		builder.append("\t\treturn getHibernateTemplate().get(")
			.append(JavaEntityGenerator2.toClassName(table.getName()))
			.append(".class, ").append(FileTemplate.getPrimaryKeyName(table)).append(");\n");
	}

	/**
	 * Emits a body that loads every row of the entity and then deletes them all through the
	 * template.
	 */
	@Override
	public final void writeMethods(Table table, StringBuilder builder) {
		builder.append("\t\tgetHibernateTemplate().deleteAll(getHibernateTemplate().loadAll(").append(JavaEntityGenerator2.toClassName(table.getName())).append(".class));\n");
	}

	/**
	 * Emits a delete by key: the row is loaded first because HibernateTemplate.delete takes an
	 * entity instance rather than an id.
	 */
	@Override
	public final void writeSetters(Table table, StringBuilder builder) {
		builder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ")
			.append(JavaEntityGenerator2.toCamelCase(table.getName()))
			.append(" = getHibernateTemplate().get(").append(JavaEntityGenerator2.toClassName(table.getName()))
			.append(".class, ").append(FileTemplate.getPrimaryKeyName(table)).append(");\n");
		
		builder.append("\t\tgetHibernateTemplate().delete(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
	}

	/**
	 * Emits one saveOrUpdate call on a variable named after the camel-case table name, which the
	 * enclosing generated method must provide.
	 */
	@Override
	public final void writeToString(Table table, StringBuilder builder) {
		builder.append("\t\tgetHibernateTemplate().saveOrUpdate(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
	}

	/**
	 * Emits a body that reloads the row by key into a local of the camel-case name and calls
	 * update on it only when the load found a row, so a key with no row leaves the database
	 * untouched.
	 */
	@Override
	public final void writeEquals(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("\t\t").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append(" = getHibernateTemplate().get(").append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(".class, ").append(FileTemplate.getPrimaryKeyName(table)).append(");\n");
		builder.append("\n");
		builder.append("\t\tif (").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" != null) {\n");
		builder.append("\t\t\tgetHibernateTemplate().update(")
			.append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");

		builder.append("\t\t}\n");
	}

	@Override
	public final void writeHashCode(Table table, StringBuilder builder) {
		
		builder.append("\n");
		builder.append("\t// @Autowired\n");
		builder.append("\t// private DataSource dataSource;\n");
		// hibernateTemplate is left without injection, so the lazy getter below creates it from
		// sessionFactory.
		builder.append("\t//@Autowired\n");
		builder.append("\tprivate HibernateTemplate hibernateTemplate;\n");
		builder.append("\t@Autowired\n");
		builder.append("\tprivate SessionFactory sessionFactory;\n");
		builder.append("\n");
		builder.append("\tprivate HibernateTemplate getHibernateTemplate() {\n");
		builder.append("\t\tif(hibernateTemplate == null) {\n");
		builder.append("\t\t\thibernateTemplate = new HibernateTemplate(sessionFactory);\n");
		builder.append("\t\t}\n");
		builder.append("\t\treturn hibernateTemplate;\n");
		builder.append("\t}\n");
		

	}

	@Override
	public final void writeImports(Table table, StringBuilder builder) {
		
	}

	/**
	 * Emits a body that delegates to selectWithParents with the same limit, offset and orderStr,
	 * so a method of that name taking these three values must exist in the generated class.
	 */
	@Override
	public final void writeFields(Table table, StringBuilder builder) {
		
		builder.append("\t\treturn selectWithParents(limit, offset, orderStr);\n");
		
	}

	/**
	 * Emits an unfiltered paged select: the count covers the whole table, while the list holds
	 * only the page chosen by limit and offset, optionally ordered by orderStr.
	 */
	@Override
	public final void writeConstructor(Table table, StringBuilder builder) {
		builder.append("\n");
		builder.append("\t\t// TODO select parents\n");

		builder.append("\t\tSession session = getHibernateTemplate().getSessionFactory().getCurrentSession();\n");
		builder.append("\n");

		builder.append("\t\tLong count = (Long) session.createQuery(\"select count(*) from ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append("\").uniqueResult();\n");

		builder.append("\t\tCriteria criteria = session.createCriteria(")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(".class);\n");
		builder.append("\n");

		// The order by fragment is appended right after the alias; the trailing space in the
		// emitted i literal keeps the alias and order by apart.
		builder.append("\t\tQuery query = session.createQuery(\"select i from ")
				.append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(" i \" + "
						+ "(orderStr != null && orderStr.length() > 0 ? \"order by \"+ orderStr : \"\") );\n");
		builder.append("\t\t//query.setLong(\"offset\", offset);\n");
		builder.append("\t\t//query.setLong(\"limit\", limit);\n");
		builder.append("\t\tquery.setMaxResults((int) limit);\n");
		builder.append("\t\tquery.setFirstResult((int) offset);\n");

		builder.append("\t\tList<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ")
				.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s = query.list();\n");

		builder.append("\n");

		builder.append("\t\treturn new QueryResult<>(").append(JavaEntityGenerator2.toCamelCase(table.getName()))
				.append("s, count);\n");
	}

	/**
	 * Opens the generated class: its name is the output file's name with .java removed, so
	 * UserDaoImpl.java gives UserDaoImpl, and it implements the interface named after the entity
	 * class plus Dao. The brace stays open for the later sections.
	 */
	@Override
	public final void writeAnnotations(Table table, StringBuilder builder) {
		builder.append("@Service\n");
		builder.append("public class ").append(file.getName().replace(".java", "")).append(" implements ")
				.append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao {\n");
	}

	/**
	 * Emits the import block of the generated class; the last two imports read the inherited
	 * modelPackage and daoPackage, so both must be set before this runs, and QueryResult is
	 * imported from the DAO package.
	 */
	@Override
	public final void writeEntity(Table table, StringBuilder builder) {
		builder.append("import javax.transaction.Transactional;\n");
		builder.append("import javax.transaction.Transactional.TxType;\n");
		builder.append("import java.util.List;\n");
		builder.append("import org.hibernate.SessionFactory;\n");
		builder.append("import org.hibernate.Criteria;\n");
		builder.append("import org.hibernate.Query;\n");
		builder.append("import org.hibernate.Session;\n");
		builder.append("import org.springframework.beans.factory.annotation.Autowired;\n");

		builder.append("import org.springframework.orm.hibernate5.HibernateTemplate;\n");
		builder.append("import org.springframework.stereotype.Service;\n");

		builder.append("\n");
		builder.append("import ").append(modelPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName()))
				.append(";\n");
		builder.append("import ").append(daoPackage).append(".QueryResult;\n");
	}

	@Override
	public final File getOutputFile() {
		return file;
	}

	/**
	 * Returns this so the setter can be chained.
	 */
	@Override
	public final PlainServiceWriter setOutputFile(File file) {
		this.file = file;
		return this;
	}

}
