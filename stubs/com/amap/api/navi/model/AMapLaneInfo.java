// Stand-in for the navigation engine's lane information: no members are read; the stand-in engine never sends it.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
