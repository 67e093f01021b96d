package com.huawei.hms.location;

/**
 * Request for adding geofences.
 */
public class GeofencingRequest {

}
