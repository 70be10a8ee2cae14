// Stand-in for the AMap location SDK's client: the code only keeps an unused field of this type.
package com.amap.api.location;

public class AMapLocationClient {
}
