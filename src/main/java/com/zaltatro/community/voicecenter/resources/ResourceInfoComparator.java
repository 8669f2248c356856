/*
 * Orders ResourceInfo entries ascending by type parsed as an integer, so "2" sorts before "10"; a
 * non-numeric type throws NumberFormatException.
 */
package com.zaltatro.community.voicecenter.resources;

import java.util.Comparator;

class ResourceInfoComparator implements Comparator {
	final LikeResourceManager manager;

	public ResourceInfoComparator(LikeResourceManager manager) {
		this.manager = manager;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareTypes((ResourceInfo) object1, (ResourceInfo) object2);
	}

	public int compareTypes(ResourceInfo resc1, ResourceInfo resc2) {
		return Integer.parseInt(resc1.getType()) - Integer.parseInt(resc2.getType());
	}
}
