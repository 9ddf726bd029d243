package com.taltarex.generatorapp.server.obf.gen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

final class TextToAppendConverter implements ActionListener {
	private JTextArea textArea;

	TextToAppendConverter(JTextArea textArea) {
		this.textArea = textArea;
	}

	/**
	 * Replaces the text with one sb.append line per input line, e.g. say "hi" becomes
	 * sb.append("say \"hi\"\n");.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		String text = textArea.getText();
		String[] lines = text.split("\n");
		StringBuilder result = new StringBuilder();
		for (String line : lines) {
			line = line.replaceAll("\"", "\\\\\"");
			result.append("sb.append(\"").append(line).append("\\n\");\n");
		}
		textArea.setText(result.toString());
	}

}
