package at.ixdavan.knowcenter.knowse.api;

import java.util.ArrayList;

/**
 * The rows of a SPARQL select, one QueryResultItem a row, in the order the query gave them.
 */
public class QueryResult extends ArrayList<QueryResultItem> {

	private static final long serialVersionUID = 1L;

}
