package com.taltarex.generatorapp.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;
import com.taltarex.generatorapp.client.ui.RootLay;

/**
 * Entry point classes define onModuleLoad().
 */
public class GeneratorApp implements EntryPoint {
    public static RootLay root;

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		
		// root is public and static, so any class can reach this layout after onModuleLoad has run.
		root = new RootLay();
		RootPanel.get().add(root);
		
		//Initialize multilanguage support
		initlangs();
	}
	/**
	 * The host page must define $wnd.lang, plus lang_dict and lang_time as JSON strings.
	 */
	private static native void initlangs() /*-{
		$wnd.lang.dict(JSON.parse($wnd.lang_dict));
		$wnd.lang.time(JSON.parse($wnd.lang_time))
	}-*/;
}
