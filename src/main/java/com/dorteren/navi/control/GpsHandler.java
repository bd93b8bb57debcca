package com.dorteren.navi.control;

import com.dorteren.navi.data.GpsStruct;

/**
 * Receives each position fix that LocationHandler has filled in.
 */
public interface GpsHandler {
	void setGpsInfo(GpsStruct gpsInfo);
}
