/*
 * Builds the same Vaadin source tree as its parent generator, but swaps in different writer
 * classes for all four generated components. The parent's final generate method sets file paths,
 * call order and message handling, and it calls these overridden factories. Only the choice of
 * writer changes here. Each writer gets the same four package names and the parent's shared
 * message-key set.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.listcomponent.AlternateAddEditComponentWriter;
import com.taltarex.generatorapp.server.obf.gen.listcomponent.AlternateBaseAddEditComponentWriter;
import com.taltarex.generatorapp.server.obf.gen.listcomponent.AlternateBaseListComponentWriter;
import com.taltarex.generatorapp.server.obf.gen.listcomponent.AlternateListComponentWriter;
import com.taltarex.generatorapp.server.obf.gen.listcomponent.BaseListComponentSourceBuilder;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.util.List;

public final class AlternateVaadinGenerator extends VaadinGenerator {
	
	/**
	 * The parent constructor reads the package names from the properties, so they are set before
	 * any factory below can run.
	 */
	public AlternateVaadinGenerator(final Database database, final File file, final List<PlatformProperty> props, final Task currentTask) {
		super(database, file, props, currentTask);
	}

	/**
	 * Called once per table from generate, with the target file already named after the table's
	 * class name.
	 */
	@Override
	protected final BaseListComponentSourceBuilder createListComponent(final File file, final Table t) {
		return new AlternateListComponentWriter(file, t)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}
	@Override
	protected final BaseListComponentSourceBuilder createAddEditComponent(final File file, final Table t) {
		return new AlternateAddEditComponentWriter(file, t)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}
	/**
	 * Called once per generate run, before any table is processed.
	 */
	@Override
	protected final BaseListComponentSourceBuilder createBaseAddEditComponent(final File file) {
		return new AlternateBaseAddEditComponentWriter(file)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}
	@Override
	protected final BaseListComponentSourceBuilder createBaseListComponent(final File file) {
		return new AlternateBaseListComponentWriter(file)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}
	
}
