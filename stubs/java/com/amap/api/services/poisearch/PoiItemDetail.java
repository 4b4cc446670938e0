// Stand-in for the AMap search SDK's PoiItemDetail: not a real SDK; the stand-in PoiSearch never returns one.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
