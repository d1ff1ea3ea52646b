/*
 * Talks to ONVIF cameras. A WS-Discovery probe over UDP finds a device at an address, then SOAP
 * posts over HTTP read its capabilities, profiles and stream URIs, and a relative-move request
 * drives PTZ. Each public Observable does its work on a new thread and delivers results on the
 * Android main thread. Requests are XML asset templates filled by String.format, and each
 * authenticated request gets a freshly built WS-Security username token. moveRelative depends on a
 * prior loadDevice, because it reads the first profile's token, which only that load stores.
 */
package onvif;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.KommanderError;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParserException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class OnvifService {

    /**
     * Shared sentinel: fetchProfiles returns it for an empty address, and loadDevice and
     * moveRelative compare by identity and return at once, with no network call, when given it.
     */
    private static OnvifDevice placeholderDevice = new OnvifDevice();
    private static OkHttpClient httpClient = null;

    /**
     * Built once on first use and reused afterwards; the interceptor adds an Accept-Language
     * header of zh-CN,zh to every request.
     */
    private static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request request = chain.request().newBuilder().
                                    addHeader("Accept-Language", "zh-CN,zh").
                                    build();
                            return chain.proceed(request);
                        }
                    }).build();
        }
        return httpClient;
    }

    public static Observable<OnvifDevice> loadDevice(OnvifDevice device) {
        if (device == placeholderDevice) {
            return Observable.just(device);
        }
        // Exceptions thrown inside loadDeviceAsync, such as IOException or KommanderError, reach
        // the subscriber through onError, because Observable.create catches what its lambda
        // throws.
        return Observable.<OnvifDevice>create(e -> loadDeviceAsync(device, e)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static Observable<OnvifDevice> fetchProfiles(String ipAddress)
    {
        if (TextUtils.isEmpty(ipAddress))
        {
            return Observable.just(placeholderDevice);
        }

        return Observable.<OnvifDevice>create(e -> discoverDevices(ipAddress, e)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private static void loadDeviceDetails(Context context, OnvifDevice device) throws IOException, XmlPullParserException {
        String xmlQueryAuth;
        String response;
        // Capabilities are requested, without authentication, only when either endpoint is still
        // unknown.
        if (device.getDeviceUrl() == null || device.getMediaUrl() == null)
        {
            xmlQueryAuth = OnvifService.buildRequest("getCapabilities.xml", context, device, false);
            response = OnvifService.sendSoapRequest(device.getPasswordDigest(), xmlQueryAuth);
            OnvifXmlParser.parseCapabilities(response, device);
        }

        // The profile list is replaced before the loop below, which needs the profile tokens to
        // request one stream URI per profile.
        xmlQueryAuth = buildRequest("getProfiles.xml", context, device, true);
        response = sendSoapRequest(device.getDeviceUrl(), xmlQueryAuth);
        device.setProfiles(OnvifXmlParser.parseProfiles(response));

        for(MediaProfile profile : device.getProfiles()) {
            xmlQueryAuth = buildRequest("getStreamUri.xml", context, device, true, profile.getToken());
            response = OnvifService.sendSoapRequest(device.getDeviceUrl(), xmlQueryAuth);
            profile.setRtspUrl(OnvifXmlParser.parseStreamUri(response));
        }
    }

    // WS-Security digest: Base64(SHA-1(decoded nonce + created + password))
    private static UsernameToken createAuthHeader(String username, String password)
    {
        UsernameToken token = new UsernameToken();
        // The 32 alphanumeric characters are Base64-decoded to 24 bytes for hashing, while the
        // undecoded text is what goes into the header.
        String nonce = generateNonce();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String mCreated = utc.format(new Date());
        try {
            byte[] nonceBase64 = Base64.decode(nonce.getBytes(), Base64.DEFAULT);
            byte[] createdByte = mCreated.getBytes();
            byte[] passwordByte = password.getBytes();

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(nonceBase64, 0, nonceBase64.length);
            md.update(createdByte, 0, createdByte.length);
            md.update(passwordByte, 0, passwordByte.length);
            byte[] sha1bytes = md.digest();
            String tmp = new String(Base64.encode(sha1bytes, Base64.DEFAULT));
            // Base64.DEFAULT appends a line break, and trim removes it so the digest sits inline
            // in the template.
            tmp = tmp.trim();

            token.nonce = nonce;
            token.created = mCreated;
            token.username = username;
            token.passwordDigest = tmp;
            return token;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String generateNonce()
    {
        String nonce = "";
        String baseStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random rand = new Random();
        for(int i = 0; i < 32; i++) {
            nonce += baseStr.charAt(rand.nextInt(62));
        }
        return nonce;
    }

    /**
     * Loads an XML template from the app assets and fills its format specifiers. With auth, the
     * first four values are always username, digest, nonce and created time, followed by any args;
     * for example, getStreamUri.xml gets the profile token fifth. Without auth, only args are
     * substituted and the device is not read.
     */
    public static String buildRequest(String fileName, Context context, OnvifDevice device, boolean auth, String... args) throws IOException {
        String tmp;

        // The whole asset is read with a single read call sized by available(); an empty asset
        // gives an empty template.
        try (InputStream in = context.getAssets().open(fileName)) {//文件名
            int length = in.available();
            byte[] buffer = new byte[length];
            int size = in.read(buffer);
            if (size > 0)
                tmp = new String(buffer, "utf-8");
            else
                tmp = "";
        }

        if (auth) {
            UsernameToken token = OnvifService.createAuthHeader(device.getUsername(), device.getNonce());
            if (token != null) {
                if (args.length > 0)
                {
                    List<Object> objects = new ArrayList<>();
                    objects.add(token.username);
                    objects.add(token.passwordDigest);
                    objects.add(token.nonce);
                    objects.add(token.created);
                    objects.addAll(Arrays.asList(args));
                    tmp = String.format(tmp, objects.toArray());
                } else {
                    tmp = String.format(tmp, token.username, token.passwordDigest, token.nonce, token.created);
                }
            }
        } else
        {
            tmp = String.format(tmp, Arrays.asList(args).toArray());
        }

        return tmp;
    }

    /**
     * Sends the probe template to ipAddress on the WS-Discovery port 3702. It emits at most one
     * device, parsed from the first reply that parseProbeMatch accepts.
     */
    private static void discoverDevices(String ipAddress, ObservableEmitter<OnvifDevice> e) throws IOException {
        byte[] bufByte;
        byte[] recvBuf = new byte[16384];
        try(InputStream in = MyApp.getContext().getAssets().open("probe.xml")) {//文件名
            int length = in.available();
            bufByte = new byte[length];
            int size = in.read(bufByte);
            if (size <= 0)
            {
                e.onError(new RuntimeException("IO error"));
                return;
            }
        }

        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            // Each receive blocks for at most RECEIVE_TIMEOUT ms. A timeout throws, the outer
            // catch prints it, and the stream then completes with no item.
            s.setSoTimeout(RECEIVE_TIMEOUT);
            s.setBroadcast(true);
            DatagramPacket p = new DatagramPacket(bufByte, bufByte.length);
            p.setAddress(InetAddress.getByName(ipAddress));
            p.setPort(3702);
            s.send(p);

            // A datagram longer than the 16384-byte buffer is cut to that length.
            p = new DatagramPacket(recvBuf, recvBuf.length);
            long endTime = System.currentTimeMillis();
            while (( System.currentTimeMillis() - endTime) < RECEIVE_TIMEOUT) {
                s.receive(p);

                try {
                    String dataStr = new String(p.getData(), 0, p.getLength());
                    e.onNext(OnvifXmlParser.parseProbeMatch(dataStr));
                    break;
                } catch (Exception ex) {
                    // not a usable probe match, keep listening
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (s != null) {
                s.close();
            }
        }
        // Reached after a match, a timeout or a socket error alike, so an empty completion stands
        // for both "no reply" and failure.
        e.onComplete();
    }

    private static void loadDeviceAsync(OnvifDevice device, ObservableEmitter<OnvifDevice> e) throws IOException, XmlPullParserException
    {
        Context context = MyApp.getContext();

        loadDeviceDetails(context, device);

        e.onNext(device);
        e.onComplete();
    }

    private static void moveRelativeAsync(OnvifDevice device, float x, float y, float z, ObservableEmitter<Boolean> e) throws IOException, XmlPullParserException
    {
        Context context = MyApp.getContext();

        sendRelativeMove(context, device, x, y, z);

        e.onNext(true);
        e.onComplete();
    }

    /**
     * Milliseconds, used both as the socket read timeout and as the bound of the receive loop.
     */
    private static final int RECEIVE_TIMEOUT = 4000;

    /**
     * Carries one set of header values to the template formatter, which uses them in the order
     * username, digest, nonce, created.
     */
    private static class UsernameToken
    {
        private String username;
        private String nonce;
        private String passwordDigest;
        private String created;
    }

    /**
     * Posts the body as application/soap+xml and returns the response text for a 2xx status.
     * Otherwise it throws KommanderError, carrying the error code parsed from the body or, if none
     * is found, "ResponseCodeError:" plus the status, for example "ResponseCodeError:401". The
     * body is closed in finally either way.
     */
    public static String sendSoapRequest(String url, String request) throws IOException, XmlPullParserException {
        OkHttpClient client = getHttpClient();
        RequestBody body = RequestBody.create(MediaType.get("application/soap+xml"), request);
        Request req = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(req).execute();
        if (response.isSuccessful())
        {
            String bodyContent = response.body().string();
            return bodyContent;
        } else {
            try {
                String errCode = OnvifXmlParser.parseErrorCode(response.body().byteStream());
                if (errCode != null)
                    throw new KommanderError(errCode);
                else
                    throw new KommanderError("ResponseCodeError:" + response.code());
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * Fills eight values: the four token values, the first profile's token, then x, y and z as
     * decimal strings such as "0.5". An empty profile list makes get(0) throw
     * IndexOutOfBoundsException. The request is posted to the media URL.
     */
    private static String sendRelativeMove(Context context, OnvifDevice device, float x, float y, float z) throws IOException, XmlPullParserException {
        String tmp;
        try (InputStream in = context.getAssets().open("relativeMove.xml")) {//文件名
            int length = in.available();
            byte[] buffer = new byte[length];
            int size = in.read(buffer);
            if (size > 0)
                tmp = new String(buffer, "utf-8");
            else
                throw new IOException("file not found");
        }

        UsernameToken token = OnvifService.createAuthHeader(device.getUsername(), device.getNonce());
        if (token != null) {
            tmp = String.format(tmp, token.username, token.passwordDigest, token.nonce, token.created, device.getProfiles().get(0).getToken(), x + "", y + "", z + "");
        }

        return sendSoapRequest(device.getMediaUrl(), tmp);
    }

    public static Observable<Boolean> moveRelative(OnvifDevice device, float x, float y, float z) {
        if (device == placeholderDevice) {
            return Observable.just(true);
        }
        // Emits true once the move request returns without error; a failed request reaches the
        // subscriber through onError.
        return Observable.<Boolean>create(e -> moveRelativeAsync(device, x, y, z, e)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
