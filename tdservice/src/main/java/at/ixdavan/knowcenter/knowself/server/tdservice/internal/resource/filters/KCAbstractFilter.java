package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource.filters;

import java.util.ArrayList;

/**
 * A filter that tells whether a value fits the data it was given.
 */
public abstract class KCAbstractFilter {

	protected ArrayList<Integer> data = new ArrayList<Integer>();

	public abstract boolean isValid(Integer value);

	public void setData(ArrayList<Integer> data) {
		this.data = data;
	}
}
