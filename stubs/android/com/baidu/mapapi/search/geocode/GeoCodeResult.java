/*
 * Stand-in for the Baidu map SDK (GeoCodeResult), written for this project from its callers;
 * not the real library. The stand-in geocoder only answers reverse geocoding, so none is made.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
