/*
 * Stand-in for the Baidu map SDK (SearchResult), written for this project from its callers; not
 * the real library. The error of a search; the stand-in searches always find something.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR
	}
}
