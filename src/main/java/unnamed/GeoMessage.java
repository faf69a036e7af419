/*
 * An immutable location message; the map image path and the coordinates are set once in the
 * constructor.
 */
package unnamed;

/** A location: its coordinates and a local image of the map around it. */
public class GeoMessage extends BaseMessage {
    private final String localImagePath;
    private final double latitude;
    private final double longitude;

    /**
     * No range is checked; any double, including NaN, is stored as given.
     */
    public GeoMessage(String localImagePath, double latitude, double longitude) {
        this.localImagePath = localImagePath;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
