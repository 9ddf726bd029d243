/*
 * Orders platform properties by where their names appear in a given list.
 */
package com.taltarex.generatorapp.server;

import com.taltarex.generatorapp.shared.model.PlatformProperty;

import java.util.Comparator;
import java.util.List;

class PlatformPropertyComparator implements Comparator<PlatformProperty> {
	final List order;
	final GreetingServiceImpl owner;

	PlatformPropertyComparator(GreetingServiceImpl owner, List order) {
		this.owner = owner;
		this.order = order;
	}

	@Override
	public int compare(PlatformProperty o1, PlatformProperty o2) {
		// Difference of positions: e.g. with order [a, b], a comes first (0 - 1 = -1), and names
		// missing from the list get -1, so they sort before every listed name.
		return order.indexOf(o1.getName()) - order.indexOf(o2.getName());
	}
}
