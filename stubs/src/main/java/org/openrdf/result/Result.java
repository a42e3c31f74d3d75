/*
 * Stand-in for the object repository's result type (not served by any registry here, see README):
 * the concept objects that a lookup or a query found, read one by one or as a list.
 */
package org.openrdf.result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Result<T> {

	private final Iterator<T> iterator;

	public Result(List<T> objects) {
		this.iterator = objects.iterator();
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public T next() {
		return iterator.next();
	}

	/**
	 * The objects not yet read.
	 */
	public List<T> asList() {
		List<T> list = new ArrayList<T>();
		iterator.forEachRemaining(list::add);
		return list;
	}
}
