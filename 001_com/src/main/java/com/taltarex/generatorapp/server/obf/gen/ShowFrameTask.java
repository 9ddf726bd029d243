package com.taltarex.generatorapp.server.obf.gen;

import javax.swing.JFrame;

/**
 * Makes the frame visible on whatever thread runs it.
 */
final class ShowFrameTask implements Runnable {

	private JFrame frame;

	ShowFrameTask(JFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void run() {
		this.frame.setVisible(true);
	}

}
