/*
 * Builds a static-map query string by appending "key=value&" segments in call order. The
 * constructors seed a centre, and the chained methods add zoom, size, map type, markers and paths,
 * each returning this. buildUrl appends the sensor flag, while toString returns the query without
 * it. For example, new StaticMapUrl("1","2").zoom(3).buildUrl() gives
 * "center=1,2&zoom=3&sensor=false&".
 */
package com.dorritix.ui.color;

import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the query string for a static map request.
 */
public final class StaticMapUrl {

    /**
     * Kept apart from query and added only by buildUrl.
     */
    private String sensor = "false";
    private String query = "";

    public StaticMapUrl() {
    }

    //Constructor using lat and lng
    public StaticMapUrl(final String lat, final String lng) {
    	
    	// Latitude and longitude are URL-encoded separately and joined by a literal comma.
    	try {
			query += "center=" + URLEncoder.encode(lat, "UTF-8") + "," + URLEncoder.encode(lng, "UTF-8") + "&";
    	} catch (UnsupportedEncodingException e) {
    		//log error
			UVCLogger.logException(e, null, true);
		}
    }

    //Constructor using address, lat and lng
    public StaticMapUrl(final String add, final String lat, final String lng) {
    	
    	//clean address
    	String address = StringUtils.replaceAll(add, "\r", " ");
    	address = StringUtils.replaceAll(address, "\n", " ");

    	try {
			// The address with line breaks turned into spaces and the coordinates become one
			// comma-separated centre. The same text is repeated as a default-colour marker.
			query += "center=" + URLEncoder.encode(address, "UTF-8") + "," + URLEncoder.encode(lat, "UTF-8") + "," + URLEncoder.encode(lng, "UTF-8") + "&";
            //add marker to the center for address
            query += "markers=color:|" + URLEncoder.encode(address, "UTF-8") + "," + URLEncoder.encode(lat, "UTF-8") + "," + URLEncoder.encode(lng, "UTF-8") + "&";
    	} catch (UnsupportedEncodingException e) {
    		//log error
			UVCLogger.logException(e, null, true);
		}
    }

    //Constructor using query
    public StaticMapUrl(final String query) {
        // This query is appended as given, without encoding.
        this.query += "center=" + query + "&";
    }

    //sensor
    public StaticMapUrl setSensor(final boolean sensor) {
        // Passing false leaves the flag unchanged, so it can be switched on but not back off.
        if (sensor) {
            this.sensor = "true";
        }
        return this;
    }

    //zoom
    public StaticMapUrl zoom(final int zoom) {
        query += "zoom=" + zoom + "&";
        return this;
    }

    //size
    public StaticMapUrl size(final int width, final int height) {
        query += "size=" + width + "x" + height + "&";
        return this;
    }

    //Map type
    public StaticMapUrl mapType(final String type) {
        query += "maptype=" + type + "&";
        return this;
    }

    //Markers
    public StaticMapUrl addLabeledMarker(final String color, final String label, final String location) {
        // Only spaces in the location become '+'. The colour and label go in unchanged.
        query += "markers=color:"
                + color
                + "|"
                + "label:"
                + label
                + "|"
                + location.replace(" ", "+")
                + "&";
        return this;
    }

    public StaticMapUrl addMarker(final String color, final String location) {
        query += "markers=color:"
                + color
                + "|"
                + location.replace(" ", "+")
                + "&";
        return this;
    }

    public StaticMapUrl addDefaultMarker(final String location) {
        query += "markers=color:|" + location.replace(" ", "+") + "&";
        return this;
    }

    // Construct a single path between two points
    public StaticMapUrl addPath(final String color, final int weight, final String origin, final String dest) {
        // Origin and destination are appended unchanged, with no space replacement or encoding.
        query += "path=color:" +
                color +
                "|weight:" +
                weight +
                "|" +
                origin +
                "|" +
                dest +
                "&";
        return this;
    }

    //query including the sensor flag
    public String buildUrl() {
        // Every segment, including this one, ends with '&', so the result has a trailing '&'.
        return query + "sensor=" + sensor + "&";
    }

    @Override
    public String toString() {
        return query;
    }
}
