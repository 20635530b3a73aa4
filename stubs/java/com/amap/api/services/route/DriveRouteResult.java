// Stand-in for AMap's search SDK class com.amap.api.services.route.DriveRouteResult (the
// published SDKs no longer hold this API). The app uses it only as a parameter type, so it is
// empty.
package com.amap.api.services.route;

public class DriveRouteResult {
}
