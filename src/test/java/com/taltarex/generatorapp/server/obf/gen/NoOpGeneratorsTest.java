package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.testutil.SampleModel;

/** Platform types 18, 27, 39 and 40: they run without failing and write nothing. */
public class NoOpGeneratorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void noOpTypesWriteNothing() throws Exception {
		Database db = SampleModel.database();
		File dir = tmp.newFolder("out");
		for (BasicGenerator g : new BasicGenerator[] { new EmptyGenerator2(db, dir, null), new DatabaseGenerator(db, dir, null),
				new EmptyGenerator(db, dir, null), new NoOpGenerator(db, dir, null) }) {
			assertEquals(g, g.generate());
		}
		assertEquals(0, dir.list().length);
	}
}
