/*
 * Generates a CRUD front end on IndexedDB from a Database model: one shared script and one HTML
 * page per table. generate() first fixes appJsFile from sourceDir, then builds the script in a
 * StringBuilder: helpers, an initDB that opens the database once and creates stores and indexes on
 * upgrade, and per table a model constructor plus a Dao with load, page, child-count, save, remove
 * and by-parent queries. The script is written before the pages, which sit beside it, load it by
 * file name and drive the Dao from inline handlers. Private helpers map field type ordinals to
 * defaults, key placeholders and input types.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class IndexedDbWebGenerator extends BasicGenerator {
    /**
     * Target of the generated script, set at the start of generate() by assignAppJsFile or
     * setAppJsFile. It must be set before the pages are built, since they are written to its
     * parent directory and reference it by its name.
     */
    private File appJsFile;

    public IndexedDbWebGenerator(final Database database, final File dir, final Task task) {
        super(database, dir, task);
    }

    @Override
    public final BasicGenerator generate() throws IOException {
        // There are three cases for sourceDir. An existing directory gets app.js inside it. An
        // existing non-directory path is itself the script target, so the pages then land in that
        // file's parent directory. A missing path is created as a directory and then gets app.js.
        if (sourceDir.exists()) {
            if (sourceDir.isDirectory()) {
                assignAppJsFile(sourceDir);
            } else {
                setAppJsFile(sourceDir);
            }
        } else { // Create directory if it doesn't exist
            sourceDir.mkdirs();
            assignAppJsFile(sourceDir);
        }

        // Holds the whole script; nothing is written to disk until every table's model and Dao has
        // been appended.
        StringBuilder bu = new StringBuilder();

        bu.append("function util() {\n");
        bu.append("}\n");

        bu.append("util.setTitle = function(s){\n");
        bu.append("document.title =  s;\n");
        bu.append("}\n");

        // The emitted clean removes every enumerable property whose typeof is "object". In
        // JavaScript that covers arrays, Date values and null, so save strips child arrays, dates
        // and null fields from a record before it is stored.
        bu.append("clean = function(f){\n");
        bu.append("    for(p in f){\n");
        bu.append("        if(typeof(f[p]) == \"object\"){\n");
        bu.append("          delete f[p];\n");
        bu.append("        }\n");
        bu.append("      } \n");
        bu.append("}\n");

        // _dbPromise holds the request returned by indexedDB.open. It is null only until the first
        // initDB call; later calls reuse the same request instead of opening the database again.
        bu.append("_dbPromise = null;\n\n");
        bu.append("initDB = function (resultCallback) {\n");
        bu.append("    if (_dbPromise == null) {\n");
        // The database name is the camel-cased app name and the version comes from
        // getDatabaseVersion, both inlined as literals. A version higher than the one stored in
        // the browser fires onupgradeneeded before onsuccess.
        bu.append("        _dbPromise = indexedDB.open(\"").append(toCamelCase(database.getApp().getName())).append("\", ")
                .append(getDatabaseVersion()).append(");\n");
        bu.append("        var self = _dbPromise;\n");
        bu.append("\n");
        bu.append("        var onerror = (e) => {\n");
        bu.append("            console.log(e);\n");
        bu.append("        };\n");
        bu.append("        _dbPromise.onerror = onerror;\n");
        bu.append("        _dbPromise.onsuccess = function (event) {\n");
        // resultCallback receives the opened IDBDatabase both as this and as its argument. Every
        // Dao function below reaches the database only through this callback, and open errors are
        // only logged, so the callback then never runs.
        bu.append("            resultCallback.call(self.result, self.result);\n");
        bu.append("        };\n");
        bu.append("        _dbPromise.onupgradeneeded = function (event) {\n");
        bu.append("\n");
        bu.append("            self.result.onerror = onerror;\n");
        bu.append("\n");
        bu.append("            if (event.oldVersion < ").append(getDatabaseVersion()).append(") {\n");
        for (final Table table : database.getTables()) {
            // Each store is named by the pluralized table name and created only if missing. A
            // version bump therefore adds stores for new tables but leaves an existing store's
            // keyPath and indexes as they were.
            bu.append("          if (!self.result.objectStoreNames.contains(\"").append(pluralizeAs(table.getName(), false)).append("\")) {\n");
            bu.append("          var store = self.result.createObjectStore(\"").append(pluralizeAs(table.getName(), false)).append("\",\n");
            bu.append("            { ");
            for (Property field : table.getProperties()) {
                if (field.isPrimaryKey()) {
                    // Every key field is appended to the same options literal. With two of them,
                    // the later keyPath key wins in the JavaScript object, as the last key is the
                    // one save uses. With none, the literal stays empty and the store has no keyPath.
                    bu.append(" keyPath: \"").append(toCamelCase(field.getName())).append(field.isAutoincrement() ? "\", autoIncrement: true " : "\" ");
                }
            }
            bu.append(" });\n");

            // Every non-autoincrement field gets an index named after its camel-cased name, key
            // fields included. The child-count and by-parent queries open indexes by the name of a
            // link column, so a link column has to be a non-autoincrement field for that index to
            // exist.
            for (final Property field : table.getProperties()) {
                if (!field.isAutoincrement()) {
                    bu.append("          store.createIndex(\"").append(toCamelCase(field.getName())).append("\", \"")
                            .append(toCamelCase(field.getName())).append("\");\n");
                }
            }
            bu.append("          }\n");
        }
        bu.append("            }\n");
        bu.append("        };\n");
        bu.append("        _dbPromise.onblocked = function (e) {\n");
        bu.append("            console.log(e);\n");
        bu.append("        };\n");
        bu.append("    } else {\n");
        // A second caller before the open finishes is retried every 50 ms. The callback runs once
        // the request is done.
        bu.append("        if(_dbPromise.readyState == 'done') {\n");
        bu.append("         resultCallback.call(_dbPromise.result, _dbPromise.result);\n");
        bu.append("        } else {\n");
        bu.append("            setTimeout(function(){\n");
        bu.append("            if(_dbPromise.readyState == 'done')\n");
        bu.append("                resultCallback.call(_dbPromise.result, _dbPromise.result);\n");
        bu.append("            else\n");
        bu.append("                initDB(resultCallback);\n");
        bu.append("            }, 50);\n");
        bu.append("        }\n");
        bu.append("    }\n");
        bu.append("}\n");

        // QueryResult carries one page of records in list and a number in count. getPage sets
        // count to the number of records in the whole store; the by-parent queries set it to the
        // length of their list.
        bu.append("function QueryResult() {\n");
        bu.append("    this.list = [];\n");
        bu.append("    this.count = 0;\n");
        bu.append("}\n");

        for (final Table table : database.getTables()) {
            // Add this entity as a model
            bu.append("//").append(toClassName(table.getName())).append(" Models and Daos\n");
            // Model constructor: each field starts at getInitialFieldValue, and each one-to-many
            // link adds an empty array plus a counter at 0. The collect functions below set these
            // counters on loaded records.
            bu.append("function ").append(toClassName(table.getName())).append("() {\n");
            for (final Property field : table.getProperties()) {
                // type ordinal 13 expands into three coordinate fields
                if (field.getType().ordinal() == 13) {
                    bu.append("    this.").append(toCamelCase(field.getName())).append("Longitude = 0.0;\n");
                    bu.append("    this.").append(toCamelCase(field.getName())).append("Altitude = 0.0;\n");
                    bu.append("    this.").append(toCamelCase(field.getName())).append("Latitude = 0.0;\n");
                } else {
                    bu.append("    this.").append(toCamelCase(field.getName())).append(" = ").append(getInitialFieldValue(field)).append(";\n");
                }
            }
            for (Table linkedTable : table.getOneToManyReferences()) {
                bu.append("    this.").append(pluralizeAs(linkedTable.getName(), false)).append(" = [];\n");
            }
            for (Table linkedTable : table.getOneToManyReferences()) {
                bu.append("    this.count").append(pluralizeAs(linkedTable.getName(), true)).append(" = 0;\n");
            }
            bu.append("}\n");
            bu.append("\n");
            bu.append("function ").append(toClassName(table.getName())).append("Dao() {\n");
            bu.append("}\n");
            bu.append("\n");
            // to<Class> copies a stored plain object into a new model instance field by field,
            // reading the three suffixed coordinate properties for ordinal 13. Link arrays and
            // counters keep the constructor defaults.
            bu.append(toClassName(table.getName())).append("Dao.to").append(toClassName(table.getName())).append(" = function(object){\n");
            bu.append("\tvar ").append(toCamelCase(table.getName())).append(" = new ").append(toClassName(table.getName())).append("();\n");
            for (final Property field : table.getProperties()) {
                if (field.getType().ordinal() == 13) {
                    bu.append("\t").append(toCamelCase(table.getName())).append(".").append(toCamelCase(field.getName())).append("Longitude = object['")
                            .append(toCamelCase(field.getName())).append("Longitude'];\n");
                    bu.append("\t").append(toCamelCase(table.getName())).append(".").append(toCamelCase(field.getName())).append("Latitude = object['")
                            .append(toCamelCase(field.getName())).append("Latitude'];\n");
                    bu.append("\t").append(toCamelCase(table.getName())).append(".").append(toCamelCase(field.getName())).append("Altitude = object['")
                            .append(toCamelCase(field.getName())).append("Altitude'];\n");
                } else {
                    bu.append("\t").append(toCamelCase(table.getName())).append(".").append(toCamelCase(field.getName())).append(" = object['")
                            .append(toCamelCase(field.getName())).append("'];\n");
                }
            }
            bu.append("\treturn ").append(toCamelCase(table.getName())).append(";\n");
            bu.append("}\n");
            bu.append("\n");

            // loadRecord reads one record by key in a readonly transaction that also spans the
            // linked stores from appendStoreNames. When no record has that key, store.get succeeds
            // with undefined, and the callback receives that; the page's edit function turns it
            // into a fresh model.
            bu.append(toClassName(table.getName())).append("Dao.loadRecord = function (id, callback) {\n");
            bu.append("    initDB((db) => {\n");
            bu.append("        const tx = db.transaction([\"").append(pluralizeAs(table.getName(), false)).append("\"");
            appendStoreNames(bu, table);
            bu.append("], 'readonly');\n");
            bu.append("        const store = tx.objectStore(\"").append(pluralizeAs(table.getName(), false)).append("\");\n");
            bu.append("\n");
            bu.append("        var onerror = (e) => {\n");
            bu.append("            console.log(e);\n");
            bu.append("        };\n");
            bu.append("        const cursor = store.get(id);\n");
            bu.append("        cursor.onerror = onerror;\n");
            bu.append("        cursor.onsuccess = function (e) {\n");
            bu.append("            var myRecord = cursor.result;\n");
            bu.append("            callback.call(myRecord, myRecord);\n");
            bu.append("        };\n");
            bu.append("    });\n");
            bu.append("}\n");

            // getPage gathers up to total records starting at position offset, plus the full store
            // count, from two requests on one transaction that may finish in either order.
            // Example: offset 20, total 10 and 57 stored records give records 21 to 30 in the list
            // and cnt 57.
            bu.append(toClassName(table.getName())).append("Dao.getPage = function(offset, callback, total) {\n");
            bu.append("\n");
            bu.append("    var cats = [];\n");
            bu.append("    var hasFinishedGoingThrought = false;\n");
            // cnt stays -1 until count() succeeds. Whichever of the count and the cursor finishes
            // second sees the other's marker (cnt != -1 or hasFinishedGoingThrought) and starts
            // the child collector, so the callback runs only after both are done.
            bu.append("    var cnt = -1;\n");
            bu.append("    initDB((db) => {\n");
            bu.append("        const tx = db.transaction([\"").append(pluralizeAs(table.getName(), false)).append("\"");
            appendStoreNames(bu, table);
            bu.append("], 'readonly');\n");
            bu.append("        const store = tx.objectStore(\"").append(pluralizeAs(table.getName(), false)).append("\");\n");
            bu.append("        const cntFun = store.count();\n");
            bu.append("        cntFun.onsuccess = function (e) {\n");
            bu.append("            cnt = cntFun.result;\n");
            bu.append("\n");
            bu.append("            if (hasFinishedGoingThrought) {\n");
            bu.append("                ").append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true)).append("Children(tx, cnt, cats, callback);\n");
            bu.append("                //var res = new QueryResult();\n");
            bu.append("                //res.count = cnt;\n");
            bu.append("                //res.list = cats;\n");
            bu.append("                //callback.call(res, res);\n");
            bu.append("            }\n");
            bu.append("        };\n");
            bu.append("\n");
            bu.append("        var onerror = (e) => {\n");
            bu.append("            console.log(e);\n");
            bu.append("        };\n");
            bu.append("        cntFun.onerror = onerror;\n");
            bu.append("        const cursor = store.openCursor();\n");
            bu.append("            var hasSkipped = false;\n");
            bu.append("        cursor.onerror = onerror;\n");
            bu.append("        cursor.onsuccess = function (e) {\n");
            bu.append("\n");
            // The first onsuccess only moves the cursor past offset records with advance();
            // hasSkipped keeps that to a single jump. The next onsuccess sees the record at
            // position offset, or a null result when offset is past the end.
            bu.append("            if (!hasSkipped && offset > 0) {\n");
            bu.append("                hasSkipped = true;\n");
            bu.append("                cursor.result.advance(offset);\n");
            bu.append("                return;\n");
            bu.append("            }\n");
            bu.append("\n");
            // Records are pushed until the list reaches total. A null cursor.result means the
            // store ran out first, which ends the page with fewer records.
            bu.append("            if (cursor.result) {\n");
            bu.append("                cats.push(cursor.result.value);\n");
            bu.append("                if (cats.length < total) {\n");
            bu.append("                    cursor.result.continue();\n");
            bu.append("                } else {\n");
            bu.append("                    hasFinishedGoingThrought = true;\n");
            bu.append("                    if (cnt != -1) {\n");
            bu.append("                ").append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true)).append("Children(tx, cnt, cats, callback);\n");
            bu.append("                        //var res = new QueryResult();\n");
            bu.append("                        //res.count = cnt;\n");
            bu.append("                        //res.list = cats;\n");
            bu.append("                        //callback.call(res, res);\n");
            bu.append("                    }\n");
            bu.append("                }\n");
            bu.append("            } else {\n");
            bu.append("                hasFinishedGoingThrought = true;\n");
            bu.append("                if (cnt != -1) {\n");
            bu.append("                ").append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true)).append("Children(tx, cnt, cats, callback);\n");
            bu.append("                    //var res = new QueryResult();\n");
            bu.append("                    //res.count = cnt;\n");
            bu.append("                    //res.list = cats;\n");
            bu.append("                    //callback.call(res, res);\n");
            bu.append("                }\n");
            bu.append("            }\n");
            bu.append("        };\n");
            bu.append("    });\n");
            bu.append("}\n\n");

            // The Children collector fills the child counters of every record in cats and then
            // hands callback a QueryResult with cnt and cats. For a table without one-to-many
            // links it answers at once.
            bu.append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true)).append("Children = function (tx, cnt, cats, callback) {\n");
            bu.append("\n");
            if (table.getOneToManyReferences().size() > 0) {
                // The per-link counters read cats[i] starting at index 0 before any length check,
                // so an empty page skips them and is answered directly.
                bu.append("    if (cats.length > 0) {\n");
                appendNestedCollect(table, table.getOneToManyReferences().get(0), bu, 0);
                bu.append("    } else {\n");
                bu.append("        var res = new QueryResult();\n");
                bu.append("        res.count = cnt;\n");
                bu.append("        res.list = cats;\n");
                bu.append("        callback.call(res, res);\n");
                bu.append("    }\n");
            } else {
                bu.append("        var res = new QueryResult();\n");
                bu.append("        res.count = cnt;\n");
                bu.append("        res.list = cats;\n");
                bu.append("        callback.call(res, res);\n");
            }
            bu.append("}\n");

            // One recursive counter per linked table. It counts the linked index entries equal to
            // the link column of cats[i], stores the number on that record, then calls itself with
            // i + 1, and calls finish after the last record. Example: a page of three records
            // makes three count requests in sequence, then finish runs.
            for (Table linkedTable : table.getOneToManyReferences()) {
                bu.append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true)).append(pluralizeAs(linkedTable.getName(), true))
                        .append(" = function (tx, cnt, cats, callback, ").append(toCamelCase(linkedTable.getName())).append(toClassName(table.getName())).append("Index, i, finish) {\n");

                List<String> localCol = table.getOneToManyReferencesLocalColumns().get(linkedTable);
                List<String> remoteCol = table.getOneToManyReferencesRemoteColumns().get(linkedTable);
                String rName = "";
                // The value looked up in the linked index is the record's first local column of
                // this link; with no local columns, rName stays empty.
                if (localCol != null && localCol.size() > 0) {
                    rName = localCol.get(0);
                }

                bu.append("    ").append(toCamelCase(linkedTable.getName())).append(toClassName(table.getName())).append("Index.count(IDBKeyRange.only(cats[i].")
                        .append(toCamelCase(rName)).append(")).onsuccess = function (e) {\n");
                bu.append("        cats[i].count").append(pluralizeAs(linkedTable.getName(), true)).append(" = e.target.result;\n");
                bu.append("        i++;\n");
                bu.append("        if (i < cats.length) {\n");
                bu.append("            ").append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true))
                        .append(pluralizeAs(linkedTable.getName(), true)).append("(tx, cnt, cats, callback, ").append(toCamelCase(linkedTable.getName()))
                        .append(toClassName(table.getName())).append("Index, i, finish);\n");
                bu.append("        } else {\n");
                bu.append("            finish.call();\n");
                bu.append("        }\n");
                bu.append("    };\n");
                bu.append("}\n");
            }

            // save writes one model through a readwrite transaction on this table's store only,
            // after clean has removed its object-typed properties, and calls callback with empty
            // strings on success. Errors are only logged, so callback does not run when a write
            // fails.
            bu.append(toClassName(table.getName())).append("Dao.save = function (f, callback) {\n");
            bu.append("    initDB((db) => {\n");
            bu.append("        const tx = db.transaction(\"").append(pluralizeAs(table.getName(), false)).append("\", 'readwrite');\n");
            bu.append("        const store = tx.objectStore(\"").append(pluralizeAs(table.getName(), false)).append("\");\n");
            bu.append("\n");
            bu.append("        var onsuccess = (e) => {\n");
            bu.append("            callback.call(\"\", \"\");\n");
            bu.append("        };\n");
            bu.append("        var onerror = (e) => {\n");
            bu.append("            console.log(e);\n");
            bu.append("        };\n");
            bu.append("        var add;\n");
            bu.append("        clean(f);\n");

            Property keyField = null;
            for (Property field : table.getProperties()) {
                if (field.isPrimaryKey()) {
                    keyField = field;
                }
            }
            String keyName = "";
            if (keyField != null) {
                keyName = keyField.getName();
            }

            // A key still equal to its placeholder means the record was never saved. An
            // autoincrement key is then deleted so the store assigns one, and add() is used. Any
            // other key value overwrites the record with put(). Without a primary key, put() is used.
            if (keyField != null) {
                // Example with an int key: a new record opened through edit(-1) has key 0, 0 == 0
                // holds, and add() is used. With a null placeholder, clean has already deleted a
                // null key, and undefined == null is true in JavaScript, so that record also takes
                // add().
                bu.append("        if (f.").append(toCamelCase(keyName)).append(" == ").append(getFieldInitialDatabaseValue(keyField)).append(") {\n");
                if (keyField.isAutoincrement())
                    bu.append("            delete f.").append(toCamelCase(keyName)).append(";\n");
                bu.append("            add = store.add(f);\n");
                bu.append("        } else {\n");
                bu.append("            add = store.put(f);\n");
                bu.append("        }\n");
            } else {
                bu.append("        add = store.put(f);\n");
            }
            bu.append("\n");
            bu.append("        add.onerror = onerror;\n");
            bu.append("        add.onsuccess = onsuccess;\n");
            bu.append("    });\n");
            bu.append("}\n");
            bu.append("\n");

            // removeRecord deletes by key in a readwrite transaction on this table's store alone.
            // An IndexedDB delete succeeds even when no record has that key, so callback runs
            // either way.
            bu.append(toClassName(table.getName())).append("Dao.removeRecord = function (id, callback) {\n");
            bu.append("    initDB((db) => {\n");
            bu.append("        const tx = db.transaction(\"").append(pluralizeAs(table.getName(), false)).append("\", 'readwrite');\n");
            bu.append("        const store = tx.objectStore(\"").append(pluralizeAs(table.getName(), false)).append("\");\n");
            bu.append("        const put = store.delete(id);\n");
            bu.append("        put.onsuccess = (e) => {\n");
            bu.append("            callback.call(\"\", \"\");\n");
            bu.append("        };\n");
            bu.append("        put.onerror = (e) => {\n");
            bu.append("            console.log(e);\n");
            bu.append("        }\n");
            bu.append("    });\n");
            bu.append("}\n");

            // One by-parent query per many-to-one link. The index name is the first column the
            // parent lists as remote for its one-to-many link to this table, so it has to match an
            // index created on this table's store in initDB.
            for (Table manyTable : table.getManyToOneReferences()) {
                List<String> localCol;
                String rName = "";
                if ((localCol = manyTable.getOneToManyReferencesRemoteColumns().get(table)) != null && localCol.size() > 0) {
                    rName = localCol.get(0);
                }

                bu.append("\n");
                bu.append(toClassName(table.getName())).append("Dao.get").append(pluralizeAs(table.getName(), true))
                        .append("By").append(toClassName(manyTable.getName())).append(" = function (id, offset, limit, callback) {\n");
                bu.append("    initDB((db) => {\n");
                bu.append("        const tx = db.transaction([\"").append(pluralizeAs(table.getName(), false)).append("\", \"")
                        .append(pluralizeAs(manyTable.getName(), false)).append("\"");
                appendStoreNames(bu, table);
                bu.append("], 'readonly');\n");
                bu.append("        const store = tx.objectStore(\"").append(pluralizeAs(table.getName(), false)).append("\");\n");
                bu.append("        const index = store.index(\"").append(toCamelCase(rName)).append("\");\n");
                // getAll returns every record whose indexed value equals id. The records become
                // model instances, get their child counters through the Children collector, and
                // are returned in a QueryResult whose count is the list length.
                bu.append("        index.getAll(IDBKeyRange.only(id)).onsuccess = function (e) {\n");
                bu.append("            var res = [];\n");
                bu.append("            for (var i = 0; i < e.target.result.length; i++) {\n");
                bu.append("                res.push(").append(toClassName(table.getName())).append("Dao.to").append(toClassName(table.getName())).append("(e.target.result[i]));\n");
                bu.append("            }\n");
                bu.append("            ").append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true)).append("Children(tx, res.length, res, () => {\n");
                bu.append("        var qr = new QueryResult();\n");
                bu.append("        qr.count = res.length;\n");
                bu.append("        qr.list = res;\n");
                bu.append("        callback.call(qr, qr);\n");
                bu.append("            });\n");
                bu.append("        };\n");
                bu.append("    });\n");
                bu.append("}\n");
            }
        }

        // The script is written first; the pages built below only reference it.
        writeFile(appJsFile, bu);

        for (final Table table : database.getTables()) {
            StringBuilder htmlcode = new StringBuilder();
            // Each page is named after the class name of its table plus .html and written to the
            // script's parent directory.
            File html = new File(appJsFile.getParent(), toClassName(table.getName()) + ".html");
            htmlcode.append("<html>\n");
            htmlcode.append("\n");
            htmlcode.append("<head>\n");
            htmlcode.append("    <meta charset=\"utf-8\" />\n");
            htmlcode.append("</head>\n");
            htmlcode.append("\n");
            htmlcode.append("<body>\n");
            htmlcode.append("\n");
            htmlcode.append("    <h3>").append(toLabel(table.getName())).append("</h3>\n");
            // The table's id equals the pluralized table name; the inline script binds a variable
            // of the same name to it and refills its body on each reload.
            htmlcode.append("    <table id=\"").append(pluralizeAs(table.getName(), false)).append("\" width=\"100%\">\n");
            htmlcode.append("\n");
            htmlcode.append("        <tr>\n");
            for (Property field : table.getProperties()) {
                if (field.isDisplayField()) {
                    htmlcode.append("            <th>").append(toLabel(field.getName())).append("</th>\n");
                }
            }

            // Empty header over the column that holds each row's Edit and Delete buttons.
            htmlcode.append("            <th></th>\n");
            htmlcode.append("        </tr>\n");
            htmlcode.append("\n");
            htmlcode.append("        <tbody>\n");
            htmlcode.append("        </tbody>\n");
            htmlcode.append("    </table>\n");
            // The ids total…s, addedit…button and addedit…Form are looked up by getElementById
            // below, so both spellings must change together. The form starts hidden; edit shows it
            // and hides the list.
            htmlcode.append("    <div id=\"total").append(toClassName(table.getName())).append("s\">Total : 0</div>\n");
            htmlcode.append("    <button id=\"addedit").append(toCamelCase(table.getName())).append("button\">Add</button>\n");
            htmlcode.append("\n");
            htmlcode.append("    <form id=\"addedit").append(toClassName(table.getName())).append("Form\" style=\"display: none\">\n");
            htmlcode.append("\n");
            // Display fields get a visible input. Other fields get a hidden input, so edit and
            // submit still carry their values, for example the key. Display fields of any other
            // ordinal get an input typed by getFieldHtmlValue.
            for (Property field : table.getProperties()) {
                if (field.isDisplayField()) {
                    switch (field.getType().ordinal()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                    case 12:
                    default:
                        htmlcode.append("        <div> <label for=\"").append(toCamelCase(table.getName())).append(toClassName(field.getName())).append("\"> <input id=\"")
                                .append(toCamelCase(table.getName())).append(toClassName(field.getName())).append("\" name=\"").append(toCamelCase(table.getName()))
                                .append(toClassName(field.getName())).append("\" type=\"")
                                .append(getFieldHtmlValue(field)).append("\"></label>\n");
                        htmlcode.append("        </div>\n");
                        break;
                    // Ordinal 0 gets a checkbox, whose state edit and submit read through checked
                    // instead of value.
                    case 0:
                        htmlcode.append("        <div> <label for=\"").append(toCamelCase(field.getName())).append("\"> <input id=\"")
                                .append(toCamelCase(table.getName())).append(toClassName(field.getName())).append("\" name=\"").append(toCamelCase(table.getName()))
                                .append(toClassName(field.getName())).append("\" type=\"checkbox\"></label>\n");
                        htmlcode.append("        </div>\n");
                        break;
                    }
                } else {
                    htmlcode.append("        <input type=\"hidden\" id=\"").append(toCamelCase(table.getName())).append(toClassName(field.getName())).append("\">\n");
                }
            }
            // Both buttons are submit inputs; their click handlers call preventDefault, so the
            // form is never actually submitted.
            htmlcode.append("        <input id=\"addedit").append(toCamelCase(table.getName())).append("submit\" type=\"submit\" value=\"Save\">\n");
            htmlcode.append("        <input id=\"addedit").append(toCamelCase(table.getName())).append("cancel\" type=\"submit\" value=\"Clear\">\n");
            htmlcode.append("\n");
            htmlcode.append("    </form>\n");
            // The pages load the script by the file name of appJsFile, from the directory they
            // are written to.
            htmlcode.append("    <script type=\"text/javascript\" src=\"").append(appJsFile.getName()).append("\"></script>\n");
            htmlcode.append("\n");
            htmlcode.append("    <script type=\"text/javascript\">\n");
            // escapeHTML sets the text through innerText and reads it back as markup, so
            // characters such as < and & in stored values come out escaped before the rows are put
            // into the table with innerHTML.
            htmlcode.append("        function escapeHTML(unsafeText) {\n");
            htmlcode.append("            let div = document.createElement('div');\n");
            htmlcode.append("            div.innerText = unsafeText;\n");
            htmlcode.append("            return div.innerHTML;\n");
            htmlcode.append("        }\n");
            // show restores display: table for table elements and block for everything else,
            // undoing hide.
            htmlcode.append("        function show(div) {\n");
            htmlcode.append("            if (div instanceof HTMLTableElement) {\n");
            htmlcode.append("                div.style.display = \"table\";\n");
            htmlcode.append("            } else {\n");
            htmlcode.append("                div.style.display = \"block\";\n");
            htmlcode.append("            }\n");
            htmlcode.append("        }\n");
            htmlcode.append("        function hide(div) {\n");
            htmlcode.append("            div.style.display = \"none\";\n");
            htmlcode.append("        }\n");
            // Each element found by id becomes a global variable of the same name, used by the
            // handlers below.
            htmlcode.append("        var ").append(pluralizeAs(table.getName(), false)).append(" = document.getElementById('").append(pluralizeAs(table.getName(), false)).append("');\n");
            htmlcode.append("        var total").append(toClassName(table.getName())).append("s = document.getElementById('total").append(toClassName(table.getName())).append("s');\n");
            htmlcode.append("        var addedit").append(toCamelCase(table.getName())).append("button = document.getElementById('addedit").append(toCamelCase(table.getName())).append("button');\n");
            htmlcode.append("        var addedit").append(toClassName(table.getName())).append("Form = document.getElementById('addedit").append(toClassName(table.getName())).append("Form');\n");
            htmlcode.append("\n");

            // One variable per field, named table-camel plus field-class, which is the id given to
            // that field's visible or hidden input in the form above, so every field, the key
            // included, can be read and written.
            for (Property field : table.getProperties()) {
                htmlcode.append("        var ").append(toCamelCase(table.getName())).append(toClassName(field.getName())).append(" = document.getElementById('")
                        .append(toCamelCase(table.getName())).append(toClassName(field.getName())).append("');\n");
            }

            htmlcode.append("        var addedit").append(toCamelCase(table.getName())).append("submit = document.getElementById('addedit").append(toCamelCase(table.getName())).append("submit');\n");
            htmlcode.append("        var addedit").append(toCamelCase(table.getName())).append("cancel = document.getElementById('addedit").append(toCamelCase(table.getName())).append("cancel');\n");
            htmlcode.append("\n");

            // edit loads the record with the given key into the form inputs and switches the view
            // from list to form. Its parameter is named by getKeyPropertyName.
            htmlcode.append("        function edit").append(toClassName(table.getName())).append("(").append(getKeyPropertyName(table)).append(") {\n");
            htmlcode.append("\n");
            htmlcode.append("            ").append(toClassName(table.getName())).append("Dao.loadRecord(").append(getKeyPropertyName(table)).append(", (record) => {\n");
            // A missing record arrives as undefined, and undefined == null holds, so adding a
            // record through edit(-1) starts from a fresh model with default values.
            htmlcode.append("                if (record == null) {\n");
            htmlcode.append("                    record = new ").append(toClassName(table.getName())).append("();\n");
            htmlcode.append("                }\n");
            htmlcode.append("\n");

            // Checkbox fields (ordinal 0) are filled through checked, all others through value.
            for (Property field : table.getProperties()) {
                String value = "value";
                if (field.getType().ordinal() == 0) {
                    value = "checked";
                }
                htmlcode.append("                ").append(toCamelCase(table.getName())).append(toClassName(field.getName())).append(".").append(value).append(" = record.")
                        .append(toCamelCase(field.getName())).append(";\n");
            }

            htmlcode.append("                hide(addedit").append(toCamelCase(table.getName())).append("button);\n");
            htmlcode.append("                hide(").append(pluralizeAs(table.getName(), false)).append(");\n");
            htmlcode.append("                hide(total").append(toClassName(table.getName())).append("s);\n");
            htmlcode.append("                show(addedit").append(toClassName(table.getName())).append("Form);\n");
            htmlcode.append("            });\n");
            htmlcode.append("\n");
            htmlcode.append("        }\n");

            // delete removes the record by key and then reloads the list.
            htmlcode.append("        function delete").append(toClassName(table.getName())).append("(").append(getKeyPropertyName(table)).append(") {\n");
            htmlcode.append("            ").append(toClassName(table.getName())).append("Dao.removeRecord(").append(getKeyPropertyName(table)).append(", () => {\n");
            htmlcode.append("                reloadPage();\n");
            htmlcode.append("            });\n");
            htmlcode.append("        }\n");
            htmlcode.append("\n");
            // reloadPage always shows the first page, asking getPage for offset 0 and at most 10
            // records.
            htmlcode.append("        function reloadPage() {\n");
            htmlcode.append("            ").append(toClassName(table.getName())).append("Dao.getPage(0, (result) => {\n");
            // The header row sits directly in the table element, so the HTML parser wraps it in an
            // implied tbody; the declared tbody is therefore tBodies[1], whose innerHTML is
            // replaced below.
            htmlcode.append("                ").append(pluralizeAs(table.getName(), false)).append(".tBodies[1].children = [];\n");
            htmlcode.append("\n");
            htmlcode.append("                var data = \"\";\n");
            htmlcode.append("                for (var i = 0; i < result.list.length; i++)\n");
            htmlcode.append("                {\n");
            // Rows are built as one string: a cell per display field, escaped, then a cell with
            // the Edit and Delete buttons.
            htmlcode.append("                    data += \"<tr>\";");

            for (Property field : table.getProperties()) {
                if (field.isDisplayField()) {
                    htmlcode.append("                    data += \"<td>\" + escapeHTML(result.list[i].").append(toCamelCase(field.getName())).append(") +  \"</td>\";\n");
                }
            }
            // The buttons call edit and delete with the record's key value inlined into the
            // onclick attribute; for example key 7 gives onclick='edit…(7)'.
            htmlcode.append("                    data += \"<td>\" +    \" <button onclick='edit").append(toClassName(table.getName())).append("(\" + result.list[i].").append(getKeyPropertyName(table)).append(" +\n");
            htmlcode.append("                        \")'>Edit</button>")
                    .append("<button onclick='delete").append(toClassName(table.getName())).append("(\" + result.list[i].").append(getKeyPropertyName(table)).append(" + \")'>Delete</button></td>\";\n");
            htmlcode.append("                    data += \"</tr>\";");
            htmlcode.append("                }\n");
            htmlcode.append("                ").append(pluralizeAs(table.getName(), false)).append(".tBodies[1].innerHTML = data;\n");
            // The total shows result.count, the count of the whole store, not the number of rows
            // on the page.
            htmlcode.append("                total").append(toClassName(table.getName())).append("s.innerHTML = \"Total ").append(pluralizeAs(table.getName(), false)).append(" \" + result.count;\n");
            htmlcode.append("            }, 10);\n");
            htmlcode.append("        }\n");

            htmlcode.append("        addedit").append(toCamelCase(table.getName())).append("button.addEventListener(\"click\", (e) => {\n");
            // Add calls edit(-1); when no record has key -1, the form opens on a fresh model.
            htmlcode.append("            edit").append(toClassName(table.getName())).append("(-1);\n");
            htmlcode.append("        });\n");
            // Submit builds a new model from the form inputs, including hidden ones such as the
            // key, and passes it to save, which picks add or put from the key value.
            htmlcode.append("        addedit").append(toCamelCase(table.getName())).append("submit.addEventListener(\"click\", (e) => {\n");
            htmlcode.append("\n");
            htmlcode.append("            var ").append(toCamelCase(table.getName())).append(" = new ").append(toClassName(table.getName())).append("();\n");

            for (Property field : table.getProperties()) {
                String propertyValue = "value";

                if (field.getType().ordinal() == 0) {
                    propertyValue = "checked";
                }
                int ordinal = field.getType().ordinal();
                // Ordinals 1 and 2 are wrapped in parseInt and ordinal 3 in parseFloat; other
                // inputs are stored as the raw string or checked flag. Example: a hidden key input
                // holding "0" becomes 0 for an int key, which save treats as a new record.
                htmlcode.append("            ").append(toCamelCase(table.getName())).append(".").append(toCamelCase(field.getName())).append(" = ").append(ordinal == 1 || ordinal == 2 ? "parseInt(" : ordinal == 3 ? "parseFloat(" : "").append(toCamelCase(table.getName())).append(toClassName(field.getName())).append(".").append(propertyValue).append(ordinal == 1 || ordinal == 2 || ordinal == 3 ? ")" : "").append(";\n");
            }

            htmlcode.append("            ").append(toClassName(table.getName())).append("Dao.save(").append(toCamelCase(table.getName())).append(", () => {\n");
            htmlcode.append("                reloadPage();\n");
            htmlcode.append("            });\n");
            htmlcode.append("\n");
            // The view returns to the list right away; the list contents are refreshed by
            // reloadPage once save reports success.
            htmlcode.append("            show(addedit").append(toCamelCase(table.getName())).append("button);\n");
            htmlcode.append("            show(").append(pluralizeAs(table.getName(), false)).append(");\n");
            htmlcode.append("            show(total").append(toClassName(table.getName())).append("s);\n");
            htmlcode.append("            hide(addedit").append(toClassName(table.getName())).append("Form);\n");
            htmlcode.append("\n");
            htmlcode.append("            e.preventDefault();\n");
            htmlcode.append("            return false;\n");
            htmlcode.append("        });\n");

            // Clear returns to the list without saving and reloads it; the form inputs keep their
            // values until the next edit fills them.
            htmlcode.append("        addedit").append(toCamelCase(table.getName())).append("cancel.addEventListener(\"click\", (e) => {\n");
            htmlcode.append("            show(addedit").append(toCamelCase(table.getName())).append("button);\n");
            htmlcode.append("            show(").append(pluralizeAs(table.getName(), false)).append(");\n");
            htmlcode.append("            show(total").append(toClassName(table.getName())).append("s);\n");
            htmlcode.append("            hide(addedit").append(toClassName(table.getName())).append("Form);\n");
            htmlcode.append("            reloadPage();\n");
            htmlcode.append("            e.preventDefault();\n");
            htmlcode.append("            return false;\n");

            htmlcode.append("        });\n");

            // The list is loaded once when the page script runs.
            htmlcode.append("        reloadPage();\n");

            htmlcode.append("    </script>\n");
            htmlcode.append("</body>\n");
            htmlcode.append("\n");
            htmlcode.append("</html>\n");
            writeFile(html, htmlcode);
        }
        return this;
    }

    /**
     * Returns the JavaScript literal each model field starts with: false for ordinal 0, 0 for 1, 2
     * and 10, 0.0 for 3, new Date() for 7, 11 and 12, and an empty string literal for the other
     * listed ordinals and for a null field.
     */
    private static String getInitialFieldValue(final Property field) {
        if (field == null) {
            return "\"\"";
        }
        switch (field.getType().ordinal()) {
            case 0:
                return "false";
            case 1:
            case 2:
            case 10:
                return "0";
            case 3:
                return "0.0";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return "\"\"";
            case 7:
            case 11:
            case 12:
                return "new Date()";
            default:
                return "";
        }
    }

    /**
     * Returns the key placeholder that save compares against to choose add over put. It must equal
     * the model default from getInitialFieldValue for the same type; for example 0 matches 0, and
     * 0.0 == 0 also holds. A null field yields "0".
     */
    private static String getFieldInitialDatabaseValue(final Property field) {
        if (field == null) {
            return "0";
        }
        // Ordinals 1, 2, 3, 10 and 11 compare against 0; all others against null. Because save's
        // clean step first deletes null-valued properties, a missing key reads as undefined, and
        // undefined == null holds, so such a record takes the add branch.
        switch (field.getType().ordinal()) {
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
                return "0";
            default:
                return "null";
        }
    }

    /**
     * Maps a type ordinal to the type attribute of the form input, with unlisted ordinals falling
     * back to text. Unlike the other helpers it reads field.getType() without a null check, so
     * field must not be null.
     */
    private static String getFieldHtmlValue(final Property field) {
        switch (field.getType().ordinal()) {
            case 1:
            case 2:
            case 3:
                return "number";
            case 4:
            case 5:
            case 6:
                return "text";
            case 7:
                return "date";
            case 8:
                return "image";
            case 9:
                return "file";
            case 11:
                return "time";
            case 12:
                return "datetime-local";
            case 15:
                return "url";
            default:
                return "text";
        }
    }

    /**
     * IndexedDB versions must be positive, so a missing task or a version of 0 or below becomes 1.
     * Example: version 3 gives "3", and a browser holding version 2 then runs onupgradeneeded.
     */
    private String getDatabaseVersion() {
        if (task != null) {
            int version = task.getVersion();
            if (version <= 0) {
                version = 1;
            }
            return String.valueOf(version);
        }
        return "1";
    }

    /**
     * Emits one link's step of the child-count chain and recurses into its finish callback for the
     * next link, so the links run one after another. Example with links A and B: open A's store
     * and index, run the A counter from i = 0, and in its finish do the same for B; B's finish
     * builds the QueryResult and calls callback.
     */
    private void appendNestedCollect(final Table table, final Table linkedTable, final StringBuilder bu, int depth) {
        List<String> localCol = table.getOneToManyReferencesLocalColumns().get(linkedTable);
        List<String> remoteCol = table.getOneToManyReferencesRemoteColumns().get(linkedTable);
        String rName = "";
        // The linked index is opened by the name of the link's first remote column; with no remote
        // columns, the name is empty.
        if (remoteCol != null && remoteCol.size() > 0) {
            rName = remoteCol.get(0);
        }

        bu.append("        const ").append(pluralizeAs(linkedTable.getName(), false)).append(" = tx.objectStore(\"").append(pluralizeAs(linkedTable.getName(), false)).append("\");\n");
        bu.append("        const ").append(toCamelCase(linkedTable.getName())).append(toClassName(table.getName())).append("Index = ")
                .append(pluralizeAs(linkedTable.getName(), false)).append(".index(\"").append(toCamelCase(rName)).append("\");\n");
        bu.append("\n");
        bu.append("        ").append(toClassName(table.getName())).append("Dao.collect").append(pluralizeAs(table.getName(), true))
                .append(pluralizeAs(linkedTable.getName(), true)).append("(tx, cnt, cats, callback, ")
                .append(toCamelCase(linkedTable.getName())).append(toClassName(table.getName())).append("Index, 0, () => {\n");
        // depth counts the links already emitted; each level nests inside the previous finish
        // callback, so a table with n links produces n nested levels.
        depth = depth + 1;
        if (table.getOneToManyReferences().size() > depth) {
            final Table nextTable = table.getOneToManyReferences().get(depth);
            appendNestedCollect(table, nextTable, bu, depth);
        } else {
            bu.append("            var res = new QueryResult();\n");
            bu.append("            res.count = cnt;\n");
            bu.append("            res.list = cats;\n");
            bu.append("            callback.call(res, res);\n");
        }
        bu.append("        });\n");
    }

    /**
     * Adds the linked stores to a transaction's store list after the table's own store, with a
     * leading comma when there is at least one link.
     */
    private static void appendStoreNames(final StringBuilder bu, final Table table) {
        if (table.getOneToManyReferences().size() > 0) {
            bu.append(", ");
        }
        for (int i = 0; i < table.getOneToManyReferences().size(); i++) {
            // A self-referencing link is skipped because the table's own store already opens the
            // list.
            if (table.getOneToManyReferences().get(i).getId() != table.getId()) {
                bu.append("\"").append(pluralizeAs(table.getOneToManyReferences().get(i).getName(), false)).append("\"");
                if (i + 1 < table.getOneToManyReferences().size()) {
                    bu.append(", ");
                }
            }
        }
    }

    /**
     * Picks the name used as the key on the page: the first autoincrement field, otherwise the
     * first primary-key field, otherwise the first field. A table with no fields gives an empty
     * name.
     */
    private static String getKeyPropertyName(final Table table) {
        if (table.getProperties().size() > 0) {
            for (final Property field : table.getProperties()) {
                if (field.isAutoincrement()) {
                    return toCamelCase(field.getName());
                }
            }
            for (final Property field : table.getProperties()) {
                if (field.isPrimaryKey()) {
                    return toCamelCase(field.getName());
                }
            }
            return toCamelCase(table.getProperties().get(0).getName());
        }
        return "";
    }

    /**
     * Uses the given path itself as the script file.
     */
    private void setAppJsFile(File dir) {
        appJsFile = dir;
    }

    /**
     * Places the script as app.js inside dir.
     */
    private void assignAppJsFile(File dir) {
        appJsFile = new File(dir, "app.js");
    }

}
