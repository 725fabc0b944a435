// Stand-in for the Baidu map SDK: the map controller. The app only names it as a field type; the
// map state lives in MapView.
package com.baidu.mapapi.map;

public class BaiduMap {
}
