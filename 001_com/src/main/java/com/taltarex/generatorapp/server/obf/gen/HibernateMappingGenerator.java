/*
 * Generates the entity classes through the inherited generateEntities, then builds one Hibernate
 * mapping XML document covering every table in the database and writes it to hibernate.mapping.xml
 * in sourceDir. Each table becomes a class element named by toClassName, with its raw name as the
 * table attribute. The table's key count decides whether its key columns become an id element, a
 * composite-id element or an empty placeholder. Every remaining column becomes a property element
 * whose type comes from getSqlType.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Generator that generates a Hibernate mapping XML file. (hibernate.mapping.xml)
 *
 */
public final class HibernateMappingGenerator extends JavaEntityGenerator2 {

// -------------------------------------------------------------------------------------------------
// public constructors
// -------------------------------------------------------------------------------------------------

    public HibernateMappingGenerator(final Database pDatabase,
                                     final File pSourceDir,
                                     final List<PlatformProperty> pPlatformProps,
                                     final Task pTask) {
        super(pDatabase, pSourceDir, pTask);
    }

// -------------------------------------------------------------------------------------------------
// public implementation of BasicGenerator
// -------------------------------------------------------------------------------------------------

    @Override
    public BasicGenerator generate() throws IOException {
        // Entities are generated first, so an IOException thrown there stops generate before any
        // mapping file is written.
        generateEntities();
        final StringBuilder mappingContent = new StringBuilder();
        // The header declares the Hibernate 3.0 mapping DTD, and its utf-8 encoding matches the
        // UTF-8 bytes written at the end.
        mappingContent.append("<?xml version = \"1.0\" encoding = \"utf-8\"?>\n");
        mappingContent.append("<!DOCTYPE hibernate-mapping PUBLIC \n");
        mappingContent.append("\"-//Hibernate/Hibernate Mapping DTD//EN\"\n");
        mappingContent.append("\"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\"> \n");
        mappingContent.append("<hibernate-mapping>\n");

        for (final Table table : database.getTables()) {
            mappingContent.append("\n");
            // The table attribute comes from table.getName() directly.
            mappingContent.append("   <class name = \"").append(toClassName(table.getName())).append("\" table = \"").append(table.getName()).append("\">\n");
            mappingContent.append("      \n");
            mappingContent.append("      <meta attribute = \"class-description\">\n");
            mappingContent.append("         This class contains the ").append(toCamelCase(table.getName())).append(" detail. \n");
            mappingContent.append("      </meta>\n");
            mappingContent.append("      \n");

            // The key count picks the key markup: 0 gives an empty id element with an explanatory
            // XML comment, 1 gives a single id element, and 2 or more give a composite-id element.
            switch (table.getCountIds()) {
                case 0:
                    mappingContent.append("      <id></id><!--no ids found in this class-->\n");
                    break;
                case 1:
                    // The inner break stops at the first primary-key property, so only one id
                    // element is written. If no property is flagged as a key, nothing is written
                    // for this case.
                    for (final Property property : table.getProperties()) {
                        if (property.isPrimaryKey()) {
                            mappingContent.append("      <id name = \"").append(toCamelCase(property.getName())).append("\" type = \"").append(getSqlType(property.getType())).append("\" column = \"").append(property.getName()).append("\">\n");
                            // Only autoincrement keys get the native generator child; any other
                            // single key gets an id element with no generator.
                            if (property.isAutoincrement()) {
                                mappingContent.append("         <generator class=\"native\"/>\n");
                            }
                            mappingContent.append("      </id>\n");
                            break;
                        }
                    }
                    break;
                default:
                    // Each key-property element has a name and a column but no type attribute,
                    // unlike the id and property elements.
                    mappingContent.append("   <composite-id>\n");
                    for (final Property staticProperty : table.getProperties()) {
                        final Property property;
                        if ((property = staticProperty).isPrimaryKey()) {
                            // Key properties use the camel-cased name with the raw column name, like
                            // the id and property elements.
                            mappingContent.append("      	<key-property name=\"").append(toCamelCase(property.getName())).append("\" column=\"").append(property.getName()).append("\"></key-property>\n");
                        }
                    }
                    mappingContent.append("      </composite-id>\n");
            }
            // This loop runs after whichever key branch was taken and skips key columns. For
            // example, a table with one key column and one plain column gets one id element
            // followed by one property element.
            for (final Property staticProperty : table.getProperties()) {
                final Property property;
                if (!(property = staticProperty).isPrimaryKey()) {
                    mappingContent.append("      <property name = \"").append(toCamelCase(property.getName())).append("\" column = \"").append(property.getName()).append("\" type = \"").append(getSqlType(property.getType())).append("\"/>\n");
                }
            }
            mappingContent.append("      \n");
            mappingContent.append("   </class>\n");
        }
        mappingContent.append("</hibernate-mapping>\n");

        // Files.write with no options creates the file or truncates an existing one, so a previous
        // mapping is replaced, not appended to.
        Files.write(Paths.get(new File(sourceDir, "hibernate.mapping.xml").toURI()), mappingContent.toString().getBytes(StandardCharsets.UTF_8));

        // Returns this so calls can be chained.
        return this;

    }
}
