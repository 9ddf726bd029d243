package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextArea;

import org.junit.Test;

public class TextToAppendConverterTest {

	@Test
	public void turnsEachLineIntoAnAppendWithQuotesEscaped() {
		JTextArea area = new JTextArea("say \"hi\"\nsecond line");
		new TextToAppendConverter(area).actionPerformed(null);
		assertEquals("sb.append(\"say \\\"hi\\\"\\n\");\nsb.append(\"second line\\n\");\n", area.getText());
	}
}
