package com.taltarex.generatorapp.server;

import java.io.IOException;

import javax.swing.JOptionPane;

/** Shows the message of an I/O error in a dialog box. */
class ShowErrorDialog implements Runnable {
	/**
	 * The error whose message run() shows.
	 */
	final IOException error;
	final GreetingServiceImpl owner;

	ShowErrorDialog(GreetingServiceImpl owner, IOException error) {
		this.owner = owner;
		this.error = error;
	}

	public void run() {
		// With a null parent, the dialog uses a default frame.
		JOptionPane.showMessageDialog(null, error.getMessage());
	}
}
