/*
 * Defines the writing steps a DAO code generator supplies on top of SectionWriter: load-all,
 * insert, update, delete and extra loaders for one table, plus the package the output imports
 * from.
 */
package com.taltarex.generatorapp.server.obf.gen.dao;

import com.taltarex.generatorapp.server.obf.gen.template2.SectionWriter;
import com.taltarex.generatorapp.shared.model.Table;

public interface DaoWriter extends SectionWriter {

    void writeLoadAll(Table table, StringBuilder sb);

    void writeInsert(Table table, StringBuilder sb);

    void writeUpdate(Table table, StringBuilder sb);

    void writeDelete(Table table, StringBuilder sb);

    void setPackageName(String packageName);

    void writeLoaders(Table table, StringBuilder sb);
}
