/*
 * Generates a Swift data layer over an SQLite file for every table of the database: a shared
 * DaoBase.swift that opens an FMDatabase and creates the tables, plus one model class and one DAO
 * class per table. generate() first builds the whole DaoBase text in memory, then writes it and
 * the per-table files under the model and DAO subdirectories read from the platform properties in
 * the constructor. writeModel and writeDao only fill a StringBuilder with Swift source, and
 * generate does all the file writing. Column, parameter and field types come from switches on the
 * ordinal of the property type, which the helper methods keep in step with each other.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class SwiftDaoGenerator extends BasicGenerator {
    /**
     * Subdirectory of sourceDir that receives the <Class>.swift model files, read once from the
     * platform property modelSubDirectory.
     */
    private String modelSubDirectory;
    /**
     * Subdirectory of sourceDir that receives DaoBase.swift and every <Class>Dao.swift file.
     */
    private String daoSubDirectory;

    public SwiftDaoGenerator(final Database database,
                             final File sources,
                             final List<PlatformProperty> properties,
                             final Task task) {
        super(database, sources, task);
        // Both values are looked up by key in the given list, and generate() uses them as child
        // paths of sourceDir.
        this.modelSubDirectory = findPlatformValue("modelSubDirectory", properties);
        this.daoSubDirectory = findPlatformValue("daoSubDirectory", properties);
    }

    @Override
    public final BasicGenerator generate() throws IOException {
        // mkdirs also creates any missing parent directories, and the model and DAO directories
        // are created under this one further down.
        sourceDir.mkdirs();

        // The whole DaoBase text is built before anything is written, so an exception while
        // building it leaves no partial DaoBase.swift on disk.
        final StringBuilder daoBaseSource = new StringBuilder();
        daoBaseSource.append("//\n");
        daoBaseSource.append("//  DaoBase.swift\n");
        daoBaseSource.append("//\n");
        daoBaseSource.append("//\n");
        daoBaseSource.append("\n");
        daoBaseSource.append("import Foundation\n");
        
        daoBaseSource.append("class DaoBase {\n");
        
        daoBaseSource.append("    public var db : FMDatabase?\n");
        
        
        daoBaseSource.append("    public func close(){\n");
        daoBaseSource.append("        db?.close();\n");
        daoBaseSource.append("    }\n");
        daoBaseSource.append("    \n");
        daoBaseSource.append("    init() {\n");
        daoBaseSource.append("        let filemgr = FileManager.default\n");
        daoBaseSource.append("        let dirPaths = filemgr.urls(for: .documentDirectory, in: .userDomainMask)\n");
        // The generated app stores its database in its documents directory under the app name plus
        // .db, so an app named Notes gets Notes.db.
        daoBaseSource.append("        let databasePath = dirPaths[0].appendingPathComponent(\"")
                          .append(this.database.getApp().getName())
                          .append(".db\").path\n");

        // Inside the generated init, db has not been assigned yet, so a new FMDatabase is created
        // here, and the table statements below run only when open() succeeds.
        daoBaseSource.append("        if db == nil { // !filemgr.fileExists(atPath: databasePath as String) {\n");
        daoBaseSource.append("            db = FMDatabase(path: databasePath as String)\n");
        daoBaseSource.append("        }\n");
        daoBaseSource.append("        if db != nil && db!.open() {\n");
        
        
        // sql_stmt is declared once and reassigned per table; each CREATE TABLE IF NOT EXISTS runs
        // on its own, and a failing one only prints the error, so the later tables are still
        // tried.
        daoBaseSource.append("        var sql_stmt = \"\"\n");
        for (Table table : this.database.getTables()) {
            daoBaseSource.append("            sql_stmt = \"CREATE TABLE IF NOT EXISTS ");
            daoBaseSource.append(" ").append(table.getName().toUpperCase()).append(" (");
            
            // Example: table person with id (key, autoincrement) and name gives CREATE TABLE IF
            // NOT EXISTS  PERSON (ID <type> PRIMARY KEY  AUTOINCREMENT , NAME <type>), where both
            // names are uppercased as in every DAO query.
            boolean hasProperty = false;
            for (Property property : table.getProperties()) {
                hasProperty = true;
                // The SQL column type comes from JavaEntityGenerator2.getSqlType, not from the
                // ordinal switches of this class.
                daoBaseSource.append(property.getName().toUpperCase())
                        .append(" ").append(JavaEntityGenerator2.getSqlType(property.getType()).toUpperCase());
                
                if(property.isPrimaryKey()) {
                    daoBaseSource.append(" PRIMARY KEY ");
                }
                if(property.isAutoincrement()) {
                    daoBaseSource.append(" AUTOINCREMENT ");
                }
                daoBaseSource.append(", ");
            }
            // drop the trailing ", "
            if (hasProperty) {
                daoBaseSource.deleteCharAt(daoBaseSource.length() - 1);
                daoBaseSource.deleteCharAt(daoBaseSource.length() - 1);
            }

            daoBaseSource.append(")\"\n");
            daoBaseSource.append("            if !db!.executeStatements(sql_stmt) {\n");
            daoBaseSource.append("                print(\"Error: \\(db!.lastErrorMessage())\")\n");
            daoBaseSource.append("            } else {\n");
            daoBaseSource.append("               // print(\"sql_stmt exec \\(sql_stmt) \" )\n");
            daoBaseSource.append("            }\n");
            daoBaseSource.append("\n");
        }
        
        // This closes the if-open block, and the next two lines close init and the class, so these
        // three must follow the braces opened above in reverse order.
        daoBaseSource.append("        }\n"); // end of the open check
        daoBaseSource.append("    }\n");
        daoBaseSource.append("}\n");
        

        // write DaoBase:
        File daoDir = new File(this.sourceDir, this.daoSubDirectory);
        // Both output directories are created before any write, and DaoBase.swift goes into the
        // DAO directory.
        File modelDir = new File(this.sourceDir, this.modelSubDirectory);
        modelDir.mkdirs();
        
        
        daoDir.mkdirs();
        File daoBaseFile = new File(daoDir, "DaoBase.swift");
        // Files.write with no options creates or truncates the file, and getBytes() with no
        // argument encodes with the platform default charset.
        Files.write(Paths.get(daoBaseFile.toURI()), daoBaseSource.toString().getBytes());
        

        // Each file is named by toClassName of the table, so two tables that map to the same class
        // name write the same pair of files, and the later table's content remains.
        for(Table table: this.database.getTables()) {
            String className = toClassName(table.getName());
            File modelFile = new File(modelDir, className + ".swift");
            modelFile.delete();
            modelFile.createNewFile();           
            
            StringBuilder modelSource = new StringBuilder();
            
            writeModel(table, modelSource);
        
            Files.write(Paths.get(modelFile.toURI()), modelSource.toString().getBytes());
            
            
            
            //Save entity dao:
            StringBuilder daoSource = new StringBuilder();
            File daoFile = new File(daoDir, className + "Dao.swift");
            // writeDao only fills daoSource; the file itself is created by the Files.write that
            // follows.
            writeDao(table, daoSource);
        
            Files.write(Paths.get(daoFile.toURI()), daoSource.toString().getBytes());
        }
        
        
        return this;
    }

    /**
     * Emits the DAO class for one table. Key columns are the properties whose isPrimaryKey() is
     * true. Each generated method builds SQL text whose ? placeholders line up one to one with its
     * Swift values array, and this holds because every loop walks getProperties() in the same
     * order with the same filter. Every generated database call sits in do/catch and prints the
     * error instead of rethrowing.
     */
    private void writeDao(final Table table,
                               final StringBuilder sb) {

        sb.append("//\n");
        sb.append("//  ").append(toClassName(table.getName())).append("Dao.swift\n");
        sb.append("//\n");
        sb.append("\n");
        sb.append("import Foundation\n");
        sb.append("\n");
        sb.append("class ").append(toClassName(table.getName())).append("Dao {\n");
        // The DAO works on the FMDatabase passed to init; because db is optional, each generated
        // call is written as db?. and yields nil without running SQL when db is nil.
        sb.append("  var db : FMDatabase?\n");
        sb.append("    init(fmdb:FMDatabase?) {\n");
        sb.append("        self.db = fmdb;\n");
        sb.append("    }\n");
        sb.append("    \n");


        // The parameter label comes from toCamelCase and its type from toClassName of the table
        // name, the same pair used by insert and update.
        sb.append("    public func delete(")
        .append(toCamelCase(table.getName()))
        .append(":")
        .append(toClassName(table.getName()))
        .append("){\n");
        
        sb.append("        do {\n");  
        
        
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                
                
                // Each key value is copied into a local named after the property, with the
                // swiftDefaultValue fallback appended, so the values array can refer to plain
                // names; an ordinal without a fallback leaves that local optional.
                sb.append("            let ")
                .append(toCamelCase(property.getName()))
                .append(" = ").append(toCamelCase(table.getName())).append(".").append(toCamelCase(property.getName())).append(" ").append(swiftDefaultValue(property)).append("\n");
                
            }
        }
        sb.append("            try db?.executeUpdate(\"delete from ")
        .append(table.getName().toUpperCase())
        .append(" where ");

        
        boolean hasProperty = false;
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                hasProperty = true;
                sb.append(property.getName().toUpperCase()).append(" = ?").append(" and ");
            }
        }
        // Example with keys id and code: ID = ? and CODE = ? and  loses its last four characters,
        // and plus the space, which leaves ID = ? and CODE = ? before the closing quote.
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        
        sb.append("\", values: [");
        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                hasProperty = true;
                
                sb.append(toCamelCase(property.getName())).append(", ");
            }
        }
        // The two deletes remove the final comma and space, so keys id and code give values: [id,
        // code].
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            
        }
        sb.append("])\n");
        sb.append("        }catch {\n");
        sb.append("            let fetchError = error as NSError\n");
        sb.append("            print(fetchError)\n");
        sb.append("        }\n");
        sb.append("    }\n");
        
        sb.append("    \n");
        
        
        // setFields is static so that find can fill a fresh instance with it. It assigns every
        // property from the column with the uppercased name through the accessor resultAccessor
        // picks, so ordinal 2 reads longLongInt(forColumn:). With res nil, each assignment stores
        // nil.
        sb.append("  public static func setFields(m:").append(toClassName(table.getName())).append(", res:FMResultSet?){\n");

        
        for (Property property : table.getProperties()) {
            
            sb.append("                m.").append(toCamelCase(property.getName())).append(" = res?.").append(resultAccessor(property)).append("(forColumn:  \"").append(property.getName().toUpperCase()).append("\")\n");
        }
        
        sb.append("  }\n");
        
        sb.append("    \n");
        
        
        sb.append("  public func find(");
        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                hasProperty = true;
                
                // One parameter per key property, typed through swiftType(). These names are the ones
                // the values array refers to.
                sb.append(toCamelCase(property.getName()))
                .append(":").append(swiftType(property))
                .append(", ");
            }
        }
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        
        // The return type is optional because the lookup may match no row.
        sb.append(")-> ").append(toClassName(table.getName())).append("?{\n");
        
        sb.append("      \n");
        sb.append("        do {\n");
        
        // The WHERE clause is built like the one in delete, with AND as the separator and the same
        // four-character trim.
        sb.append("            let res = try db?.executeQuery(\"select * from ")
        .append(table.getName().toUpperCase())
        .append(" where ");

        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                hasProperty = true;
                sb.append(property.getName().toUpperCase()).append(" = ?").append(" AND ");
            }
        }
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }

        sb.append("\", values: [");
        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                hasProperty = true;
                sb.append(toCamelCase(property.getName()))
                .append(", ");
            }
        }
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("])\n");
        sb.append("          \n");
        sb.append("            while (res?.next())!{\n");
        sb.append("                let m = ").append(toClassName(table.getName())).append("()\n");
        
        sb.append("                ").append(toClassName(table.getName())).append("Dao.setFields(m: m, res: res)");
        
        sb.append("                \n");
        // The method returns inside the loop, so only the first matching row is used; when no row
        // matches or an error is caught, control falls through to return nil.
        sb.append("                return m\n");
        sb.append("            }\n");
        sb.append("        }catch {\n");
        sb.append("            let fetchError = error as NSError\n");
        sb.append("            print(fetchError)\n");
        sb.append("        }\n");
        sb.append("        return nil;\n");
        sb.append("    }\n");

        
        // Pages through the table ten rows at a time. In SQLite's LIMIT ?, 10 the bound offset is
        // the number of rows skipped, so offset 20 returns the 21st to 30th rows. The query has no
        // ORDER BY, so the order is whatever SQLite returns.
        sb.append("    public func select(offset:Int64").append(")-> [").append(toClassName(table.getName())).append("]{\n");
        sb.append("        var result = [").append(toClassName(table.getName())).append("]();\n");
        
        sb.append("        do {\n");
        
        sb.append("            let res = try db?.executeQuery(\"select * from ")
        .append(table.getName().toUpperCase()).append(" limit ?, 10").append("\", values: [offset]")
        .append(")\n");
        sb.append("            var m:").append(toClassName(table.getName())).append("? = nil\n");
        sb.append("            while (res?.next())!{\n");
        sb.append("                m = ").append(toClassName(table.getName())).append("()\n");
        
        // These lines fill the optional m inline instead of calling setFields, so a change to a
        // column mapping must be made here as well as in setFields.
        for (Property property : table.getProperties()) {
            
            sb.append("                m?.").append(toCamelCase(property.getName())).append(" = res?.").append(resultAccessor(property)).append("(forColumn:  \"").append(property.getName().toUpperCase()).append("\")\n");
        }
        sb.append("                \n");
        // m was assigned just above, so the force unwrap always has a value; when an error is
        // caught, result is returned as it stands.
        sb.append("                result.append(m!)\n");
        sb.append("            }\n");
        sb.append("        }catch {\n");
        sb.append("            let fetchError = error as NSError\n");
        sb.append("            print(fetchError)\n");
        sb.append("        }\n");
        sb.append("        return result;\n");
        sb.append("    }\n");
        
        sb.append("    \n");
        
        
        // Autoincrement properties are left out of the locals, the column list, the placeholders
        // and the values, so the database assigns them. All four loops filter on
        // !isAutoincrement() and must keep the same filter.
        sb.append("    public func insert(")
        .append(toCamelCase(table.getName()))
        .append(":")
        .append(toClassName(table.getName()))
        .append("){\n");
        
        sb.append("        do {\n");  
        

        for (Property property : table.getProperties()) {
            if(!property.isAutoincrement()) {
                sb.append("            let ")
                    .append(toCamelCase(property.getName()))
                    .append(" = ").append(toCamelCase(table.getName())).append(".").append(toCamelCase(property.getName())).append(" ").append(swiftDefaultValue(property)).append("\n");
            }
        }
        
        hasProperty = false;
        sb.append("            try db?.executeUpdate(\"insert into ")
                .append(table.getName().toUpperCase())
                .append("(");
        // Example: id (autoincrement), name and age give insert into PERSON(NAME,AGE) values (?,?)
        // with values [name,age], and each trim removes a single trailing comma.
        for (Property property : table.getProperties()) {
            if(!property.isAutoincrement()) {
                sb.append(property.getName().toUpperCase()).append(",");
                hasProperty = true;
            }
        }
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
        } 
        sb.append(") values (");
        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(!property.isAutoincrement()) {
                hasProperty = true;
                sb.append("?,");
            }
        }
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")\", values: [");
        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(!property.isAutoincrement()) {
                hasProperty = true;
                sb.append(toCamelCase(property.getName())).append(",");
            }
        }
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            
        }
        
        
        sb.append("])\n");
        sb.append("        }catch {\n");
        sb.append("            let fetchError = error as NSError\n");
        sb.append("            print(fetchError)\n");
        sb.append("        }\n");
        
        sb.append("    }\n");
        sb.append("    \n");
        
        // Non-key properties form the SET clause and key properties the WHERE clause, and the
        // locals are declared non-key first, then keys.
        sb.append("    public func update(")
        .append(toCamelCase(table.getName()))
        .append(":")
        .append(toClassName(table.getName()))
        .append("){\n");
        
        sb.append("        do {\n");   

        for (Property property : table.getProperties()) {
            if(!property.isPrimaryKey()) {
                sb.append("            let ")
                    .append(toCamelCase(property.getName()))
                    .append(" = ").append(toCamelCase(table.getName())).append(".").append(toCamelCase(property.getName())).append(" ").append(swiftDefaultValue(property)).append("\n");
            }
        }
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                
                sb.append("            let ")
                    .append(toCamelCase(property.getName()))
                    .append(" = ").append(toCamelCase(table.getName())).append(".").append(toCamelCase(property.getName())).append(" ").append(swiftDefaultValue(property)).append("\n");
            }
        }
        
        
        sb.append("            try db?.executeUpdate(\"update ");
        sb.append(table.getName().toUpperCase())
        .append(" set ");
        

        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(!property.isPrimaryKey()) {
                hasProperty = true;
                sb.append(property.getName().toUpperCase()).append(" = ?, ");
            }
        }

        // Example: non-key name and age with key id give set NAME = ?, AGE = ? where ID = ? ,
        // because the SET trim removes the final comma and space and the WHERE trim removes the
        // trailing AND.
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(" where ");
        
        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                sb.append(property.getName().toUpperCase()).append(" = ? AND ");
                hasProperty = true;
            }
        }
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }
        
        
        // The values list non-key names first and key names after, which matches the SET
        // placeholders followed by the WHERE placeholders; swapping the two loops would bind the
        // keys to the SET columns.
        sb.append("\", values: [");
        hasProperty = false;
        for (Property property : table.getProperties()) {
            if(!property.isPrimaryKey()) {
                sb.append(toCamelCase(property.getName()))
                .append(",");
                hasProperty = true;
            }
        }
        
        for (Property property : table.getProperties()) {
            if(property.isPrimaryKey()) {
                sb.append(toCamelCase(property.getName()))
                .append(",");
                hasProperty = true;
            }
        }
        
        // Both loops share one flag, so a single trailing comma is removed whichever loop wrote
        // last.
        if(hasProperty) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("])\n");
        sb.append("        }catch {\n");
        sb.append("            let fetchError = error as NSError\n");
        sb.append("            print(fetchError)\n");
        sb.append("        }\n");
        sb.append("        \n");
        sb.append("        \n");
        sb.append("    }\n");
        
        sb.append("\n");
        
        sb.append("}\n");
    }

    // Swift "??" fallback appended to an optional property read
    private static String swiftDefaultValue(final Property property) {
        // The ordinal cases here, in resultAccessor, swiftType and writeModel, and in
        // SwiftModelGenerator must map the same property types. Reordering the type enum changes
        // every mapping. An unmatched ordinal adds no fallback.
        switch (property.getType().ordinal()) {
            // Each fallback literal must fit the Swift type writeModel gives the same ordinal:
            // ordinal 3 is Double? and falls back to 0.0, and ordinal 7 is Date? and falls back to
            // Date().
            case 0:
                return " ?? false";
            case 1:
            case 11:
                return " ?? 0 ";
            case 2:
                return " ?? 0 ";
            case 3:
                return " ?? 0.0 ";
            case 4:
            case 5:
            case 6:
                return " ?? \"\"";
            case 7:
                return " ?? Date()";
            case 8:
            case 9:
                return " ?? \"\"";
            case 10:
                return " ?? 0 ";
            default:
                return "";
        }
    }

    // FMResultSet accessor name used to read a column of the property's type
    private static String resultAccessor(final Property property) {
        // The returned name goes into res?.<name>(forColumn:) in setFields and in select; ordinals
        // 8 and 9 read as string, like 4 to 6, which matches their String? model field.
        switch (property.getType().ordinal()) {
            case 0:
                return "bool";
            case 1:
            case 11:
                return "long";
            case 2:
                return "longLongInt";
            case 3:
                return "double";
            case 4:
            case 5:
            case 6:
                return "string";
            case 7:
                return "date";
            case 8:
            case 9:
                return "string";
            case 10:
                return "long";
            default:
                return "";
        }
    }

    /**
     * Every field is optional and starts as nil, with the Swift type swiftType() gives for the same
     * ordinal. Unmatched ordinals emit no field.
     */
    private static void writeModel(final Table table,
                               final StringBuilder sb) {

            // All fields have a default value of nil, so the Swift class gets an implicit
            // no-argument initializer, and the DAO's <Class>() calls depend on it.
            sb.append("//\n");
            sb.append("//  ").append(toClassName(table.getName())).append(".swift\n");
            sb.append("//\n");
            sb.append("//\n");
            sb.append("\n");
            sb.append("import Foundation\n");
            sb.append("\n");
            sb.append("class ").append(toClassName(table.getName())).append(" {\n");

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

    // Swift type name of a key parameter
    private static String swiftType(final Property property) {
        // Only find's key parameters use this; the mapping matches writeModel's field types
        // ordinal for ordinal, so a key passed to find has the same type as the model field.
        switch (property.getType().ordinal()) {
            case 0:
                return "Bool";
            case 1:
            case 11:
                return "Int";
            case 2:
                return "Int64";
            case 3:
                return "Double";
            case 4:
            case 5:
            case 6:
                return "String";
            case 7:
                return "Date";
            case 8:
            case 9:
                return "String";
            case 10:
                return "Int";
            default:
                return "";
        }
    }
}
