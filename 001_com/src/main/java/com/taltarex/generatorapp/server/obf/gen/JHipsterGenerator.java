/*
 * Writes a JHipster entity description covering every table, in fixed sections: entities, then
 * enums, then one-to-many relationships, then pagination, then a single service line. generate
 * first decides where the text goes, storing the target in outputFile, which writeFile then uses.
 * Enum groups are collected during the entity pass and printed afterwards. The relationship and
 * pagination sections each walk database.getTables() again. getJHipsterType maps each property's
 * data type, by ordinal, to a JHipster field type.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates a JHipster entity description file (jHipster.txt).
 */
public final class JHipsterGenerator extends BasicGenerator {

// -------------------------------------------------------------------------------------------------
// private fields
// -------------------------------------------------------------------------------------------------

    private File outputFile;

// -------------------------------------------------------------------------------------------------
// public constructors
// -------------------------------------------------------------------------------------------------

    public JHipsterGenerator(final Database pDatabase, final File pSourceDir, final Task pTask) {
        super(pDatabase, pSourceDir, pTask);
    }

// -------------------------------------------------------------------------------------------------
// public implementation of BasicGenerator
// -------------------------------------------------------------------------------------------------

    @Override
    public BasicGenerator generate() throws IOException {
        // An existing directory receives jHipster.txt, and an existing non-directory path is used
        // as the output file itself.
        if (sourceDir.exists()) {
            if (sourceDir.isDirectory()) {
                resolveJHipsterFile(sourceDir);
            } else {
                outputFile = sourceDir;
            }
        } else {
            // A missing sourceDir is always created as a directory, never treated as a file name.
            // The boolean result of mkdirs is not checked.
            sourceDir.mkdirs();
            resolveJHipsterFile(sourceDir);
        }

        final StringBuilder jhipsterContent = new StringBuilder();
        // Groups are gathered during the entity pass so that all enums follow all entities. A
        // group used by several properties is added, and printed, only once; each property holds
        // its own loaded copy of the group, so groups are matched by id.
        final List<PropertyValueGroup> propertyValueGroups = new ArrayList<>();
//        do entities first
        for (final Table table : database.getTables()) {
            // Each table opens an entity block, and each of its properties becomes a line of the
            // form " name Type".
            jhipsterContent.append("entity ").append(toClassName(table.getName())).append(" {\n");
            for (final Property property : table.getProperties()) {
                // properties of this type carry a value group that becomes an enum
                if (property.getType().ordinal() == 10
                        && propertyValueGroups.stream().noneMatch(g -> g.getId() == property.getPropertyValueGroup().getId())) {
                    // Only the first group seen with a given id is kept, in first-seen order, and
                    // that order is the order of the enum blocks.
                    propertyValueGroups.add(property.getPropertyValueGroup());
                }
                // Properties with type ordinal 10 still get a field line here, typed Integer by
                // getJHipsterType.
                jhipsterContent.append(" ").append(toCamelCase(property.getName())).append(" ").append(getJHipsterType(property)).append("\n");
            }
            jhipsterContent.append("}\n");
        }
//        do enums
        for (final PropertyValueGroup propertyValueGroup : propertyValueGroups) {
            // Each collected group becomes an enum named by toClassName of the group name, with
            // its values on one line.
            jhipsterContent.append("enum ").append(toClassName(propertyValueGroup.getName())).append(" {\n");
            jhipsterContent.append(" ");
            for (final PropertyValue propertyValue : propertyValueGroup.getPropertyValues()) {
                // Every value is followed by ", ", including the last one.
                jhipsterContent.append(propertyValue.getName()).append(", ");
            }
            // The two deletions strip the trailing ", ", so values A and B give " A, B". For a
            // group with no values they remove the lone space and the newline after the brace
            // instead.
            jhipsterContent.deleteCharAt(jhipsterContent.length() - 1);
            jhipsterContent.deleteCharAt(jhipsterContent.length() - 1);
            jhipsterContent.append("\n");
            jhipsterContent.append("}\n");
        }
//        do relationships
        for (final Table table : database.getTables()) {
            // Tables with no one-to-many references produce no block, and each table that has some
            // gets its own relationship block.
            if (table.getOneToManyReferences().size() > 0) {
                jhipsterContent.append("relationship OneToMany {\n");
                for (final Table tableRelation : table.getOneToManyReferences()) {
                    // Each line names the referenced table's class, then this table's camel-cased
                    // name in braces as the field, then "to" and this table's class.
                    jhipsterContent.append(toClassName(tableRelation.getName()))
                            .append("{")
                            .append(toCamelCase(table.getName()))
                            .append("} to ")
                            .append(toClassName(table.getName()))
                            .append("\n");
                }
                jhipsterContent.append("}\n");
            }
        }
//        add pagination
        for (final Table table : database.getTables()) {
            // Pagination is declared for every table, whether or not it has relationships.
            jhipsterContent.append("paginate ").append(toClassName(table.getName())).append(" with pagination\n");
        }
        // One service line covers all entities, so it is written once, after every table.
        jhipsterContent.append("service all with serviceImpl\n");

        // The output target resolved at the start of this call is used here.
        writeFile(outputFile, jhipsterContent);
        return this;

    }

// -------------------------------------------------------------------------------------------------
// private methods
// -------------------------------------------------------------------------------------------------

    private void resolveJHipsterFile(final File pFile) {
        // The file name is fixed, so repeated runs against the same directory overwrite the same
        // file.
        outputFile = new File(pFile, "jHipster.txt");
    }

    /**
     * Maps the property's data type (by ordinal) to a JHipster field type.
     */
    private static String getJHipsterType(final Property pProperty) {
        // The mapping depends on the declaration order of the type enum's constants, so reordering
        // them changes the output. For example, 1 and 10 give Integer, 8 and 9 give Blob, and 7,
        // 11 and 12 give Instant.
        switch (pProperty.getType().ordinal()) {
            case 0:
                return "Boolean";
            case 1:
            case 10:
                return "Integer";
            case 2:
                return "Long";
            case 3:
                return "Double";
            case 4:
            case 5:
            case 6:
                return "String";
            case 7:
            case 11:
            case 12:
                return "Instant";
            case 8:
            case 9:
                return "Blob";
            // Any ordinal not listed falls back to String, the same as 4, 5 and 6.
            default:
                return "String";
        }
    }

}
