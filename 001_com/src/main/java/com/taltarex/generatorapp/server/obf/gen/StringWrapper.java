/*
 * Opens a window with a text area and a Transform button whose clicks go to a
 * TextToAppendConverter built on that area. The frame is packed on the calling thread, then handed
 * to ShowFrameTask on the event dispatch thread.
 */
package com.taltarex.generatorapp.server.obf.gen;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class StringWrapper {
	
	
	public static void main(String[] args) {
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		final JTextArea area = new JTextArea();
		frame.add(area, BorderLayout.CENTER);
		JButton button = new JButton("Transform");
		frame.add(button, BorderLayout.SOUTH);
		button.addActionListener(new TextToAppendConverter(area));
		frame.pack();
		frame.setMinimumSize(new Dimension(500, 400));
		SwingUtilities.invokeLater(new ShowFrameTask(frame));
		
	}
	
}
