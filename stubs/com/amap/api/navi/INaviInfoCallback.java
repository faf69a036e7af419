// Stand-in for the navigation screen's callback: no members are called on it.
package com.amap.api.navi;

/**
 * The SDK's interface declares the navigation screen's callbacks. This one declares none, so an
 * implementer here provides none of them.
 */
public interface INaviInfoCallback {
}
