/*
 * Generation happens in one generate() call. It first writes the shared main-page.js into the view
 * directory, then loops over the database tables and writes four files for each. The three target
 * subdirectories come from platform properties read once in the constructor, are resolved under
 * sourceDir, and are created before any file is written. Files.write runs with its default
 * options, so existing files are replaced and text is encoded in the platform's default charset.
 * The schema SQL is assembled once in appendNavigationScript, while the insert, select and delete
 * SQL is built per table inside the loop.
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Writes a NativeScript JavaScript app. One main-page.js creates the SQLite schema, and for
 * each table it writes a model constructor, a DAO skeleton, a view-model script and an XML page.
 */
public final class NativeScriptGenerator extends BasicGenerator {
    /**
     * Subdirectory names, relative to sourceDir, for the model, DAO and view output; they are
     * fixed at construction.
     */
    private String modelDirectory;
    private String daoDirectory ;
    private String viewDirectory ;
    
    public NativeScriptGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
        super(database, sourceDir, task);
        modelDirectory = findPlatformValue("modelSubDirectory", platformProperties);
        daoDirectory = findPlatformValue("daoSubDirectory", platformProperties);
        viewDirectory = findPlatformValue("viewsSubDirectory", platformProperties);
        findPlatformValue("i18nSubDirectory", platformProperties);
    }

    @Override
    public final BasicGenerator generate() throws IOException {
        // The schema script is written first because it covers every table at once; the per-table
        // loop below does not touch main-page.js again.
        StringBuilder sb = new StringBuilder();
        appendNavigationScript(sb);
        File viewD = new File(sourceDir, viewDirectory);
        viewD.mkdirs();        
        File mainPageFile = new File(viewD, "main-page.js");
        // The file is deleted and recreated empty before writing, so nothing from an earlier run
        // survives in it.
        mainPageFile.delete();
        mainPageFile.createNewFile();
        Path path = Paths.get(mainPageFile.toURI());
        Files.write(path, sb.toString().getBytes());
        
        File modelD = new File(sourceDir, modelDirectory);
        modelD.mkdirs();
        File daoD = new File(sourceDir, daoDirectory);
        daoD.mkdirs();
        viewD = new File(sourceDir, viewDirectory);
        viewD.mkdirs();
        // For a table whose toClassName is X, the loop writes X.js to the model directory, XDao.js
        // to the DAO directory, and XView.js and XView.xml to the view directory.
        for (Table t :  database.getTables()){
            StringBuilder modelJs = new StringBuilder();
            buildModelJs(modelJs, t);
            File f = new File(modelD, toClassName(t.getName())+".js");
            
            path = Paths.get(f.toURI());
            Files.write(path, modelJs.toString().getBytes());
            StringBuilder daoJs = new StringBuilder();
            daoJs.append("\n");
            // The DAO is a constructor function that keeps the nativescript-sqlite module in
            // this.Sqlite and declares select, insert, update and delete members.
            daoJs.append("function ").append(toClassName(t.getName())).append("Dao() {\n");
            daoJs.append("    this.Sqlite = require( \"nativescript-sqlite\" );\n");
            daoJs.append("\n");
            daoJs.append("    this.select = function(offset) {\n");
            daoJs.append("\n");
            daoJs.append("    }\n");
            daoJs.append("    this.insert = function(").append(toCamelCase(t.getName())).append(") {\n");
            daoJs.append("        \n");
            daoJs.append("    }\n");
            daoJs.append("    this.update = function(").append(toCamelCase(t.getName())).append(") {\n");
            daoJs.append("        \n");
            daoJs.append("    }\n");
            daoJs.append("    this.delete = function(").append(toCamelCase(t.getName())).append(") {\n");
            daoJs.append("        \n");
            daoJs.append("    }\n");
            daoJs.append("}\n");
            f = new File(daoD, toClassName(t.getName())+"Dao.js");
            path = Paths.get(f.toURI());
            Files.write(path, daoJs.toString().getBytes());
            // hasKey decides which columns form the DELETE filter: the primary key columns when
            // any exist, otherwise every column.
            boolean hasKey = false;
            for (Property p : t.getProperties()){ if (p.isPrimaryKey()){hasKey = true;} }
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            StringBuilder vals = new StringBuilder();
            StringBuilder where = new StringBuilder();
            StringBuilder keys = new StringBuilder();
            // A single pass fills five builders that must stay aligned by position. Example: with
            // properties id (primary key) and name, and assuming toCamelCase leaves these names
            // unchanged, cols is ID, NAME; marks is ?, ?; vals is this.id, this.name; where is ID
            // = ?; and keys is this.id. With no key column, where becomes ID = ? AND NAME = ? and
            // keys becomes this.id, this.name.
            for (Property p : t.getProperties()){
                // cols, marks and vals always grow together, so the length of cols alone decides
                // whether each of the three needs a separator.
                if (cols.length() > 0){cols.append(", "); marks.append(", "); vals.append(", ");}
                cols.append(p.getName().toUpperCase());
                marks.append("?");
                vals.append("this.").append(toCamelCase(p.getName()));
                if (hasKey && !p.isPrimaryKey()){continue;}
                // where and keys also grow in step, so the length of keys decides both the AND and
                // the comma. Because this test comes after the continue, skipped non-key columns
                // add no separators.
                if (keys.length() > 0){where.append(" AND "); keys.append(", ");}
                where.append(p.getName().toUpperCase()).append(" = ?");
                keys.append("this.").append(toCamelCase(p.getName()));
            }
            StringBuilder viewJs = new StringBuilder();
            viewJs.append("var Observable = require(\"data/observable\").Observable;\n");
            viewJs.append("var Sqlite = require(\"nativescript-sqlite\");\n");
            viewJs.append("\n");
            viewJs.append("function ").append( toClassName(t.getName())).append("View() {\n");
            viewJs.append("    var viewModel = new Observable();\n");
            viewJs.append("\n");
            viewJs.append("    viewModel.insert = function() {\n");
            // The table and column names are upper-cased just as in the CREATE TABLE script, so
            // this SQL matches the schema. Values are bound to the ? marks in column order.
            viewJs.append(" database.execSQL(\"INSERT INTO ").append( t.getName().toUpperCase()).append(" (").append(cols).append(") VALUES (").append(marks).append(")\", [").append(vals).append("]).then(id => {\n");
            viewJs.append(" console.log(\"INSERT RESULT\", id);\n");
            viewJs.append("        }, error => {\n");
            viewJs.append("            console.log(\"INSERT ERROR\", error);\n");
            viewJs.append("        });\n");
            viewJs.append("    }\n");
            viewJs.append("\n");
            viewJs.append("    viewModel.select = function() {\n");
            // The generated select reads every row of the table and logs each one.
            viewJs.append("        database.all(\"SELECT * FROM ").append(t.getName().toUpperCase()).append("\").then(rows => {\n");
            viewJs.append("            for(var row in rows) {\n");
            viewJs.append("                console.log(\"RESULT\", rows[row]);\n");
            viewJs.append("            }\n");
            viewJs.append("        }, error => {\n");
            viewJs.append("            console.log(\"SELECT ERROR\", error);\n");
            viewJs.append("        });\n");
            viewJs.append("    }\n");
            viewJs.append("\n");   
            viewJs.append("    viewModel.delete = function() {\n");
            // Rows are matched by the where clause built above, with keys bound in the same order
            // as its ? marks.
            viewJs.append("        database.execSQL(\"DELETE FROM ").append(t.getName().toUpperCase()).append(" WHERE ").append(where).append("\", [").append(keys).append("]).then(id => {\n");
            viewJs.append("            console.log(\"DELETE RESULT\", id);\n");
            viewJs.append("        }, error => {\n");
            viewJs.append("            console.log(\"DELETE ERROR\", error);\n");
            viewJs.append("        });\n");
            viewJs.append("    }\n");
            viewJs.append("\n");
            viewJs.append("    return viewModel;\n");
            viewJs.append("}\n");
            viewJs.append("\n");
            f = new File(viewD, toClassName(t.getName())+"View.js");
            path = Paths.get(f.toURI());
            Files.write(path, viewJs.toString().getBytes());
            StringBuilder viewXml = new StringBuilder();
            // The page has one TextField per property plus Insert and Select buttons, which are
            // bound to the view-model functions of the same names.
            buildViewXml(viewXml, t);
            f = new File(viewD, toClassName(t.getName())+"View.xml");
            path = Paths.get(f.toURI());
            Files.write(path, viewXml.toString().getBytes());
        }
        return this;
    }
    
    /**
     * Builds main-page.js. Its onNavigatingTo opens the database file and runs one execSQL holding
     * a CREATE TABLE IF NOT EXISTS statement for every table. Only after that succeeds does it set
     * page.bindingContext from createViewModel in ./main-view-model. Each failure is logged
     * instead.
     */
    private void appendNavigationScript(StringBuilder ret) {
        ret.append("var Sqlite = require(\"nativescript-sqlite\");\n");
        ret.append("var createViewModel = require(\"./main-view-model\").createViewModel;\n");
        ret.append("\n");
        ret.append("function onNavigatingTo(args) {\n");
        ret.append("    var page = args.object;\n");
        // The database file name is the app name plus .db; for example, an app named Shop opens
        // Shop.db.
        ret.append("    (new Sqlite(\"" ).append(database.getApp().getName()).append(".db\")).then(db => {\n");
        ret.append("        db.execSQL(\" ");
        for (Table t : database.getTables()){
            ret.append("CREATE TABLE IF NOT EXISTS ");
            ret.append(" ").append(t.getName().toUpperCase()).append(" (");
            // b records whether the table has any column, so the trailing separator is trimmed
            // only when one was actually written.
            boolean b = false;
            for (Property p : t.getProperties()){
                b = true;
                // Column types come from JavaEntityGenerator2.getSqlType, so the schema follows the
                // Android generator's type mapping.
                ret.append(p.getName().toUpperCase()).append(" ").append(JavaEntityGenerator2.getSqlType(p.getType()).toUpperCase());
                // Modifiers follow the SQL type from JavaEntityGenerator2.getSqlType in a fixed
                // order, giving for example ID <type> PRIMARY KEY  AUTOINCREMENT , for a key
                // column with autoincrement.
                if (p.isPrimaryKey()){ret.append(" PRIMARY KEY ");}
                if (p.isAutoincrement()){ret.append(" AUTOINCREMENT ");}
                ret.append(", ");
            }
            if (b){
                // Every column ends with a comma and a space, and these two deleteCharAt calls
                // remove them from the last column. For example, (A T1, B T2,  becomes (A T1, B T2
                // before the closing parenthesis is added. A table with no properties gets empty
                // parentheses.
                ret.deleteCharAt(ret.length()-1);
                ret.deleteCharAt(ret.length()-1);
            }
            // Each statement ends with a semicolon and a space, so all the tables fit into the
            // single execSQL string.
            ret.append("); ");
        }
        ret.append("\").then(id => {\n");
        ret.append("            page.bindingContext = createViewModel(db);\n");
        ret.append("        }, error => {\n");
        ret.append("            console.log(\"CREATE TABLE ERROR\", error);\n");
        ret.append("        });\n");
        ret.append("    }, error => {\n");
        ret.append("        console.log(\"OPEN DB ERROR\", error);\n");
        ret.append("    });\n");
        ret.append("}\n");
        ret.append("\n");
        ret.append("exports.onNavigatingTo = onNavigatingTo;\n");
    }

    private static void buildViewXml(StringBuilder ret, Table t) {
        ret.append("<Page xmlns=\"http://schemas.nativescript.org/tns.xsd\" navigatingTo=\"onNavigatingTo\">\n");
        ret.append("    <StackLayout>\n");
        // The hint shows the class-cased property name as plain text, while the id and the binding
        // both use the camel-cased name.
        for (Property p : t.getProperties()){
            ret.append("        <TextField id=\"").append(toCamelCase(p.getName())).append("\" hint=\"").append(toClassName(p.getName())).append("\" text=\"{{ ").append(toCamelCase(p.getName())).append(" }}\" />\n");
        }
        ret.append("        <StackLayout orientation=\"horizontal\">\n");
        ret.append("            <Button text=\"Insert\" tap=\"{{ insert }}\" />\n");
        ret.append("            <Button text=\"Select\" tap=\"{{ select }}\" />\n");
        ret.append("        </StackLayout>\n");
        ret.append("    </StackLayout>\n");
        ret.append("</Page>\n");        
    }
    
    /**
     * Example: for a table person with properties id and name, if toClassName and toCamelCase
     * produce Person, id and name, this writes function Person() with the lines this.id = null and
     * this.name = null.
     */
    private static void buildModelJs(StringBuilder ret, Table t) {
        ret.append("function ").append(toClassName(t.getName())).append("() {\n");
        for (Property p : t.getProperties()){
            ret.append("    this.").append(toCamelCase(p.getName())).append(" = null\n");
        }
        ret.append("}\n");
    }
}
