// Stand-in for the AMap search SDK's SuggestionCity: not a real SDK; the stand-in PoiSearch never suggests a city.
package com.amap.api.services.core;

public class SuggestionCity {
}
