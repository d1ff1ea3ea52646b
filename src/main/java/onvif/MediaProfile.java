/*
 * Holds one media profile's token, name and RTSP address, together with five nested records for
 * video encoding, audio encoding, metadata, video source and PTZ. The nested records are inner
 * classes created along with the profile, so each getter returns a live object. Callers fill that
 * object through its setters, because no setter replaces a whole record. toString prints only the
 * token, name, RTSP URL and the video and audio encoder records, and leaves out metadata, video
 * source and PTZ.
 */
package onvif;

public class MediaProfile {

    private String token;
    private String name;
    /**
     * Created eagerly, so getVideoEncoderConfiguration never returns null even before anything is
     * set. An unset record prints as token='null', encoding='null', width=0, height=0,
     * frameRate=0.
     */
    private VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration();
    private AudioEncoderConfiguration audioEncoderConfiguration = new AudioEncoderConfiguration();
    /**
     * Stays null until setRtspUrl is called; OnvifService fills it with the stream URI it fetches
     * using this profile's token.
     */
    private String rtspUrl;
    private MetadataConfiguration metadataConfiguration = new MetadataConfiguration();
    private VideoSourceConfiguration videoSourceConfiguration = new VideoSourceConfiguration();
    private PtzConfiguration ptzConfiguration = new PtzConfiguration();

    public AudioEncoderConfiguration getAudioEncoderConfiguration() {
        return audioEncoderConfiguration;
    }

    public VideoSourceConfiguration getVideoSourceConfiguration() {
        return videoSourceConfiguration;
    }

    public PtzConfiguration getPtzConfiguration() {
        return ptzConfiguration;
    }

    public String getRtspUrl() {
        return rtspUrl;
    }

    /**
     * OnvifService passes this as the extra argument of the stream-URI request, and uses the first
     * profile's token for relative moves.
     */
    public String getToken() {
        return token;
    }

    public MetadataConfiguration getMetadataConfiguration()
    {
        return metadataConfiguration;
    }

    public VideoEncoderConfiguration getVideoEncoderConfiguration()
    {
        return videoEncoderConfiguration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Nested records print through their own toString, so the output embeds
     * VideoEncoderConfiguration{...} and AudioEncoderConfiguration{...} text.
     */
    @Override
    public String toString() {
        return "MediaProfile{" +
                "token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", videoEncode=" + videoEncoderConfiguration +
                ", audioEncode=" + audioEncoderConfiguration +
                ", rtspUrl='" + rtspUrl + '\'' +
                '}';
    }

    /**
     * Inner, not static: creating one outside this class needs an enclosing instance, as in
     * profile.new VideoEncoderConfiguration().
     */
    public class VideoEncoderConfiguration {
        private String token;
        private String encoding;
        private int width;
        private int height;
        /**
         * Plain ints with no range check; zero means the value was never set.
         */
        private int frameRate;

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public void setFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            return "VideoEncoderConfiguration{" +
                    "token='" + token + '\'' +
                    ", encoding='" + encoding + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    '}';
        }
    }

    public class AudioEncoderConfiguration {
        private String token;
        private String encoding;
        private int sampleRate;
        private int bitrate;

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public String toString() {
            return "AudioEncoderConfiguration{" +
                    "token='" + token + '\'' +
                    ", encoding='" + encoding + '\'' +
                    ", sampleRate=" + sampleRate +
                    ", bitrate=" + bitrate +
                    '}';
        }
    }

    /**
     * Has no toString, so printing it gives the default class-name-and-hash form; it is also left
     * out of the profile's toString.
     */
    public class MetadataConfiguration
    {
        private String token;
        private String name;
        private String description;
        private String address;
        private int timeout;
        private int port;

        public void setPort(int port) {
            this.port = port;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }

    /**
     * 视窗配置
     */
    public class VideoSourceConfiguration
    {
        private String token;
        private String name;

        public void setToken(String token) {
            this.token = token;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Prints as PTZConfiguration{...}, spelled differently from the class name, and is not part of
     * the profile's toString.
     */
    public class PtzConfiguration {
        private String token;
        private String nodeToken;

        public void setNodeToken(String nodeToken) {
            this.nodeToken = nodeToken;
        }

        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public String toString() {
            return "PTZConfiguration{" +
                    "token='" + token + '\'' +
                    ", nodeToken='" + nodeToken + '\'' +
                    '}';
        }
    }
}
