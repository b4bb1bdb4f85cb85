/*
 * Converts a GCJ-02 location to BD-09 by perturbing its polar radius and angle with small fixed
 * terms and then adding fixed offsets. Location is an immutable latitude/longitude pair used for
 * both input and output.
 */
package com.lannonix.unicorn.tools;

/**
 * 坐标转换：火星坐标（GCJ-02）转百度坐标（BD-09）
 */
public class ChinaMapShift {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static Location bd_encrypt(Location gcj) {
        double x = gcj.getLng();
        double y = gcj.getLat();
        // x is longitude and y is latitude; the radius and the angle are each nudged by a term
        // that depends on the other coordinate.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // The constructor takes (lat, lng), so the sine term becomes the new latitude and the
        // cosine term the new longitude.
        return new Location(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static class Location {

        private final double lat;
        private final double lng;

        public Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
