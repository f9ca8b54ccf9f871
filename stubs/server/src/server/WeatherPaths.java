package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The weather service's paths (weather.WeatherFetcher; the system property weather.base.url points the app
 * here): the observation, air quality, UV index and warnings of the weather station nearest to the asked
 * location. Stations come from the data file's "weather" list into the table "weatherStations"; with no
 * station the service answers code 204 (no data).
 */
public class WeatherPaths {

    public static void register(ApiServer s) {
        if (s.data.has("weather")) {
            for (JsonElement e : s.data.getAsJsonArray("weather")) s.table("weatherStations").add(e.getAsJsonObject());
        }
        // ?location=lon,lat
        s.route("v7/weather/now", c -> {
            JsonObject station = nearest(s, c.str("location"));
            JsonObject reply = code(station);
            if (station != null) reply.add("now", station.get("now"));
            return reply;
        });
        // airquality/v1/current/{lat}/{lon}
        s.route("airquality/v1/current", c -> {
            String[] parts = c.path.split("/");
            JsonObject station = parts.length >= 5 ? nearest(s, parts[4] + "," + parts[3]) : null;
            JsonObject reply = code(station);
            if (station != null) {
                JsonArray indexes = new JsonArray();
                JsonObject aqi = new JsonObject();
                aqi.addProperty("name", "AQI (CN)");
                aqi.add("aqiDisplay", station.get("aqi"));
                indexes.add(aqi);
                reply.add("indexes", indexes);
            }
            return reply;
        });
        // ?location=lon,lat&type=5 (UV)
        s.route("v7/index/1d", c -> {
            JsonObject station = nearest(s, c.str("location"));
            JsonObject reply = code(station);
            if (station != null) {
                JsonObject uv = new JsonObject();
                uv.addProperty("type", c.str("type"));
                uv.addProperty("name", "紫外线指数");
                uv.add("level", station.get("uv"));
                JsonArray daily = new JsonArray();
                daily.add(uv);
                reply.add("daily", daily);
            }
            return reply;
        });
        // ?location=lon,lat
        s.route("v7/warning/now", c -> {
            JsonObject station = nearest(s, c.str("location"));
            JsonObject reply = code(station);
            if (station != null) reply.add("warning", station.has("warning") ? station.get("warning") : new JsonArray());
            return reply;
        });
    }

    static JsonObject code(JsonObject station) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", station == null ? "204" : "200");
        return reply;
    }

    /** The station closest to "lon,lat", or null for no stations or a location that is no pair of numbers. */
    static JsonObject nearest(ApiServer s, String location) {
        String[] lonLat = location.split(",");
        if (lonLat.length != 2) return null;
        double lon, lat;
        try {
            lon = Double.parseDouble(lonLat[0].trim());
            lat = Double.parseDouble(lonLat[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject station : s.table("weatherStations")) {
            double dLon = station.get("Longitude").getAsDouble() - lon;
            double dLat = station.get("Latitude").getAsDouble() - lat;
            double distance = dLon * dLon + dLat * dLat;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = station;
            }
        }
        return best;
    }
}
