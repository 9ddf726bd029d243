/*
 * Runnable that asks the desktop shell to open the folder holding a given file, and reports I/O
 * failures in a Swing dialog.
 */
package com.taltarex.generatorapp.server;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/** Opens the parent directory of a file on the desktop. */
class OpenParentDirectory implements Runnable {
	final File file;
	final GreetingServiceImpl owner;

	OpenParentDirectory(GreetingServiceImpl owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	/**
	 * An IOException is both printed and shown in a dialog with no parent window.
	 */
	public void run() {
		Desktop desktop = Desktop.getDesktop();
		try {
			desktop.open(file.getParentFile());
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
	}
}
