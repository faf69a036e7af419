// Stand-in for the navigation engine's cruise-mode statistics: no members are read; the stand-in engine never sends it.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
