/*
 * Writes a plain Swift class with optional fields for every table, and one Core Data model XML
 * describing all tables as entities, all into the model subdirectory read from the platform
 * properties. generate() writes the per-table Swift files first, then builds the XML in memory and
 * writes it once at the end. Field and attribute types come from switches on the ordinal of the
 * property type that follow the same ordinal groups as SwiftDaoGenerator.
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

public final class SwiftModelGenerator extends BasicGenerator {
    /**
     * Read once from the platform property modelSubDirectory and used as a child path of
     * sourceDir.
     */
    private String modelSubDirectory;

    public SwiftModelGenerator(final Database database,
                                 final File sources,
                                 final List<PlatformProperty> properties,
                                 final Task task) {
        super(database, sources, task);
        this.modelSubDirectory = findPlatformValue("modelSubDirectory", properties);
    }

    @Override
    public final BasicGenerator generate() throws IOException {
        getPackageName();
        sourceDir.mkdirs();
        
        
        
        //Save simple model:
        
        File simpleModelDir = new File(this.sourceDir, this.modelSubDirectory);
        simpleModelDir.mkdirs();

        for(Table table: this.database.getTables()) {
            String className = toClassName(table.getName());
            // The SimpleModel suffix keeps these names apart from the <Class>.swift files that
            // SwiftDaoGenerator writes.
            File classFile = new File(simpleModelDir, className + "SimpleModel.swift");
            classFile.delete();
            classFile.createNewFile();

            StringBuilder modelSource = new StringBuilder();
            
            writeSimpleModel(table, modelSource);
        
            // getBytes() without a charset uses the platform default, while the XML below is
            // written explicitly as UTF-8 to match its declaration.
            Files.write(Paths.get(classFile.toURI()), modelSource.toString().getBytes());
        }

        
        // Core Data model description:
        StringBuilder coreDataModel = new StringBuilder();
        

        // The XML file is named after the database, through toClassName, not after any table.
        File xmlFile = new File(simpleModelDir, toClassName(this.database.getName())+".xml");
        coreDataModel.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        coreDataModel.append("<model type=\"com.apple.IDECoreDataModeler.DataModel\" documentVersion=\"1.0\" lastSavedToolsVersion=\"11759\" systemVersion=\"15G19009\" minimumToolsVersion=\"Automatic\" sourceLanguage=\"Swift\" userDefinedModelVersionIdentifier=\"\">\n");
        
        
        for (Table table : database.getTables()) {

            // The entity name and representedClassName are both the class name derived from the
            // table.
            coreDataModel.append("   <entity name=\"").append(toClassName(table.getName())).append("\" representedClassName=\"").append(toClassName(table.getName()));
            coreDataModel.append("\" isAbstract=\"NO\" syncable=\"YES\" codeGenerationType=\"class\">\n");
            
            for(Property property: table.getProperties()){
                
                coreDataModel.append("        <attribute name=\"").append(toCamelCase(property.getName())).append("\" optional=\"YES\" attributeType=\"");
                
                // Ordinals 8 and 9 map to Binary here, whereas the Swift classes give them String;
                // ordinals 1, 10 and 11 all map to Integer 32.
                switch (property.getType().ordinal()) {
                case 0: 
                    coreDataModel.append("Boolean");
                    break;
                case 1: 
                    coreDataModel.append("Integer 32");
                    break;
                case 2: 
                    coreDataModel.append("Integer 64");
                    break;
                case 3: 
                    coreDataModel.append("Double");
                    break; 
                case 4:
                case 5:
                case 6: 
                    coreDataModel.append("String");
                    break;
                case 7: 
                    coreDataModel.append("Date");
                    break;
                case 8:
                case 9:
                    coreDataModel.append("Binary");
                    break;
                case 10: 
                    coreDataModel.append("Integer 32");
                    break;
                case 11: 
                    coreDataModel.append("Integer 32");
                    break;
                default:
                    break;
                }


                coreDataModel.append("\" ");
                
                
                // numeric attributes get a default value
                switch (property.getType().ordinal()) {
                case 1:
                    coreDataModel.append("defaultValueString=\"0\"");
                    break;
                case 2:
                    coreDataModel.append("defaultValueString=\"0\"");
                    break;
                case 3:
                    coreDataModel.append("defaultValueString=\"0.0\"");
                    break;
                case 10:
                    coreDataModel.append("defaultValueString=\"0\"");
                    break;
                case 11:
                    coreDataModel.append("defaultValueString=\"0\"");
                    break;
                default:
                    break;
                }
                
                // Every attribute is declared optional and stored as a scalar value type, whatever
                // its ordinal.
                coreDataModel.append(" usesScalarValueType=\"YES\" syncable=\"YES\"/>\n");
                
                

            }
            coreDataModel.append("    </entity>\n");
            
        }
        
        
        
        // The root element is closed only after all entities, and the file is written in one call
        // once the whole text is built.
        coreDataModel.append("</model>");
        Files.write(Paths.get(xmlFile.toURI()), coreDataModel.toString().getBytes(StandardCharsets.UTF_8));
        

        
        return this;
    }

    /**
     * Uses the same ordinal-to-type mapping as SwiftDaoGenerator.writeModel, only with the
     * SimpleModel suffix on the class name; an ordinal without a case emits no field.
     */
    private static void writeSimpleModel(final Table table,
                          final StringBuilder sb) {
        sb.append("//\n");
        sb.append("//  ").append(toClassName(table.getName())).append("SimpleModel.swift\n");
        sb.append("//\n");
        sb.append("//\n");
        sb.append("\n");
        sb.append("import Foundation\n");
        sb.append("\n");
        sb.append("class ").append(toClassName(table.getName())).append("SimpleModel {\n");

        for (Property property : table.getProperties()) {
            switch(property.getType().ordinal()) {
                case 0: 
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":Bool? = nil\n");
                    break;
                case 1:
                case 11:
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":Int? = nil\n");
                    break;
                case 2: 
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":Int64? = nil\n");
                    break;
                case 3: 
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":Double? = nil\n");
                    break;
                case 4:
                case 5:
                case 6:
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":String? = nil\n");
                    break;
                case 7: 
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":Date? = nil\n");
                    break;
                case 8:
                case 9:
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":String? = nil\n");
                    break;
                case 10: 
                    sb.append("    var ").append(toCamelCase(property.getName())).append(":Int? = nil\n");
                    break;
                default:
                    break;
            }
        }

        sb.append("    \n");
        
        sb.append("}\n");
    }
    
}
