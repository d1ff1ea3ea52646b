package com.jalrotro.kommander.model;

/**
 * A venue marker on a hall map; xPos and yPos are fractions (0..1) of the map image.
 */
public class VenueLocation {
    private String venueGuid;
    private float xPos;
    private float yPos;

    public String getVenueGuid() {
        return venueGuid;
    }

    public float getxPos() {
        return xPos;
    }

    public float getyPos() {
        return yPos;
    }
}
