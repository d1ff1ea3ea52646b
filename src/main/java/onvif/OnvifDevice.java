/*
 * Holds a camera's login values, the digest fields, the device and media service endpoints, and
 * the media profiles that OnvifService fills and reads. OnvifService passes the value from
 * getNonce as the password when it builds each digest header.
 */
package onvif;

import java.util.ArrayList;

public class OnvifDevice {
    private String username;
    private String nonce;   // password
    private String passwordDigest;
    private String created;
    private String deviceUrl;
    private String mediaUrl;
    private ArrayList<MediaProfile> profiles = new ArrayList<>();

    /**
     * Copies into the existing list instead of replacing it, so a reference taken earlier from
     * getProfiles sees the new contents. Passing that same list empties it, because clear runs
     * before addAll.
     */
    public void setProfiles(ArrayList<MediaProfile> profiles) {
        this.profiles.clear();
        this.profiles.addAll(profiles);
    }
    public String getDeviceUrl() {
        return deviceUrl;
    }
    public ArrayList<MediaProfile> getProfiles() {
        return profiles;
    }
    public String getNonce() {
        return nonce;
    }
    public String getMediaUrl() {
        return mediaUrl;
    }
    public String getPasswordDigest() {
        return passwordDigest;
    }
    public String getUsername() {
        return username;
    }
    public String getCreated() {
        return created;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
    public void setPasswordDigest(String passwordDigest) {
        this.passwordDigest = passwordDigest;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setCreated(String created) {
        this.created = created;
    }
}
