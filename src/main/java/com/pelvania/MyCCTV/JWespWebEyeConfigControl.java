package com.pelvania.MyCCTV;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Extends Thread so that the instance itself is the keepalive loop: the login and openSite methods
 * start it through run, and stopThread joins it. Apart from the static ssl factory, all state
 * belongs to one instance and one socket.
 */
public class JWespWebEyeConfigControl extends Thread {

    private static final String TAG = "Webeye_" + JWespWebEyeConfigControl.class.getSimpleName();

    /**
     * Decoded form of the 12-byte reply header read by readWesp10Header. The first byte is split
     * into version (high nibble) and transmitType (low nibble), followed by categoryId, a 2-byte
     * commandId, a 4-byte errorCode and a 4-byte bodySize, all big-endian. Callers treat any
     * nonzero errorCode as a refusal, and bodySize counts the bytes that follow the header.
     */
    class JWESP10Header{
        byte version;
        byte transmitType;
        byte categoryId;
        short commandId;
        int errorCode;
        int bodySize;
    }

    /**
     * Static, so it is shared by every instance. Each TLS connect replaces it with a fresh
     * factory, and disconnect sets it back to null, so one instance's disconnect clears the value
     * another instance just stored.
     */
    public static SSLSocketFactory ssl;
    /**
     * Assigned by connect. It is null after a failed TLS setup and after disconnect.
     */
    Socket socket;
    /**
     * Holds either the errorCode copied from a reply header or one of the negative codes set here.
     * The login methods reset it to ERR_NONE on success, but most getters and setters leave it
     * untouched when they succeed, so after a successful request it can still show an earlier
     * failure.
     */
    public int lastErrorCode;
    /**
     * Set true by connect as soon as a socket exists and set false only by disconnect.
     * sendAllAuthCode and sendKeepAlive refuse to write while it is false, and run sends no
     * keepalives.
     */
    boolean isConnected;
    public String host;
    public int port;
    /**
     * Keepalive period, treated as seconds by run, which sends a keepalive once more than (timeout
     * / 2) * 1000 ms have passed. The login methods overwrite it from the login reply. Until then
     * it keeps 9999999, and the int product wraps: 4999999 * 1000 becomes 705031704 ms.
     */
    public int timeout = 9999999;
    /**
     * Selects the TLS branch in connect. The constructor sets it, and because it is public,
     * callers can change it before connecting.
     */
    public boolean istls = false;
    /**
     * Stays -1 until reboot stores the 2-byte value from the reboot reply. Only reboot assigns it,
     * and getRemainBootingTime reports any negative value as 0.
     */
    int bootRemain = -1;

    /**
     * true means the keepalive loop should not run. It starts true, so the first successful login
     * or openSite call flips it and starts the thread; stopThread sets it back. It is volatile so
     * that the loop in run sees a change made from another thread.
     */
    private volatile boolean isTerminate = true;
    /**
     * The thread running this runnable, which stopThread joins. It starts as this object itself.
     * login replaces it with a new Thread wrapping this once this object has left the NEW state,
     * because a Thread can be started only once.
     */
    private Thread keepAliveThread = this;
    /**
     * Filled by getSystemInfo from the same 24-byte field as sysinfo.modelName.
     */
    public String modelName;
    /**
     * Credentials used by sendAllAuthCode. The username is sent as encoded bytes, while the
     * password is sent only inside the digest.
     */
    public String username;
    public String password;
    /**
     * Version fields filled from the login reply when it is a TRANSMIT_RES reply: majorVersion and
     * minorVersion are single bytes, and patchVersion is a 2-byte value.
     */
    public short patchVersion;
    public byte majorVersion;
    public byte minorVersion;
    /**
     * Buffered reader over the socket input, created by connect. Every reply is parsed from here
     * in wire order, so a read that skips or overruns a field misaligns every later read until
     * flushInStream drops the leftover bytes.
     */
    DataInputStream inStream;
    /**
     * Wraps the socket output directly, with no BufferedOutputStream between them.
     * DataOutputStream writes every multi-byte value big-endian.
     */
    DataOutputStream outStream;

    /**
     * Caches of the latest parse, one per request type. Each getter replaces its field with a new
     * object before reading the body, so after a read failure part-way through, the field can hold
     * a partly filled object even though the getter returned null.
     */
    SystemInfo sysinfo = null;
    EventSystemInfo eventsysinfo = null;
    TimeInfo timeinfo = null;
    NetworkInfo netinfo = null;
    NetworkConfiguration netconf = null;
    SecurityInfo securityInfo = null;
    UserInfo[] userInfo = null;
    SystemLog[] systemLog = null;
    ChannelInfo[] channelInfo = null;
    /**
     * This field shares its name with the inner class. Java resolves the name by context, so
     * D1ChannelInfo[i] means this array and new D1ChannelInfo() means the type.
     */
    D1ChannelInfo[] D1ChannelInfo = null;
    ScheduleTimeInfo scheduleTimeInfo = null;
    FtpInfo ftpinfo = null;
    SmtpInfo smtpinfo = null;
    ScheduleMapInfo schedMap = null;
    DeviceInfo deviceInfo = null;
    SerialDeviceInfo serialDeviceInfo = null;
    SensorInfo sensorInfo = null;
    SensorMode sensorMode = null;
    RelayInfo relayInfo = null;
    MiscInfo miscInfo = null;
    ModemDeviceInfo modemDeviceInfo = null;
    KeyboardDeviceInfo keyboardDeviceInfo = null;
    AudioDeviceInfo[] audioDeviceInfo = null;
    /**
     * Indexed by PTZ device id minus one, so id 1 is slot 0. getPtzAddributeInfo creates the array
     * only while it is null, and the preset, group and aux getters fill sub-arrays of slots that
     * already exist.
     */
    PtzInfo[] ptzinfo = null;
    BaseAddrInfo baseAddrInfo = null;
    ResolutionMap res_map = null;
    VideoCtrl video_ctrl = null;

    /**
     * Values for the low nibble of header byte 0, which the encode*Header methods OR into 0xa0.
     * Requests use TRANSMIT_REQ, the login digest and the keepalive use TRANSMIT_CLI, and the
     * login methods parse the version block only when the reply carries TRANSMIT_RES.
     */
    final static int TRANSMIT_REQ = 0;
    final static int TRANSMIT_RES = 1;
    final static int TRANSMIT_SVR = 2;
    final static int TRANSMIT_CLI = 3;
    /**
     * Passed to sendAllAuthCode to choose the header encoder, which must match the session being
     * logged in to. 1 selects encodeHeader (category byte 3), 2 selects encodeEventHeader (2) and
     * 3 selects encodeMonitorHeader (1).
     */
    final static int SEND_AUTH_CODE = 0x01;
    final static int SEND_EVENT_AUTH_CODE = 0x02;
    final static int SEND_MONITOR_AUTH_CODE = 0x03;

    /**
     * Filled from the login reply only when its body is longer than 14 bytes; otherwise it keeps
     * its earlier value, which is 0 at first.
     */
    public int addFunction = 0;

    /**
     * Size of every request and reply header: 1 + 1 + 2 + 4 + 4 = 12 bytes.
     */
    final static int WESP10_HEADER_SIZE = 12;
    /**
     * Command ids go in header bytes 2 and 3. Ids repeat across groups: 0x0001 is also
     * WESP10_EVENT_LOGIN, and 0x0013 is both WESP10_CHANNEL_GET and WESP10_GUARD_REGISTERED_SET.
     * The category byte written by the chosen encoder is what keeps them apart.
     */
    final static short WESP10_LOGIN = 0x0001;
    final static short WESP10_DISCONNECT = 0x0002;
    final static short WESP10_REBOOT = 0x0004;
    final static short WESP10_FACTORY = 0x0005;
    final static short WESP10_OPENSITE = 0x1003;

    /**
     * Operation bytes for WESP10_DEVICE_CONF requests, along with DEVICE_GET_CONF, DEVICE_SET_CONF
     * and DEVICE_READ_DEVLIST below. The operation byte follows the device type byte in the
     * request body.
     */
    public final static byte DEVICE_READ_DATA = 0;
    public final static byte DEVICE_WRITE_DATA = 1;

    /**
     * These ids are sent with encodeEventHeader (category byte 2). getEventSystemInfo also accepts
     * a reply whose commandId is 11.
     */
    final static short WESP10_EVENT_LOGIN = 0x0001;
    final static short WESP10_EVENT_CURRENT_STATUS = 0x0005;
    final static short WESP10_EVENT_INFO_GET = 0x0006;
    final static short WESP10_EVENT_RELAY_OUTPUT = 0x0007;
    final static short WESP10_EVENT_SYSTEM_INFO = 0x0004;

    /**
     * Sent by sendKeepAlive under the event category with TRANSMIT_CLI and no body; no reply is
     * read for it.
     */
    final static short WESP10_KEEPALIVE = 0x0003;
    final static short WESP10_SYSINFO_GET = 0x0006;
    final static short WESP10_SYSINFO_SET = 0x0007;
    final static short WESP10_DSTPARM_GET = 0x000a;
    final static short WESP10_TIME_GET = 0x0008;
    final static short WESP10_TIME_SET = 0x0009;
    final static short WESP10_NETINFO_GET = 0x000b;
    final static short WESP10_NETINFO_SET = 0x000c;
    final static short WESP10_NETCONF_GET = 0x000d;
    final static short WESP10_NETCONF_SET = 0x000e;
    final static short WESP10_SECURITY_GET = 0x000f;
    final static short WESP10_SECURITY_SET = 0x0010;
    final static short WESP10_USER_GET = 0x0011;
    final static short WESP10_USER_SET = 0x0012;
    final static short WESP10_CHANNEL_GET = 0x0013;
    final static short WESP10_CHANNEL_SET = 0x0014;
    final static short WESP10_DEVICE_CONF = 0x0015;
    final static short WESP10_PTZ_CONF = 0x0016;
    final static short WESP10_SCHEDTIME_GET = 0x0017;
    final static short WESP10_SCHEDTIME_SET = 0x0018;
    final static short WESP10_FTP_GET = 0x0019;
    final static short WESP10_FTP_SET = 0x001a;
    final static short WESP10_SMTP_GET = 0x001b;
    final static short WESP10_SMTP_SET = 0x001c;
    final static short WESP10_SCHEDMAP_GET = 0x001d;
    final static short WESP10_SCHEDMAP_SET = 0x001e;
    final static short WESP10_SCREEN_SET = 0x001f;
    final static short WESP10_SENSOR_PRESET_GET = 0x0041;
    final static short WESP10_SENSOR_PRESET_SET = 0x0042;
    final static short WESP10_BASEADDR_CONF = 0x0040;
    final static short WESP10_GUARD_REGISTERED_SET = 0x0013;
    final static short WESP10_CLOUD_REGISTERED_SET = 0x2001;
    final static short WESP10_MISCELLANEOUS_GET = 0x0203;
    final static short M_SYSTEM_LOG_GET = 0x0213;

    final static short M_CHANNEL_GET = 0x0300;
    final static short M_CHANNEL_SET = 0x0301;
    final static short WESP10_RESOLUTION_MAP_GET = 0x030b;
    final static short WESP10_VIDEO_CTRL_GET = 0x0308;
    final static short WESP10_VIDEO_CTRL_SET = 0x0309;
    final static short WESP10_VIDEO_CTRL_ADJUST = 0x030a;


    /**
     * Device error codes arrive in the errorCode field of the reply header. The ERR_INVALID_* and
     * ERR_WESP_VER values are single bits in the top byte. getEventSystemInfo also sets
     * ERR_INVALID_PKT itself when a reply body is shorter than 148 bytes.
     */
    public final static int ERR_NONE = 0;
    public final static int ERR_INVALID_DATA = 3;
    public final static int ERR_VS_SVRFULL = 0x00011003;

    final static int ERR_UNAUTH_IP = 1;
    public final static int ERR_UNAUTH_USER = 2;

    /**
     * Negative codes are set by this class rather than copied from a header. The login methods use
     * -2 for socket and login-exchange failures and -3 for a bad nonce length. Requests and
     * cloudReg use -3 when a write or a reply read fails.
     */
    final static int ERR_NETWORK = -3;
    final static int ERR_CONNECTION_FAIL = -2;

    public final static int ERR_INVALID_CAT = 0x04000000;
    public final static int ERR_INVALID_CMD = 0x08000000;
    public final static int ERR_WESP_VER = 0x01000000;
    public final static int ERR_INVALID_OPT = 0x10000000;
    public final static int ERR_INVALID_PKT = 0x02000000;

    /**
     * Device type bytes that open a WESP10_DEVICE_CONF body. Of these, the methods here send
     * RELAY, SENSOR, SERIAL, AUDIO, MODEM and KEYBOARD.
     */
    public final static byte DEVICE_RELAY = 1;
    public final static byte DEVICE_SENSOR = 2;
    public final static byte DEVICE_SERIAL = 3;
    public final static byte DEVICE_AUDIO = 4;
    public final static byte DEVICE_TEXT = 5;
    public final static byte DEVICE_MODEM = 6;
    public final static byte DEVICE_KEYBOARD = 7;
    public final static byte DEVICE_BUZZER = 8;

    public final static byte DEVICE_READ_DEVLIST = 4;
    public final static byte DEVICE_GET_CONF = 2;
    public final static byte DEVICE_SET_CONF = 3;

    public final static byte RES_TINY = 0;
    public final static byte RES_QCIF = 1;
    public final static byte RES_CIF = 2;
    public final static byte RES_HALF = 3;
    public final static byte RES_FULL = 4;
    public final static byte RES_M_QCIF = 5;
    public final static byte RES_M_CIF = 6;
    public final static byte RES_M_HALF = 7;
    public final static byte RES_M_D1 = 8;
    public final static byte RES_720P = 9;
    public final static byte RES_SXGA = 10;

    public final static byte IPcam_enable = 1;
    public final static byte ENC_WAVLET = 1;
    public final static byte ENC_JPEG = 3;
    public final static byte ENC_MPEG = 4;
    public final static byte NoVideo = 2;

    public final static int INTERFACE_ETHERNET = 0;
    public final static int INTERFACE_XDSL = 1;
    public final static int INTERFACE_PSTN = 2;

    public final static byte EncodingPolicy = 4;
    public final static byte NightFilterOnOff = 3;

    public static final byte VIDEO_CTRL_DC_LEVEL = 1;
    public static final byte VIDEO_CTRL_AGC = 2;
    public static final byte VIDEO_CTRL_BLC = 3;
    public static final byte VIDEO_CTRL_DSS = 4;
    public static final byte VIDEO_CTRL_WB = 5;
    public static final byte VIDEO_CTRL_SHT = 7;
    public static final byte VIDEO_CTRL_STROBE = 8;
    public static final byte VIDEO_CTRL_AGC_VAL = 9;
    public static final byte VIDEO_CTRL_DSS_VAL = 10;
    public static final byte VIDEO_CTRL_SHT_VAL = 11;
    public static final byte VIDEO_CTRL_DNN = 12;

    public static final byte VIDEO_CTRL_ELC_LEVEL = 13;
    public static final byte VIDEO_CTRL_LENS = 15;
    public static final byte VIDEO_CTRL_ADJUSTMENT = 14;
    public static final byte VIDEO_CTRL_PUSH_LOCK = 6;


    /**
     * Only stores the settings. No socket is opened until connect, which the login methods and
     * cloudReg call.
     */
    public JWespWebEyeConfigControl(String id, String pw, String host, int port, boolean tls) {
        this.username = id;
        this.password = pw;
        this.host = host;
        this.port = port;
        this.istls = tls;
    }

    /**
     * Builds a TLS socket factory from an SSLContext initialized with no key managers, the single
     * X509TrustManager below and a new SecureRandom. It returns null if SSLContext setup throws;
     * connect then gets a NullPointerException from ssl.createSocket, which its catch turns into a
     * null socket and a false result.
     */
    private SSLSocketFactory createSSLSocket() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Advertises no accepted issuers.
                return new X509Certificate[0];
            }
            @Override
            public void checkClientTrusted(X509Certificate[] certs, String s)
            {
            }
            // Accepts the chain when certs[0].checkValidity() does not throw. Any exception from
            // that check, including the ArrayIndexOutOfBoundsException raised by an empty chain,
            // is replaced by a CertificateException, which fails the handshake.
            @Override
            public void checkServerTrusted(X509Certificate[] certs, String s)
                    throws CertificateException
            {
                try {
                    certs[0].checkValidity();
                    return;
                }
                catch(Exception ex) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }
        } };

        // Install the all-trusting trust manager
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());

            return sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts hostname into the TLS server name indication before any data is exchanged on the
     * socket. API 24 and above use standard SSLParameters. Older platforms use
     * SSLCertificateSocketFactory.setHostname when the factory is one, or else invoke a public
     * setHostname(String) on the socket by reflection; any failure there is logged and ignored.
     */
    private void setSNIHost(SSLSocketFactory factory, SSLSocket socket, String hostname) throws IOException {
        if (Build.VERSION.SDK_INT >= 24) {
            SNIHostName serverName = new SNIHostName(hostname);
            SSLParameters params = socket.getSSLParameters();
            List<SNIServerName> serverNames = new ArrayList<>(1);
            serverNames.add(serverName);
            params.setServerNames(serverNames);

            socket.setSSLParameters(params);

        } else if (factory instanceof SSLCertificateSocketFactory) {
            Log.i("", "Setting SNI via SSLCertificateSocketFactory");
            ((SSLCertificateSocketFactory) factory).setHostname(socket, hostname);

        } else {
            Log.i("", "Setting SNI via reflection");

            try {
                Method setHostnameMethod = socket.getClass().getMethod("setHostname", String.class);
                setHostnameMethod.invoke(socket, hostname);

            } catch (Throwable e) {
                Log.e("", "Could not call SSLSocket#setHostname(String) method ", e);
            }
        }
    }

    public int getLastErrorCode ()
    {
        return this.lastErrorCode;
    }

    /**
     * Opens the socket and the data streams and sets isConnected; it returns false when no socket
     * results or the streams cannot be obtained. The timeout argument reaches SocketOpener only on
     * the plain path. The TLS path uses fixed 5-second connect and read timeouts and dials
     * this.port, which every caller in this class passes as the port argument anyway. deviceId
     * becomes the SNI name.
     */
    public boolean connect(String host, int port, int timeout, String deviceId)
    {
        if(istls) {
            try {
                // The host is resolved before anything else, so an unresolvable name goes to the
                // UnknownHostException catch.
                InetAddress serverAddr = InetAddress.getByName(host);
                ssl = createSSLSocket();
                socket = (SSLSocket) ssl.createSocket();
                socket.connect(new InetSocketAddress(serverAddr, this.port), 5*1000);
                socket.setSoTimeout(5 * 1000);

                ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});

                // The SNI name is the deviceId argument, such as "wesp.event", not the host that
                // was dialled.
                setSNIHost(ssl, (SSLSocket) socket, deviceId);

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if(socket != null) socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
        }
        else {
            // Plain TCP path: SocketOpener.openSocket receives the host, the port and the caller's
            // timeout, and a null result counts as failure below.
            socket = SocketOpener.openSocket(host, port, timeout);
        }

        // A null socket means either the TLS setup threw or SocketOpener returned nothing.
        if (socket == null) {
            System.out.println("Connect FAIL " + host + ":" + port);
            return false;
        }
        // Marked connected as soon as a socket exists, which lets sendAllAuthCode write during the
        // login exchange.
        isConnected = true;

        try {
            // Buffer size and read timeout are best effort, and failures here are ignored. With
            // the 5000 ms read timeout, a stalled reply read throws SocketTimeoutException, an
            // IOException that callers map to their own error codes.
            socket.setReceiveBufferSize(8192);
        }catch (Exception e) {
        }
        try {
            socket.setSoTimeout(5000);
        }catch (Exception e) {
        }
        try {
            // The BufferedInputStream layer lets flushInStream and the two-argument
            // readWesp10Header ask available() how many reply bytes are already waiting.
            inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            outStream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Configuration-session login. It connects with SNI "wesp.event", sends an empty LOGIN request
     * under category byte 3, answers the nonce challenge, then parses the version block of the
     * result. On success it sets ERR_NONE and starts the keepalive thread if it is not running.
     * Every failure returns false with lastErrorCode set and leaves the socket open.
     */
    public boolean login()
    {
        if(!connect(host, port, 10000, "wesp.event")) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }
        JWESP10Header resHeader = new JWESP10Header();
        byte[] sndBuffer = new byte[WESP10_HEADER_SIZE];
        // Header only, with transmit type 0 (TRANSMIT_REQ) and bodySize 0, which makes the device
        // answer with its challenge.
        encodeHeader(sndBuffer, 0, WESP10_LOGIN, 0);

        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }
            // A refusal of the first LOGIN header passes the device's errorCode straight through.
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }


            // Challenge body: one ignored byte, then an iteration byte that selects the digest
            // scheme in sendAllAuthCode (1 or 2), then a 4-byte nonce length and the nonce itself.
            inStream.readByte();
            byte iteration = inStream.readByte();
            int nonceLength = inStream.readInt();

            // Guards the nonce allocation by accepting only 1 to 48 bytes. A garbled length such
            // as 0 or 1000000 fails with ERR_NETWORK instead of allocating a large array or
            // blocking in readFully.
            if(nonceLength > 48 || nonceLength <= 0) {
                lastErrorCode = ERR_NETWORK;

                System.out.println("nonceLength Error = " + nonceLength + ", host = " + host + ", port = " + port);
                return false;
            }
            byte nonce[] = new byte[nonceLength];
            inStream.readFully(nonce, 0, nonce.length);
            // The nonce bytes become a String in the platform default charset before hashing. A
            // write failure inside sendAllAuthCode shows up as the failed read of the result
            // header below, since its return value is ignored.
            sendAllAuthCode(new String(nonce), iteration, SEND_AUTH_CODE);

            // loginResult
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }
            // A nonzero errorCode in the result header is the device's answer to the digest, and
            // it ends the login with that code.
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
            // The version block is parsed only for TRANSMIT_RES replies. Its fixed part is 11
            // bytes (1 + 1 + 2 + 4 + 1 + 2). Larger bodies add a 3-byte part, then the 4-byte
            // addFunction, then a remainder that is read and dropped. For bodySize 22 the code
            // reads 11, 3 and 4 bytes, then discards the last 4.
            if(resHeader.transmitType == TRANSMIT_RES) {

                majorVersion = inStream.readByte();
                minorVersion = inStream.readByte();
                patchVersion =inStream.readShort();
                // Source of the keepalive period: run waits (timeout / 2) * 1000 ms between
                // keepalives, so 60 here gives 30000 ms.
                timeout = inStream.readInt();

                inStream.readByte();
                inStream.readShort();
                if(resHeader.bodySize > 11) {
                    inStream.readShort();
                    inStream.readByte();
                    if(resHeader.bodySize > 14) {
                        addFunction = inStream.readInt();
                        if(resHeader.bodySize > 18) {
                            byte bData[] = new byte[resHeader.bodySize-18];
                            inStream.readFully(bData, 0, bData.length);
                        }
                    }
                }
            }
        } catch (IOException e) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }
        // Starts the keepalive loop once per login cycle. A Thread can be started only once, so
        // after a disconnect, when this object is past NEW, a fresh Thread wrapping this runnable
        // is started and kept in keepAliveThread for stopThread to join.
        if(isTerminate) {
            isTerminate = false;
            if(getState() == Thread.State.NEW) start(); else (keepAliveThread = new Thread(this)).start();
        }
        lastErrorCode = ERR_NONE;
        return true;
    }

    /**
     * Same exchange as login, but under category byte 1 (encodeMonitorHeader), with SNI
     * "wesp.monitor" and a 30000 timeout for SocketOpener. When targetCameraNo is 2 it also opens
     * siteId on the same socket. That call may already have started the keepalive thread, in which
     * case the isTerminate check below skips starting it again.
     */
    public boolean loginMonitor(int targetCameraNo, String siteId)
    {

        if(!connect(host, port, 30000, "wesp.monitor")) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }
        JWESP10Header resHeader = new JWESP10Header();
        byte[] sndBuffer = new byte[WESP10_HEADER_SIZE];
        encodeMonitorHeader(sndBuffer, 0, WESP10_LOGIN, 0);

        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readByte();
            byte iteration = inStream.readByte();
            int nonceLength = inStream.readInt();

            if(nonceLength > 48 || nonceLength <= 0) {
                lastErrorCode = ERR_NETWORK;

                System.out.println("nonceLength Error = " + nonceLength + ", host = " + host + ", port = " + port);
                return false;
            }
            byte nonce[] = new byte[nonceLength];
            inStream.readFully(nonce, 0, nonce.length);
            sendAllAuthCode(new String(nonce), iteration, SEND_MONITOR_AUTH_CODE);

            // loginResult
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
            if(resHeader.transmitType == TRANSMIT_RES) {

                majorVersion = inStream.readByte();
                minorVersion = inStream.readByte();
                patchVersion =inStream.readShort();
                timeout = inStream.readInt();

                inStream.readByte();
                inStream.readShort();
                if(resHeader.bodySize > 11) {
                    inStream.readShort();
                    inStream.readByte();
                    if(resHeader.bodySize > 14) {
                        addFunction = inStream.readInt();
                        if(resHeader.bodySize > 18) {
                            byte bData[] = new byte[resHeader.bodySize-18];
                            inStream.readFully(bData, 0, bData.length);
                        }
                    }
                }
            }

            // openSiteMonitor sets lastErrorCode itself when the device refuses. A siteId longer
            // than 24 characters makes its array copy throw IndexOutOfBoundsException, which this
            // IOException catch does not take, so the exception reaches the caller.
            if(targetCameraNo == 2) {
                if(!openSiteMonitor(siteId)) {
                    System.out.println("openSiteMonitor Error = " + siteId);
                    return false;
                }
            }
        } catch (IOException e) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }


        if(isTerminate) {
            isTerminate = false;
            // Calls start() on this object directly, which requires it to still be in the NEW
            // state; otherwise Thread.start throws IllegalThreadStateException.
            start();
        }
        lastErrorCode = ERR_NONE;

        return true;
    }

    /**
     * Event-session login under category byte 2 (encodeEventHeader) with SNI "wesp.event";
     * otherwise it runs the same challenge and version parse as login. Failures are also logged
     * with the host and port. Its catch takes any Exception, so runtime errors such as an
     * over-long siteId in openSite also return false with ERR_CONNECTION_FAIL.
     */
    public boolean loginevent(int targetCameraNo, String siteId)
    {
        if(!connect(host, port, 10000, "wesp.event")) {
            lastErrorCode = ERR_CONNECTION_FAIL;

            android.util.Log.d("TAG", "ERR_CONNECTION_FAIL host = " + host + ", port = " + port);
            return false;
        }
        JWESP10Header resHeader = new JWESP10Header();
        byte[] sndBuffer = new byte[WESP10_HEADER_SIZE];
        encodeEventHeader(sndBuffer, 0, WESP10_EVENT_LOGIN, 0);

        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;

                android.util.Log.e("", "readWesp10Header Fail host = " + host + ", port = " + port);
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;

                android.util.Log.e("", "resHeader.errorCode = " + resHeader.errorCode + " host = " + host + ", port = " + port);
                return false;
            }


            inStream.readByte();
            byte iteration = inStream.readByte();
            int nonceLength = inStream.readInt();

            if(nonceLength > 48 || nonceLength <= 0) {
                lastErrorCode = ERR_NETWORK;

                android.util.Log.e("", "nonceLength Error = " + nonceLength + ", host = " + host + ", port = " + port);
                return false;
            }
            byte nonce[] = new byte[nonceLength];
            inStream.readFully(nonce, 0, nonce.length);
            sendAllAuthCode(new String(nonce), iteration, SEND_EVENT_AUTH_CODE);

            // loginResult
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
            if(resHeader.transmitType == TRANSMIT_RES) {

                majorVersion = inStream.readByte();
                minorVersion = inStream.readByte();
                patchVersion =inStream.readShort();
                timeout = inStream.readInt();

                inStream.readByte();
                inStream.readShort();
                if(resHeader.bodySize > 11) {
                    inStream.readShort();
                    inStream.readByte();
                    if(resHeader.bodySize > 14) {
                        addFunction = inStream.readInt();
                        if(resHeader.bodySize > 18) {
                            byte bData[] = new byte[resHeader.bodySize-18];
                            inStream.readFully(bData, 0, bData.length);
                        }
                    }
                }
            }

            // For targetCameraNo 2 the site is opened on the event connection, and openSite sets
            // its own lastErrorCode when the device refuses.
            if(targetCameraNo == 2) {
                if(!openSite(siteId)) {
                    System.out.println("openSite = " + siteId);
                    return false;
                }
            }
        } catch(Exception e) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            e.printStackTrace();
            return false;
        }

        if(isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = ERR_NONE;

        return true;
    }

    /**
     * Sends WESP10_OPENSITE under category byte 2 with a 24-byte body holding siteId padded with
     * zeros, then checks only the reply header; no reply body is read. It also starts the
     * keepalive thread when isTerminate is still true.
     */
    public boolean openSite(String siteId) {
        // Drops any unread input so that the header read below starts at the reply to this
        // request.
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        byte[] sndBuffer = new byte[WESP10_HEADER_SIZE];
        encodeEventHeader(sndBuffer, 0, WESP10_OPENSITE, 24);

        byte siteIdBuf[] = new byte[24];
        System.arraycopy(siteId.getBytes(), 0, siteIdBuf, 0, siteId.length());

        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.write(siteIdBuf);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        } catch (IOException e) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }

        if(isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = ERR_NONE;

        return true;
    }

    /**
     * Category-1 twin of openSite, used by loginMonitor. It sends the same 24-byte site-id body
     * and has the same copy limits.
     */
    public boolean openSiteMonitor(String siteId) {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        byte[] sndBuffer = new byte[WESP10_HEADER_SIZE];
        encodeMonitorHeader(sndBuffer, 0, WESP10_OPENSITE, 24);

        byte siteIdBuf[] = new byte[24];
        System.arraycopy(siteId.getBytes(), 0, siteIdBuf, 0, siteId.length());

        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.write(siteIdBuf);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        } catch (IOException e) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }

        if(isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = ERR_NONE;

        return true;
    }

    /**
     * Opens its own connection with SNI "wesp.config" and a 3000 timeout for SocketOpener. It
     * sends an empty WESP10_CLOUD_REGISTERED_SET request without logging in, and succeeds when the
     * reply header's errorCode is 0. It does not start the keepalive thread or set lastErrorCode
     * on success, and reports write and read failures as ERR_NETWORK.
     */
    public boolean cloudReg()
    {
        if(!connect(host, port, 3000, "wesp.config")) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }
        JWESP10Header resHeader = new JWESP10Header();
        byte[] sndBuffer = new byte[WESP10_HEADER_SIZE];
        // encodeCloudHeader writes the same bytes encodeHeader would: category byte 3 and transmit
        // type 0.
        encodeCloudHeader(sndBuffer, 0, WESP10_CLOUD_REGISTERED_SET, 0);

        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        } catch (IOException e) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }

        return true;
    }

    /**
     * Needs a connection opened earlier, because it writes to outStream directly and does not
     * flush stale input first. It sends command 0x0013 under category byte 2 with a 4-byte body: 1
     * or 0 for setGuard, then three zero bytes.
     */
    public boolean setGuardRegistration(boolean setGuard)
    {
        JWESP10Header resHeader = new JWESP10Header();
        byte[] sndBuffer = new byte[WESP10_HEADER_SIZE];
        encodeEventHeader(sndBuffer, 0, WESP10_GUARD_REGISTERED_SET, 4);

        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(setGuard ? 1 : 0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        } catch (IOException e) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }

        return true;
    }

    /**
     * Moves to a new host and starts over. disconnect stops the keepalive thread and closes
     * everything, then login connects to the new host on the unchanged port and starts a fresh
     * keepalive thread.
     */
    public boolean reconnect(String host) {
        this.host = host;
        disconnect();

        if(!login())
            return false;

        return true;
    }


    /**
     * Answers the login challenge. Outside the two package names in the condition, the password is
     * digested and Base64-encoded first, and the response is the digest of the nonce, ":" and that
     * text. For those two names it is the digest of the nonce, ":" and the raw password. Iteration
     * 1 uses MD5.toDigest and 2 uses SHA-256; any other value leaves the response empty. The
     * response is Base64-encoded and sent together with the username.
     */
    private int sendAllAuthCode(String nonce, int iteration, int type)
    {
        if(!isConnected)
            return -1;
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            int bodySize;

            byte responseData[] = new byte[]{};
            StringBuffer sb = new StringBuffer();

            if(!Utility.this_pkname.equals("WG_KPS") && !Utility.this_pkname.equals("WG_EBELL")) {
                if(iteration == 1) {
                    byte digest[] = new MD5().toDigest(password.getBytes());

                    String b64 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(digest));
                    responseData = new MD5().toDigest(sb.append(nonce).append(":").append(b64).toString().getBytes());
                } else if(iteration == 2) {
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    sha256.update(password.getBytes());
                    byte digest[] = sha256.digest();
                    String b64 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(digest));
                    // The digest() call on the previous line resets sha256, so this update starts
                    // a fresh hash of the nonce string rather than extending the password hash.
                    sha256.update(sb.append(nonce).append(":").append(b64).toString().getBytes());
                    responseData = sha256.digest();
                }
            } else {
                if(iteration == 1) {
                    MD5 md5 = new MD5();
                    responseData = md5.toDigest(sb.append(nonce).append(":").append(password).toString().getBytes());
                } else if(iteration == 2) {
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    sha256.update(sb.append(nonce).append(":").append(password).toString().getBytes());
                    responseData = sha256.digest();
                }
            }


            String base64ResponseData = new String(org.apache.commons.codec.binary.Base64.encodeBase64(responseData));
            byte usernameb[] = username.getBytes();
            byte responseDatab[]=base64ResponseData.getBytes();
            // The body is a 4-byte username length, the username, a 4-byte response length and the
            // response. With username "admin" and iteration 2, the 32-byte SHA-256 result becomes
            // 44 Base64 characters, so bodySize = 5 + 44 + 8 = 57.
            bodySize= usernameb.length +	responseDatab.length + 8;

            // The header category has to match the session being logged in to, so type selects the
            // same encoder the caller used for its first LOGIN header.
            if(type == SEND_AUTH_CODE) {
                encodeHeader(sndBuffer, TRANSMIT_CLI, WESP10_LOGIN, bodySize);
            } else if(type == SEND_EVENT_AUTH_CODE) {
                encodeEventHeader(sndBuffer, TRANSMIT_CLI, WESP10_LOGIN, bodySize);
            } else if(type == SEND_MONITOR_AUTH_CODE) {
                encodeMonitorHeader(sndBuffer, TRANSMIT_CLI, WESP10_LOGIN, bodySize);
            }

            try{
                outStream.write(sndBuffer, 0, sndBuffer.length);
                outStream.writeInt(usernameb.length);
                outStream.write(usernameb, 0, usernameb.length);
                outStream.writeInt(responseDatab.length);
                outStream.write(responseDatab, 0, responseDatab.length);
                outStream.flush();
            }catch(IOException ie){
                return -1;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ERR_NONE;
    }

    /**
     * Length of a NUL-terminated string in a fixed-width field: the index of the first zero byte
     * among the first length bytes, or length when there is none. For {'a','b',0,'c'} with length
     * 4 it returns 2, so the decoded String is "ab".
     */
    private int getStringLength(byte []str, int length)
    {
        for(int i=0; i<length; i++)
            if(str[i] == 0) return i;
        return length;
    }

    public int getRemainBootingTime()
    {
        if((bootRemain) < 0)
            return 0;
        return bootRemain;
    }

    /**
     * Sends WESP10_REBOOT with no body. On success it reads a 2-byte value into bootRemain for
     * getRemainBootingTime. The value is signed, so anything above 32767 on the wire reads as
     * negative and is reported as 0.
     */
    public synchronized boolean reboot()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_REBOOT, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
            bootRemain = inStream.readShort();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Sends WESP10_FACTORY with no body and checks only the reply header. Any reply body is left
     * for the next flushInStream.
     */
    public synchronized boolean setToFactoryDefault()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_FACTORY, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Asks the event session for its current status with WESP10_EVENT_CURRENT_STATUS under
     * category byte 2. It parses a 9-byte time block (4 + 2 + 1 + 2) and a 4-byte event count.
     * Each event is a category byte, a 4-byte code and a payload count byte, followed by that many
     * payloads, each a type byte, a 2-byte length and the data.
     */
    public synchronized StatusInfo getEventCurrentStatus()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeEventHeader(sndBuffer, TRANSMIT_REQ, WESP10_EVENT_CURRENT_STATUS, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }
            Log.v(TAG, "resHeader.bodySize = " + resHeader.bodySize);

            StatusInfo statusInfo = new StatusInfo();
            statusInfo.cameraInfo = new CameraTimeInfo();

            statusInfo.cameraInfo.secTime = inStream.readInt();
            statusInfo.cameraInfo.msecTime = inStream.readShort();
            statusInfo.cameraInfo.dst = inStream.readByte();
            statusInfo.cameraInfo.timeZone = inStream.readShort();
            statusInfo.eventCount = inStream.readInt();
            Log.v(TAG, "statusInfo.eventCount = " + statusInfo.eventCount);

            for(int i=0; i<statusInfo.eventCount; i++)
            {
                EventInfo eventInfo = new EventInfo();

                eventInfo.category = inStream.readByte();
                eventInfo.code = inStream.readInt();
                // The payload count is a signed byte, so 200 on the wire reads as -56 and the
                // inner loop does not run.
                eventInfo.payloadCount = inStream.readByte();

                for(int j=0; j<eventInfo.payloadCount; j++)
                {
                    PayloadInfo payloadInfo = new PayloadInfo();
                    payloadInfo.payloadType = inStream.readByte();
                    payloadInfo.payloadLength = inStream.readShort();

                    // A zero length leaves payload null. Because the length is a signed short,
                    // values above 32767 also read as negative and the data is not read.
                    if(payloadInfo.payloadLength > 0) {
                        payloadInfo.payload= new byte[payloadInfo.payloadLength];
                        inStream.readFully(payloadInfo.payload, 0, payloadInfo.payloadLength);
                    }

                    eventInfo.payloadInfo.add(payloadInfo);
                }
                statusInfo.eventInfo.add(eventInfo);
            }
            return statusInfo;
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
    }

    /**
     * Reads an event the device sends unprompted; no request is written. With the size check on,
     * readWesp10Header returns false when fewer than 14 bytes are waiting, so an idle connection
     * gives null and ERR_NETWORK at once instead of blocking, which lets callers poll. It is not
     * synchronized, so it does not wait for a request already in progress.
     */
    public StatusInfo getEventInfo()
    {
        JWESP10Header resHeader = new JWESP10Header();
        try {
            if(!readWesp10Header(resHeader, true)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }
            // Any other command id returns null after its header has been consumed, and that
            // reply's body stays in the stream until a flushInStream call drops what has arrived.
            if(resHeader.commandId != WESP10_EVENT_INFO_GET)
                return null;

            // The body has the same layout as in getEventCurrentStatus.
            StatusInfo statusInfo = new StatusInfo();
            statusInfo.cameraInfo = new CameraTimeInfo();

            statusInfo.cameraInfo.secTime = inStream.readInt();
            statusInfo.cameraInfo.msecTime = inStream.readShort();
            statusInfo.cameraInfo.dst = inStream.readByte();
            statusInfo.cameraInfo.timeZone = inStream.readShort();
            statusInfo.eventCount = inStream.readInt();

            for(int i=0; i<statusInfo.eventCount; i++)
            {
                EventInfo eventInfo = new EventInfo();

                eventInfo.category = inStream.readByte();
                eventInfo.code = inStream.readInt();
                eventInfo.payloadCount = inStream.readByte();

                for(int j=0; j<eventInfo.payloadCount; j++)
                {
                    PayloadInfo payloadInfo = new PayloadInfo();
                    payloadInfo.payloadType = inStream.readByte();
                    payloadInfo.payloadLength = inStream.readShort();

                    if(payloadInfo.payloadLength > 0)
                    {
                        payloadInfo.payload= new byte[payloadInfo.payloadLength];
                        inStream.readFully(payloadInfo.payload, 0, payloadInfo.payloadLength);
                    }

                    eventInfo.payloadInfo.add(payloadInfo);
                }
                statusInfo.eventInfo.add(eventInfo);
            }
            return statusInfo;
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
    }

    /**
     * Sends WESP10_EVENT_RELAY_OUTPUT under category byte 2 with a 2-byte body, relay number then
     * value, and checks only the reply header.
     */
    public synchronized boolean setEventRelayOutput(byte relayNo, byte value)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeEventHeader(sndBuffer, TRANSMIT_REQ, WESP10_EVENT_RELAY_OUTPUT, 2);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.writeByte(relayNo);
            outStream.writeByte(value);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                System.out.println("WESP ERROR " + lastErrorCode);
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Requests the event-side system description under category byte 2. It parses five fixed text
     * fields, two count bytes, then six capability groups in the order channel, sensor, relay,
     * audio in, audio out and text. The result is cached in eventsysinfo.
     */
    public synchronized EventSystemInfo getEventSystemInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeEventHeader(sndBuffer, TRANSMIT_REQ, WESP10_EVENT_SYSTEM_INFO, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }
            System.out.println("getEventSystemInfo resHeader.bodySize = " + resHeader.bodySize + " commandId " + resHeader.commandId);
            // Accepts either command id 11 or WESP10_EVENT_SYSTEM_INFO as the reply. Anything else
            // returns null without reading the body.
            if(resHeader.commandId != 11 && resHeader.commandId != WESP10_EVENT_SYSTEM_INFO)
                return null;

            // 148 is the smallest body this parser consumes: 98 bytes of text (24 + 16 + 16 + 24 +
            // 18), two count bytes, and six groups of at least 8 bytes each (2-byte count, 2-byte
            // reserved, one 4-byte mask). A shorter body is refused with ERR_INVALID_PKT.
            if(resHeader.bodySize < 148) {
                lastErrorCode = ERR_INVALID_PKT;
                return null;
            }

            // Each text field is cut at its first zero byte. The MAC here is an 18-byte text
            // field, unlike the raw 6 bytes kept in SystemInfo.mac.
            eventsysinfo = new EventSystemInfo();
            byte []byteData = new byte[24];
            inStream.readFully(byteData, 0, byteData.length);
            eventsysinfo.modelName = new String(byteData, 0, getStringLength(byteData, byteData.length));

            byte []byteData2 = new byte[16];
            inStream.readFully(byteData2, 0, byteData2.length);
            eventsysinfo.hwVersion = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));

            byte []byteData3 = new byte[16];
            inStream.readFully(byteData3, 0, byteData3.length);
            eventsysinfo.swVersion = new String(byteData3, 0, getStringLength(byteData3, byteData3.length));

            byte []byteData4 = new byte[24];
            inStream.readFully(byteData4, 0, byteData4.length);
            eventsysinfo.serialNumber = new String(byteData4, 0, getStringLength(byteData4, byteData4.length));

            byte []byteData5 = new byte[18];
            inStream.readFully(byteData5, 0, byteData5.length);
            eventsysinfo.mac = new String(byteData5, 0, getStringLength(byteData5, byteData5.length));

            eventsysinfo.hddCount = inStream.readByte();
            eventsysinfo.serialCount = inStream.readByte();

            eventsysinfo.channelCount = inStream.readShort();
            eventsysinfo.channelReserved = inStream.readShort();
            // The reserved value decides how many 4-byte masks follow: 0 still means one mask, 1
            // to 4 means that many, and above 4 only 4 are read because each array has 4 slots.
            // readInt is widened to long, so a mask with bit 31 set is stored as a negative
            // number.
            if(eventsysinfo.channelReserved == 0) {
                eventsysinfo.channelEnable[0] = inStream.readInt();
            } else {
                for(int i=0; i<(eventsysinfo.channelReserved > 4 ? 4 : eventsysinfo.channelReserved); i++) {
                    eventsysinfo.channelEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.sensorCount = inStream.readShort();
            eventsysinfo.sensorReserved = inStream.readShort();
            if(eventsysinfo.sensorReserved == 0) {
                eventsysinfo.sensorEnable[0] = inStream.readInt();
            } else {
                for(int i=0; i<(eventsysinfo.sensorReserved > 4 ? 4 : eventsysinfo.sensorReserved); i++) {
                    eventsysinfo.sensorEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.relayCount = inStream.readShort();
            eventsysinfo.relayReserved = inStream.readShort();
            if(eventsysinfo.relayReserved == 0) {
                eventsysinfo.relayEnable[0] = inStream.readInt();
            } else {
                for(int i=0; i<(eventsysinfo.relayReserved > 4 ? 4 : eventsysinfo.relayReserved); i++) {
                    eventsysinfo.relayEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.audioInCount = inStream.readShort();
            eventsysinfo.audioInReserved = inStream.readShort();
            if(eventsysinfo.audioInReserved == 0) {
                eventsysinfo.audioInEnable[0] = inStream.readInt();
            } else {
                for(int i=0; i<(eventsysinfo.audioInReserved > 4 ? 4 : eventsysinfo.audioInReserved); i++) {
                    eventsysinfo.audioInEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.audioOutCount = inStream.readShort();
            eventsysinfo.audioOutReserved = inStream.readShort();
            if(eventsysinfo.audioOutReserved == 0) {
                eventsysinfo.audioOutEnable[0] = inStream.readInt();
            } else {
                for(int i=0; i<(eventsysinfo.audioOutReserved > 4 ? 4 : eventsysinfo.audioOutReserved); i++) {
                    eventsysinfo.audioOutEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.textCount = inStream.readShort();
            eventsysinfo.textReserved = inStream.readShort();
            if(eventsysinfo.textReserved == 0) {
                eventsysinfo.textEnable[0] = inStream.readInt();
            } else {
                for(int i=0; i<(eventsysinfo.textReserved > 4 ? 4 : eventsysinfo.textReserved); i++) {
                    eventsysinfo.textEnable[i] = inStream.readInt();
                }
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return eventsysinfo;
    }


    /**
     * Parses a 218-byte body: an 8-byte magic number, a 24-byte model name, a 24-byte user-defined
     * name, 16-byte hardware and software versions, a 24-byte serial, a 4-byte IP, a 48-byte
     * description, a 48-byte location and a 6-byte MAC. Each text field is cut at its first zero
     * byte.
     */
    public synchronized SystemInfo getSystemInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SYSINFO_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            sysinfo = new SystemInfo();
            // The magic number is stored but not compared against anything.
            sysinfo.magicNumber = inStream.readLong();

            byte [] byteData = new byte[24];
            inStream.readFully(byteData, 0, byteData.length);

            sysinfo.modelName = new String(byteData, 0, getStringLength(byteData, byteData.length));
            // Keeps this object's modelName in step with the cached SystemInfo.
            modelName = new String(byteData, 0, getStringLength(byteData, byteData.length));

            byte []byteData2 = new byte[24];
            inStream.readFully(byteData2, 0, byteData2.length);
            sysinfo.userDefinedName = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));

            byte []byteData3 = new byte[16];
            inStream.readFully(byteData3, 0, byteData3.length);
            sysinfo.hwVersion = new String(byteData3, 0, getStringLength(byteData3, byteData3.length));

            byte []byteData4 = new byte[16];
            inStream.readFully(byteData4, 0, byteData4.length);
            sysinfo.swVersion = new String(byteData4, 0, getStringLength(byteData4, byteData4.length));

            byte []byteData5 = new byte[24];
            inStream.readFully(byteData5, 0, byteData5.length);
            sysinfo.serial  = new String(byteData5, 0, getStringLength(byteData5, byteData5.length));

            sysinfo.ip = inStream.readInt();

            byte []byteData6 = new byte[48];
            inStream.readFully(byteData6, 0, byteData6.length);
            sysinfo.description = new String(byteData6, 0, getStringLength(byteData6, byteData6.length));

            byte []byteData7 = new byte[48];
            inStream.readFully(byteData7, 0, byteData7.length);
            sysinfo.location = new String(byteData7, 0, getStringLength(byteData7, byteData7.length));

            sysinfo.mac = new byte[6];
            inStream.readFully(sysinfo.mac, 0, sysinfo.mac.length);

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return sysinfo;
    }

    /**
     * Builds the header and body in one 132-byte buffer. The description starts at offset 12, the
     * location at 60 and the user-defined name at 108; each is truncated to 48, 48 and 24 bytes or
     * padded with zeros, giving the declared 120-byte body. The order differs from the order in
     * which getSystemInfo reads these fields.
     */
    public synchronized boolean setSystemInfo(SystemInfo sysinfo)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE + 24 + 48 + 48 ];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SYSINFO_SET, 120);
            byte[] byteDiscription = sysinfo.description.getBytes();
            System.arraycopy(byteDiscription, 0, sndBuffer, 12, Math.min(byteDiscription.length, 48));

            byte[] byteLocation = sysinfo.location.getBytes();
            System.arraycopy(byteLocation, 0, sndBuffer, 60, Math.min(byteLocation.length, 48));

            byte[] byteUserdefined = sysinfo.userDefinedName.getBytes();
            System.arraycopy(byteUserdefined, 0, sndBuffer, 108, Math.min(byteUserdefined.length, 24));

            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Reads the DstParm table: a 4-byte entry count, then per entry a 64-byte name, thirteen
     * 1-byte fields and a 2-byte shift (79 bytes each), then a 4-byte tzCount and an 80-byte
     * table. The result is returned but not cached in a field.
     */
    public synchronized DstInfo getDstParm()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        DstInfo dstInfo = new DstInfo();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_DSTPARM_GET, 0);

            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }

            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            dstInfo.dstParm = new DstParm[inStream.readInt()];

            for(int i=0; i<dstInfo.dstParm.length; i++) {
                byte []dstName = new byte[64];
                int readCount = dstName.length;
                // Fills the 64-byte name with repeated read calls until every byte has arrived. A
                // read returning 0 or -1 ends the loop early and parsing continues, so end of
                // stream surfaces as an EOFException on the next readByte.
                do {
                    int res = inStream.read(dstName, dstName.length - readCount, readCount);
                    if(res <= 0) break;
                    readCount -= res;
                } while(readCount != 0);

                dstInfo.dstParm[i] = new DstParm();

                dstInfo.dstParm[i].dstName = new String(dstName, 0, getStringLength(dstName, dstName.length));
                dstInfo.dstParm[i].smon = inStream.readByte();
                dstInfo.dstParm[i].smday = inStream.readByte();
                dstInfo.dstParm[i].sweek = inStream.readByte();
                dstInfo.dstParm[i].swday = inStream.readByte();
                dstInfo.dstParm[i].shour = inStream.readByte();
                dstInfo.dstParm[i].smin = inStream.readByte();
                dstInfo.dstParm[i].emon = inStream.readByte();
                dstInfo.dstParm[i].esmday = inStream.readByte();
                dstInfo.dstParm[i].eweek = inStream.readByte();
                dstInfo.dstParm[i].eday = inStream.readByte();
                dstInfo.dstParm[i].ehour = inStream.readByte();
                dstInfo.dstParm[i].emin = inStream.readByte();
                dstInfo.dstParm[i].gmt = inStream.readByte();
                dstInfo.dstParm[i].shift = inStream.readShort();
            }

            dstInfo.tzCount = inStream.readInt();

            dstInfo.dstTable = new byte[80];
            for(int i=0; i<80; i++) {
                dstInfo.dstTable[i] = inStream.readByte();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return dstInfo;
    }

    /**
     * Makes two requests in one call. The 20-byte WESP10_TIME_GET body is parsed here, then
     * getDstParm fetches the table. The monitor is reentrant, so calling the synchronized
     * getDstParm does not block. If that call fails the whole result is null, although timeinfo
     * has already been replaced.
     */
    public synchronized TimeInfo getTimeInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_TIME_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            timeinfo = new TimeInfo();
            // Seconds on the wire become milliseconds. The cast to long comes before the multiply,
            // so 1700000000 gives 1700000000000 instead of overflowing an int. A value with bit 31
            // set reads as a negative int and stays negative.
            timeinfo.time = ((long)inStream.readInt()) * 1000;
            timeinfo.timeIndex = inStream.readShort();
            timeinfo.timeZone = inStream.readShort();

            timeinfo.isDstEnable = inStream.readByte() != 0;
            timeinfo.isDstNow = inStream.readByte() != 0;
            timeinfo.byNTPMode = inStream.readByte();
            timeinfo.byNTPIPUse = inStream.readByte();
            timeinfo.nNTPLocalIP = inStream.readInt();
            timeinfo.nNTPInterval = inStream.readInt();


            timeinfo.dstInfo = new DstInfo();
            timeinfo.dstInfo = getDstParm();


            if(timeinfo.dstInfo == null)
                return null;

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return timeinfo;
    }

    /**
     * Sends the same 20-byte layout that getTimeInfo reads. The time goes as 4-byte seconds
     * (timeinfo.time / 1000, so sub-second parts are dropped), followed by two shorts, four flag
     * bytes with the current-DST byte forced to 0, and two ints. dstInfo is not sent.
     */
    public synchronized boolean setTimeInfo(TimeInfo timeinfo)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_TIME_SET, 20);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeInt((int) (timeinfo.time / 1000));
            outStream.writeShort(timeinfo.timeIndex);
            outStream.writeShort(timeinfo.timeZone);

            outStream.writeByte(timeinfo.isDstEnable ? 1 : 0);
            outStream.writeByte(0); // dstInfo.dstNow
            outStream.writeByte(timeinfo.byNTPMode);
            outStream.writeByte(timeinfo.byNTPIPUse);
            outStream.writeInt(timeinfo.nNTPLocalIP);
            outStream.writeInt(timeinfo.nNTPInterval);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode=resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }

        return true;
    }
    /**
     * Parses a 684-byte body, the same size that setNetworkInfo declares. One 64-byte scratch
     * buffer is reused for every text field and for skipping padding, which works because each
     * String is built before the buffer is overwritten.
     */
    public synchronized NetworkInfo getNetworkInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            final byte byteBuffer[] = new byte[ 64];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_NETINFO_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            netinfo = new NetworkInfo();
            netinfo.interfaceType = inStream.readByte();
            netinfo.isDHCPEnable = inStream.readByte()!=0;
            inStream.readFully(byteBuffer, 0, 2);
            netinfo.ip = inStream.readInt();				//4
            netinfo.netmask = inStream.readInt();			//8
            netinfo.broadcast = inStream.readInt();			//12

            // Offsets continue from the commented ones above: gateway at 16, dns1 at 20, dns2 at
            // 24, dns3 at 28, domain name at 32, registration interval at 56, public flag at 58
            // and status at 59.
            netinfo.gateway = inStream.readInt();
            netinfo.dns1 = inStream.readInt();
            netinfo.dns2 = inStream.readInt();
            netinfo.dns3 = inStream.readInt();

            inStream.readFully(byteBuffer, 0, 24);
            netinfo.domainName = new String(byteBuffer, 0, getStringLength(byteBuffer, 24));
            netinfo.wrsRegistrationInterval = inStream.readShort();

            netinfo.isWrsPublic = inStream.readByte()!=0;
            netinfo.wrsStatus = inStream.readByte();
            // Next come the group name at 60, server at 84 (64 bytes), token at 148, network id at
            // 164, network password at 188, xDSL IP text at 204 and xDSL status at 228.
            inStream.readFully(byteBuffer, 0, 24);
            netinfo.wrsGroupName = new String(byteBuffer, 0, getStringLength(byteBuffer, 24));

            inStream.readFully(byteBuffer, 0, 64);
            netinfo.wrsServer = new String(byteBuffer, 0, getStringLength(byteBuffer, 64));

            inStream.readFully(byteBuffer, 0, 16);
            netinfo.wrsToken = new String(byteBuffer, 0, getStringLength(byteBuffer, 16));

            inStream.readFully(byteBuffer, 0, 24);
            netinfo.networkId = new String(byteBuffer, 0, getStringLength(byteBuffer, 24));

            inStream.readFully(byteBuffer, 0, 16);
            netinfo.networkPassword = new String(byteBuffer, 0, getStringLength(byteBuffer, 16));

            inStream.readFully(byteBuffer, 0, 24);
            netinfo.xDSLAssignedIP = new String(byteBuffer, 0, getStringLength(byteBuffer, 24));

            netinfo.xDSLStatus = inStream.readByte();

            // Three padding bytes at 229 to 231; the 32-byte phone number starts at 232.
            inStream.readByte();
            inStream.readByte();
            inStream.readByte();
            inStream.readFully(byteBuffer, 0, 32);

            netinfo.PSTNPhoneNumber = new String(byteBuffer, 0, getStringLength(byteBuffer, 32));
            // Then the 4-byte timeout at 264, the ISP and script-use bytes at 268 and 269, two
            // padding bytes, ten item bytes at 272, two more padding bytes, and ten 40-byte
            // parameters from 284 to 683.
            netinfo.PSTNTimeout = inStream.readInt();
            netinfo.PSTNISP = inStream.readByte();
            netinfo.PSTNScriptUse = inStream.readByte();
            inStream.readFully(byteBuffer, 0, 2);

            netinfo.PSTNScriptItem = new byte[10];
            for(int i=0; i<10; i++) {
                netinfo.PSTNScriptItem[i] = inStream.readByte();
            }

            inStream.readFully(byteBuffer, 0, 2);
            netinfo.PSTNScriptParm = new String[10];
            for(int i=0; i<10; i++) {
                inStream.readFully(byteBuffer, 0, 40);
                netinfo.PSTNScriptParm[i] = new String(byteBuffer, 0, getStringLength(byteBuffer, 40));
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return netinfo;
    }

    /**
     * Writes the 684-byte layout that getNetworkInfo reads, field by field, with zero bytes in the
     * padding slots. Each string goes into a zero-filled array of its field width. PSTNScriptItem
     * and PSTNScriptParm need at least 10 entries each.
     */
    public synchronized boolean setNetworkInfo(NetworkInfo info)
    {
        flushInStream();
        NetworkInfo netinfo = info;
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_NETINFO_SET, 684);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(netinfo.interfaceType);
            outStream.writeByte(netinfo.isDHCPEnable ? 1 : 0);
            outStream.writeShort(0);
            outStream.writeInt(netinfo.ip);
            outStream.writeInt(netinfo.netmask);
            outStream.writeInt(netinfo.broadcast);
            outStream.writeInt(netinfo.gateway);
            outStream.writeInt(netinfo.dns1);
            outStream.writeInt(netinfo.dns2);
            outStream.writeInt(netinfo.dns3);

            byte []domainName = new byte[24];
            byte[] b = netinfo.domainName.getBytes();
            // arraycopy copies the full encoded length. A shorter name is padded with zeros; one
            // longer than 24 bytes throws IndexOutOfBoundsException, which the IOException catch
            // does not take. Every text field below follows the same rule with its own width.
            System.arraycopy(b, 0, domainName, 0, b.length);
            outStream.write(domainName, 0, domainName.length);
            outStream.writeShort(netinfo.wrsRegistrationInterval);
            outStream.writeByte(netinfo.isWrsPublic ? 1 : 0);
            outStream.writeByte(netinfo.wrsStatus);
            byte []wrsGroup = new byte[24];
            b = netinfo.wrsGroupName.getBytes();
            System.arraycopy(b, 0, wrsGroup, 0, b.length);
            outStream.write(wrsGroup, 0, wrsGroup.length);
            byte []wrsServer = new byte[64];
            b = netinfo.wrsServer.getBytes();
            System.arraycopy(b, 0, wrsServer, 0, b.length);
            outStream.write(wrsServer, 0, wrsServer.length);
            byte []wrsToken = new byte[16];
            b = netinfo.wrsToken.getBytes();
            System.arraycopy(b, 0, wrsToken, 0, b.length);
            outStream.write(wrsToken, 0, wrsToken.length);
            byte []networkId = new byte[24];
            b = netinfo.networkId.getBytes();
            System.arraycopy(b, 0, networkId, 0, b.length);
            outStream.write(networkId, 0, networkId.length);
            byte []networkPassword = new byte[16];
            b = netinfo.networkPassword.getBytes();
            System.arraycopy(b, 0, networkPassword, 0, b.length);
            outStream.write(networkPassword, 0, networkPassword.length);
            byte []xDSLAasignedIP = new byte[24];
            b = netinfo.xDSLAssignedIP.getBytes();
            System.arraycopy(b, 0, xDSLAasignedIP, 0, b.length);
            outStream.write(xDSLAasignedIP, 0, xDSLAasignedIP.length);
            outStream.writeByte(netinfo.xDSLStatus);

            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            byte []PSTNPhoneNumber = new byte[32];
            b = netinfo.PSTNPhoneNumber.getBytes();
            System.arraycopy(b, 0, PSTNPhoneNumber, 0, b.length);
            outStream.write(PSTNPhoneNumber, 0, PSTNPhoneNumber.length);
            outStream.writeInt(netinfo.PSTNTimeout);
            outStream.writeByte(netinfo.PSTNISP);
            outStream.writeByte(netinfo.PSTNScriptUse);
            outStream.writeByte(0);
            outStream.writeByte(0);
            for(int i=0; i<10; i++) {
                outStream.writeByte(netinfo.PSTNScriptItem[i]);
            }
            outStream.writeByte(0);
            outStream.writeByte(0);
            for(int i=0; i<10; i++) {
                byte []scriptParm = new byte[40];
                b = netinfo.PSTNScriptParm[i].getBytes();
                System.arraycopy(b, 0, scriptParm, 0, b.length);
                outStream.write(scriptParm, 0, scriptParm.length);
            }

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Reads an 8-byte body: a 2-byte socket server port, 2 padding bytes and a 4-byte keepAlive. A
     * device refusal returns null without copying errorCode into lastErrorCode.
     */
    public synchronized NetworkConfiguration getNetworkConfiuration() {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_NETCONF_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                return null;
            }

            netconf = new NetworkConfiguration();

            // readShort is signed, so a port above 32767 is stored as a negative short. Masking
            // with 0xFFFF recovers the wire value; for example, -1 is 65535.
            netconf.portSocketServer = inStream.readShort();
            inStream.readShort();
            netconf.keepAlive = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return netconf;
    }

    /**
     * Writes the same 8-byte layout back, with zeros in the padding slot.
     */
    public synchronized boolean setNetworkConfiguration(NetworkConfiguration netconf)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_NETCONF_SET, 8);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeShort(netconf.portSocketServer);
            outStream.writeShort(0);
            outStream.writeInt(netconf.keepAlive);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }
    /**
     * Parses a 136-byte body: a 12-byte key, an enable byte, a level byte, one padding byte and a
     * filter flag byte, then ten 12-byte filters (enable int, from, to).
     */
    public synchronized SecurityInfo getSecurityInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SECURITY_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            securityInfo = new SecurityInfo();
            byte []encryptKey = new byte[12];
            inStream.readFully(encryptKey, 0, encryptKey.length);
            securityInfo.encryptKey = new String(encryptKey, 0, getStringLength(encryptKey, encryptKey.length));
            securityInfo.isEncryptEnable = inStream.readByte() != 0;
            securityInfo.securityLevel = inStream.readByte();
            inStream.readByte();
            // Filter flag bits: 0x80 sets isFilterEnable and 0x01 sets isAllowMode. 0x81 sets
            // both, and 0x80 enables filtering with isAllowMode false.
            byte ipFilter = inStream.readByte();
            securityInfo.isFilterEnable = (ipFilter & 0x80) != 0 ? true: false;
            securityInfo.isAllowMode = (ipFilter & 0x01) != 0 ? true : false;
            securityInfo.filter = new IPFilter[10];

            for(int i=0; i<securityInfo.filter.length; i++) {
                securityInfo.filter[i] = new IPFilter();
                securityInfo.filter[i].isEnable = inStream.readInt() != 0;
                securityInfo.filter[i].from= inStream.readInt();
                securityInfo.filter[i].to = inStream.readInt();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return securityInfo;
    }

    /**
     * The declared 136 bytes hold only when info.filter has 10 entries, as getSecurityInfo
     * creates. encryptKey must encode to at most 12 bytes, or arraycopy throws. The flag byte is
     * rebuilt from the same two bits that getSecurityInfo reads.
     */
    public synchronized boolean setSecurityInfo(SecurityInfo info)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SECURITY_SET, 136);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            byte []encryptKey = new byte[12];
            byte []b = info.encryptKey.getBytes();
            System.arraycopy(b, 0, encryptKey, 0, b.length);

            outStream.write(encryptKey, 0, encryptKey.length);
            outStream.writeByte(info.isEncryptEnable ? 1 : 0);
            outStream.writeByte(info.securityLevel);
            outStream.writeByte(0);
            byte ipFilter = 0;
            ipFilter |= (info.isFilterEnable ? 0x80 : 0);
            ipFilter |= (info.isAllowMode ? 0x01 : 0);
            outStream.writeByte(ipFilter);

            for(int i=0; i<info.filter.length; i++) {
                outStream.writeInt(info.filter[i].isEnable ? 1 : 0);
                outStream.writeInt(info.filter[i].from);
                outStream.writeInt(info.filter[i].to);
            }
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Reads a count byte and three padding bytes, then per user a 32-byte name, a 32-byte password
     * and two 4-byte attribute ints, 72 bytes each. The count is a signed byte, and a negative
     * value makes the array allocation throw an exception that is not an IOException.
     */
    public synchronized UserInfo[] getUserInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_USER_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            byte userCount = inStream.readByte();

            inStream.readByte();
            inStream.readByte();
            inStream.readByte();

            userInfo = new UserInfo[userCount];

            byte[] byteData = new byte[32];
            for(int i=0; i<userCount; i++) {
                inStream.readFully(byteData, 0, byteData.length);
                int userlen = getStringLength(byteData, byteData.length);
                userInfo[i] = new UserInfo();
                userInfo[i].username = new String(byteData, 0, userlen);
                inStream.readFully(byteData, 0, byteData.length);
                int pwdlen = getStringLength(byteData, byteData.length);
                userInfo[i].password = new String(byteData, 0, pwdlen);

                userInfo[i].userAttribute = inStream.readInt();
                userInfo[i].userChAttribute = inStream.readInt();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return userInfo;
    }

    /**
     * The body is 4 bytes plus 72 per user, so 3 users give 220. Names and passwords must encode
     * to at most 32 bytes each. writeByte keeps only the low 8 bits of the count, so 256 users
     * would be announced as 0.
     */
    public synchronized boolean setUserInfo(UserInfo [] userInfo)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_USER_SET, userInfo.length * 72 + 4);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.writeByte((byte)userInfo.length);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            byte[] byteData;
            byte[] b;
            for(int i=0; i<userInfo.length; i++) {
                byteData= new byte[32];
                b = userInfo[i].username.getBytes();
                System.arraycopy(b, 0, byteData, 0, b.length);
                outStream.write(byteData, 0, byteData.length);

                byteData = new byte[32];
                b = userInfo[i].password.getBytes();
                System.arraycopy(b, 0, byteData, 0, b.length);
                outStream.write(byteData, 0, byteData.length);

                outStream.writeInt(userInfo[i].userAttribute);
                outStream.writeInt(userInfo[i].userChAttribute);
            }

            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }
    /**
     * Does not flush stale input before sending. It reads a 4-byte count, then per entry 16 bytes
     * (time 4, ms 2, payload size 2, reserved 1, category 1, channel 2, code 4) followed by
     * pay_load_size payload bytes, which are read and discarded.
     */
    public synchronized SystemLog[] getSystemLog()
    {
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, M_SYSTEM_LOG_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                // A refused request dumps the header to stdout in hex before returning null.
                printWespHeader(resHeader);
                lastErrorCode = resHeader.errorCode;
                System.out.println("this.lastErrorCode : " + lastErrorCode);
                return null;
            }

            int count = inStream.readInt();

            systemLog = new SystemLog[count];

            for(int i=0; i<count; i++) {
                systemLog[i] = new SystemLog();
                systemLog[i].tm = inStream.readInt();
                systemLog[i].ms = inStream.readShort();
                systemLog[i].pay_load_size = inStream.readShort();
                systemLog[i].reserved = inStream.readByte();
                systemLog[i].category = inStream.readByte();
                systemLog[i].channel = inStream.readShort();
                systemLog[i].code = inStream.readInt();
                if(systemLog[i].pay_load_size > 0) {
                    byte[] payload = new byte[systemLog[i].pay_load_size];
                    inStream.readFully(payload);
                }
            }

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return systemLog;
    }

    /**
     * Declares an 8-byte body made of the mode byte and screenCanvas, so the header matches the
     * bytes sent only when the canvas is 7 bytes long.
     */
    public synchronized boolean setScreen(byte mode, byte[] screenCanvas)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SCREEN_SET, 8);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(mode);
            outStream.write(screenCanvas, 0, screenCanvas.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }

        return true;
    }

    /**
     * Sends a 1-byte body of 0xff with WESP10_CHANNEL_GET. It then parses a count byte, three
     * padding bytes and 48 bytes per channel, the same record that setChannelInfo writes.
     */
    public synchronized ChannelInfo[] getChannelInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_CHANNEL_GET, 1);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(0xff);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            int count = inStream.readByte();
            channelInfo = new ChannelInfo[count];

            inStream.readByte();
            inStream.readByte();
            inStream.readByte();
            byte []byteData = new byte[24];

            byte tempData;

            for(int i=0; i<count; i++) {
                inStream.readFully(byteData, 0, 24);

                channelInfo[i] = new ChannelInfo();

                channelInfo[i].name = new String(byteData, 0, getStringLength(byteData, 24));
                channelInfo[i].number = inStream.readByte();
                // Flag byte: 0x80 isEnable, 0x01 isBWCamera, 0x10 isInternal, 0x20
                // isInternalExist, bits 1 and 2 rotate. 0x08 and 0x40 are inverted, so a clear bit
                // makes isNTSC and isNTSCOut true. 0x86 gives enabled, both NTSC flags true,
                // isBWCamera false and rotate (0x06 >> 1) = 3. The trailing & ~0 keeps every bit.
                tempData = inStream.readByte();
                channelInfo[i].isEnable = (tempData & 0x80) != 0 ? true : false;
                channelInfo[i].isNTSC = (tempData & 0x08) != 0 ? false : true;
                channelInfo[i].isNTSCOut = (tempData & 0x40) != 0 ? false : true;
                channelInfo[i].isBWCamera = (tempData & 0x01) != 0 ? true : false;
                channelInfo[i].isInternal = (tempData & 0x10) != 0 ? true : false;
                channelInfo[i].isInternalExist = (tempData & 0x20) != 0 ? true : false;
                channelInfo[i].rotate = (byte)(((tempData & 0x06) >> 1 )& ~0);
                channelInfo[i].quality = inStream.readByte();
                // One padding byte, then the 7-byte calibrate block.
                inStream.readByte();

                channelInfo[i].calibrate = new byte[7];
                inStream.readFully(channelInfo[i].calibrate, 0, 7);
                channelInfo[i].md_sensitivity = inStream.readByte();

                tempData = inStream.readByte();
                channelInfo[i].hasFlikerless = (tempData & 0x80) != 0 ? true : false;
                channelInfo[i].isEnableFlikerless = (tempData & 0x01) != 0 ? true : false;

                tempData = inStream.readByte();
                channelInfo[i].hasIris = (tempData & 0x80) != 0 ? true : false;
                channelInfo[i].isEnableIris = (tempData & 0x01) != 0 ? true : false;

                channelInfo[i].isQboxEnable = inStream.readByte() != 0 ? true : false;
                channelInfo[i].qboxAmbientLevel = inStream.readByte();
                channelInfo[i].qboxX1 = inStream.readByte();
                channelInfo[i].qboxY1 = inStream.readByte();
                channelInfo[i].qboxX2 = inStream.readByte();
                channelInfo[i].qboxY2 = inStream.readByte();
                channelInfo[i].ptzPort = inStream.readByte();
                channelInfo[i].ptzBase = inStream.readByte();
                channelInfo[i].isPanReverse = inStream.readByte()!=0 ? true : false;
                channelInfo[i].isTileReverse = inStream.readByte()!=0 ? true : false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return channelInfo;
    }

    /**
     * Writes one 48-byte channel record, the inverse of one getChannelInfo entry. calibrate must
     * be exactly 7 bytes and the name must encode to at most 24 bytes to keep that size.
     */
    public synchronized boolean setChannelInfo(ChannelInfo channelInfo)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_CHANNEL_SET, 48);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            byte []byteData = new byte[24];

            byte [] b = channelInfo.name.getBytes();
            System.arraycopy(b, 0, byteData, 0, b.length);
            outStream.write(byteData, 0, byteData.length);

            byte tempData = 0;
            outStream.writeByte(channelInfo.number);
            tempData = (byte)(channelInfo.isEnable ? 0x80 : 0);
            tempData |= (channelInfo.isNTSC ? 0 : 0x08);
            tempData |= (channelInfo.isNTSCOut ? 0 : 0x40);
            tempData |= (channelInfo.isBWCamera ? 0x01 : 0);
            tempData |= (channelInfo.isInternal ? 0x10 : 0);
            tempData |= (channelInfo.isInternalExist ? 0x20 : 0);
            // rotate is shifted into bits 1 and 2 without masking, so only values 0 to 3 leave the
            // other flags intact. A value of 4 would set bit 3, which getChannelInfo reads back as
            // isNTSC false.
            tempData |= (channelInfo.rotate << 1);

            outStream.writeByte(tempData);
            outStream.writeByte(channelInfo.quality);
            outStream.writeByte(0);

            outStream.write(channelInfo.calibrate, 0, channelInfo.calibrate.length);
            outStream.writeByte(channelInfo.md_sensitivity);

            tempData = 0;
            tempData |= (channelInfo.hasFlikerless ? 0x80 : 0);
            tempData |= (channelInfo.isEnableFlikerless ? 0x01 : 0);
            outStream.writeByte(tempData);

            tempData = 0;
            tempData |= (channelInfo.hasIris ? 0x80 : 0);
            tempData |= (channelInfo.isEnableIris ? 0x01 : 0);
            outStream.writeByte(tempData);

            outStream.writeByte(channelInfo.isQboxEnable ? 1 : 0);
            outStream.writeByte(channelInfo.qboxAmbientLevel);
            outStream.writeByte(channelInfo.qboxX1);
            outStream.writeByte(channelInfo.qboxY1);
            outStream.writeByte(channelInfo.qboxX2);
            outStream.writeByte(channelInfo.qboxY2);
            outStream.writeByte(channelInfo.ptzPort);
            outStream.writeByte(channelInfo.ptzBase);

            outStream.writeByte(channelInfo.isPanReverse ? 1 : 0);
            outStream.writeByte(channelInfo.isTileReverse ? 1 : 0);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Extended channel read through M_CHANNEL_GET. The first 48 bytes of each record match
     * getChannelInfo, except that the quality slot is skipped. Then come a 2-byte supportedResol,
     * an encoder count byte, one padding byte and 20 bytes per encoder, so a record is 52 bytes
     * plus 20 per encoder.
     */
    public synchronized D1ChannelInfo[] getD1ChannelInfo()
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, M_CHANNEL_GET, 1);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(0xff);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                printWespHeader(resHeader);
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            int count = inStream.readByte();
            D1ChannelInfo = new D1ChannelInfo[count];

            inStream.readByte();
            inStream.readByte();
            inStream.readByte();
            byte [] byteData = new byte[24];

            byte tempData;

            for(int i=0; i<count; i++) {

                inStream.readFully(byteData, 0, 24);

                D1ChannelInfo[i] = new D1ChannelInfo();

                D1ChannelInfo[i].name = new String(byteData, 0, getStringLength(byteData, 24));
                D1ChannelInfo[i].number = inStream.readByte();
                tempData = inStream.readByte();
                D1ChannelInfo[i].isEnable = (tempData & 0x80) != 0 ? true : false;
                D1ChannelInfo[i].isNTSC = (tempData & 0x08) != 0 ? false : true;
                D1ChannelInfo[i].isNTSCOut = (tempData & 0x40) != 0 ? false : true;
                D1ChannelInfo[i].isBWCamera = (tempData & 0x01) != 0 ? true : false;
                D1ChannelInfo[i].isInternal = (tempData & 0x10) != 0 ? true : false;
                D1ChannelInfo[i].isInternalExist = (tempData & 0x20) != 0 ? true : false;
                D1ChannelInfo[i].rotate = (byte)(((tempData & 0x06) >> 1) & ~0);

                // The quality slot and a padding byte are skipped, so D1ChannelInfo.quality is not
                // filled by this parser.
                inStream.readByte();
                inStream.readByte();

                D1ChannelInfo[i].calibrate = new byte[7];
                inStream.readFully(D1ChannelInfo[i].calibrate, 0, 7);
                D1ChannelInfo[i].md_sensitivity = inStream.readByte();

                tempData = inStream.readByte();
                D1ChannelInfo[i].hasFlikerless = (tempData & 0x80) != 0 ? true : false;
                D1ChannelInfo[i].isEnableFlikerless = (tempData & 0x01) != 0 ? true : false;

                tempData = inStream.readByte();
                D1ChannelInfo[i].hasIris = (tempData & 0x80) != 0 ? true : false;
                D1ChannelInfo[i].isEnableIris = (tempData & 0x01) != 0 ? true : false;

                D1ChannelInfo[i].isQboxEnable = inStream.readByte() != 0 ? true : false;
                D1ChannelInfo[i].qboxAmbientLevel = inStream.readByte();
                D1ChannelInfo[i].qboxX1 = inStream.readByte();
                D1ChannelInfo[i].qboxY1 = inStream.readByte();
                D1ChannelInfo[i].qboxX2 = inStream.readByte();
                D1ChannelInfo[i].qboxY2 = inStream.readByte();
                D1ChannelInfo[i].ptzPort = inStream.readByte();
                D1ChannelInfo[i].ptzBase = inStream.readByte();
                D1ChannelInfo[i].isPanReverse = inStream.readByte()!=0 ? true : false;
                D1ChannelInfo[i].isTileReverse = inStream.readByte()!=0 ? true : false;

                D1ChannelInfo[i].supportedResol = inStream.readShort();
                D1ChannelInfo[i].encCount = inStream.readByte();
                inStream.readByte();

                D1ChannelInfo[i].enc = new D1EncoderInfo[D1ChannelInfo[i].encCount];

                for(int j=0; j<D1ChannelInfo[i].encCount; j++) {
                    D1ChannelInfo[i].enc[j] = new D1EncoderInfo();

                    // Encoder record: encNo, enable, encType, padding, 4-byte frameRate, 4-byte
                    // bitRate, then resol, brType, qual and ipratio, and four padding bytes, 20
                    // bytes in all.
                    D1ChannelInfo[i].enc[j].encNo = inStream.readByte();
                    D1ChannelInfo[i].enc[j].enable = inStream.readByte();
                    D1ChannelInfo[i].enc[j].encType = inStream.readByte();
                    inStream.readByte();
                    D1ChannelInfo[i].enc[j].frameRate = inStream.readInt();
                    D1ChannelInfo[i].enc[j].bitRate = inStream.readInt();
                    D1ChannelInfo[i].enc[j].resol = inStream.readByte();
                    D1ChannelInfo[i].enc[j].brType = inStream.readByte();
                    D1ChannelInfo[i].enc[j].qual = inStream.readByte();
                    D1ChannelInfo[i].enc[j].ipratio = inStream.readByte();
                    inStream.readByte();
                    inStream.readByte();
                    inStream.readByte();
                    inStream.readByte();
                }
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return D1ChannelInfo;
    }

    /**
     * The body is 52 bytes plus 20 per encoder, so two encoders give 92. The parameter shadows the
     * field of the same name, so inside this method D1ChannelInfo means the argument. A zero is
     * written in the quality slot, and enc must hold at least encCount entries.
     */
    public synchronized boolean setD1ChannelInfo(D1ChannelInfo D1ChannelInfo)
    {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];

            encodeHeader(sndBuffer, TRANSMIT_REQ, M_CHANNEL_SET, D1ChannelInfo.encCount * 20 + 52);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            byte []byteData = new byte[24];

            byte [] b = D1ChannelInfo.name.getBytes();
            System.arraycopy(b, 0, byteData, 0, b.length);
            outStream.write(byteData, 0, byteData.length);

            byte tempData = 0;
            outStream.writeByte(D1ChannelInfo.number);
            tempData = (byte)(D1ChannelInfo.isEnable ? 0x80 : 0);
            tempData |= (D1ChannelInfo.isNTSC ? 0 : 0x08);
            tempData |= (D1ChannelInfo.isNTSCOut ? 0 : 0x40);
            tempData |= (D1ChannelInfo.isBWCamera ? 0x01 : 0);
            tempData |= (D1ChannelInfo.isInternal ? 0x10 : 0);
            tempData |= (D1ChannelInfo.isInternalExist ? 0x20 : 0);
            tempData |= (D1ChannelInfo.rotate << 1);

            outStream.writeByte(tempData);
            outStream.writeByte(0);
            outStream.writeByte(0);

            outStream.write(D1ChannelInfo.calibrate, 0, D1ChannelInfo.calibrate.length);
            outStream.writeByte(D1ChannelInfo.md_sensitivity);

            tempData = 0;
            tempData |= (D1ChannelInfo.hasFlikerless ? 0x80 : 0);
            tempData |= (D1ChannelInfo.isEnableFlikerless ? 0x01 : 0);
            outStream.writeByte(tempData);

            tempData = 0;
            tempData |= (D1ChannelInfo.hasIris ? 0x80 : 0);
            tempData |= (D1ChannelInfo.isEnableIris ? 0x01 : 0);
            outStream.writeByte(tempData);

            outStream.writeByte(D1ChannelInfo.isQboxEnable ? 1 : 0);
            outStream.writeByte(D1ChannelInfo.qboxAmbientLevel);
            outStream.writeByte(D1ChannelInfo.qboxX1);
            outStream.writeByte(D1ChannelInfo.qboxY1);
            outStream.writeByte(D1ChannelInfo.qboxX2);
            outStream.writeByte(D1ChannelInfo.qboxY2);
            outStream.writeByte(D1ChannelInfo.ptzPort);
            outStream.writeByte(D1ChannelInfo.ptzBase);

            outStream.writeByte(D1ChannelInfo.isPanReverse ? 1 : 0);
            outStream.writeByte(D1ChannelInfo.isTileReverse ? 1 : 0);
            outStream.writeShort(D1ChannelInfo.supportedResol);
            outStream.writeByte(D1ChannelInfo.encCount);
            outStream.writeByte(0);

            for(int i=0; i<D1ChannelInfo.encCount; i++) {
                System.out.println("SETD1Channel [" + i + "] " + D1ChannelInfo.enc[i].encType + ":" + D1ChannelInfo.enc[i].resol);
                outStream.writeByte(D1ChannelInfo.enc[i].encNo);
                outStream.writeByte(D1ChannelInfo.enc[i].enable);
                outStream.writeByte(D1ChannelInfo.enc[i].encType);
                outStream.writeByte(0);

                outStream.writeInt(D1ChannelInfo.enc[i].frameRate);
                outStream.writeInt(D1ChannelInfo.enc[i].bitRate);
                outStream.writeByte(D1ChannelInfo.enc[i].resol);
                outStream.writeByte(D1ChannelInfo.enc[i].brType);
                outStream.writeByte(D1ChannelInfo.enc[i].qual);
                outStream.writeByte(D1ChannelInfo.enc[i].ipratio);
                outStream.writeInt(0);
            }
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                System.out.println("ERR_NETWORK");
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                System.out.println("resHeader.errorCode : " + lastErrorCode);
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            System.out.println("5");
            return false;
        }
        return true;
    }

    /**
     * Parses 24 bytes: weekday start and end bytes, 2 padding bytes, day start and end shorts, and
     * four special-time start/end pairs. setScheduleTimeInfo writes the same layout and needs
     * specialTime to have 4 entries.
     */
    public synchronized ScheduleTimeInfo getScheduleTimeInfo()
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SCHEDTIME_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }
            scheduleTimeInfo = new ScheduleTimeInfo();

            scheduleTimeInfo.weekdayStart = inStream.readByte();
            scheduleTimeInfo.weekdayEnd = inStream.readByte();

            inStream.readShort();
            scheduleTimeInfo.dayStart = inStream.readShort();
            scheduleTimeInfo.dayEnd = inStream.readShort();
            scheduleTimeInfo.specialTime = new SpecialTime[4];

            for(int i=0; i<4; i++) {
                scheduleTimeInfo.specialTime[i] = new SpecialTime();
                scheduleTimeInfo.specialTime[i].dayStart = inStream.readShort();
                scheduleTimeInfo.specialTime[i].dayEnd = inStream.readShort();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return scheduleTimeInfo;
    }

    public synchronized boolean setScheduleTimeInfo(ScheduleTimeInfo scheduleTimeInfo)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SCHEDTIME_SET, 24);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.writeByte(scheduleTimeInfo.weekdayStart);
            outStream.writeByte(scheduleTimeInfo.weekdayEnd);

            outStream.writeShort(0);

            outStream.writeShort(scheduleTimeInfo.dayStart);
            outStream.writeShort(scheduleTimeInfo.dayEnd);

            for(int i=0; i<4; i++) {
                outStream.writeShort(scheduleTimeInfo.specialTime[i].dayStart);
                outStream.writeShort(scheduleTimeInfo.specialTime[i].dayEnd);
            }

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Parses a 4-byte channel count, a 64-byte server, a 24-byte username, a 16-byte password and
     * a 64-byte path. Each channel then takes 12 bytes: resolution, a file-name flag byte, a
     * period flag, padding, a 4-byte interval and a 4-byte attribute.
     */
    public synchronized FtpInfo getFtpInfo()
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];

            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_FTP_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            int chCount = inStream.readInt();

            ftpinfo = new FtpInfo();
            ftpinfo.chFtpInfo = new ChannelFtpInfo[chCount];

            byte []byteData = new byte[64];
            inStream.readFully(byteData, 0, byteData.length);

            ftpinfo.server = new String(byteData, 0, getStringLength(byteData, byteData.length));

            byte []byteData2 = new byte[24];
            inStream.readFully(byteData2, 0, byteData2.length);

            ftpinfo.username = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));

            byte []byteData3 = new byte[16];
            inStream.readFully(byteData3, 0, byteData3.length);

            ftpinfo.password = new String(byteData3, 0, getStringLength(byteData3, byteData3.length));

            byte []byteData4 = new byte[64];
            inStream.readFully(byteData4, 0, byteData4.length);

            ftpinfo.path = new String(byteData4, 0, getStringLength(byteData4, byteData4.length));

            for(int i=0; i<chCount; i++) {
                ftpinfo.chFtpInfo[i] = new ChannelFtpInfo();
                ftpinfo.chFtpInfo[i].nameMethod = new FileNameMethod();
                ftpinfo.chFtpInfo[i].resolution = inStream.readByte();

                byte tempData = inStream.readByte();

                // Flag bits: 0x01 isDateTime, 0x02 isChNum and 0x04 isSystemName, so 0x05 sets the
                // first and the last.
                ftpinfo.chFtpInfo[i].nameMethod.isDateTime = (tempData & 0x01) != 0 ? true : false;
                ftpinfo.chFtpInfo[i].nameMethod.isChNum = (tempData & 0x02) != 0 ? true : false;
                ftpinfo.chFtpInfo[i].nameMethod.isSystemName = (tempData & 0x04) != 0 ? true : false;
                ftpinfo.chFtpInfo[i].isPeriod = inStream.readByte() != 0 ? true : false;

                inStream.readByte();
                ftpinfo.chFtpInfo[i].periodInterval = inStream.readInt();
                ftpinfo.chFtpInfo[i].attribute = inStream.readInt();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return ftpinfo;
    }

    /**
     * The body is 172 bytes (64 + 24 + 16 + 64 + 4) plus 12 per channel, so 4 channels give 220.
     * Text fields must fit their widths, or arraycopy throws.
     */
    public synchronized boolean setFtpInfo(FtpInfo ftpinfo)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_FTP_SET, 64 + 24 + 16 + 64 + 4 + (ftpinfo.chFtpInfo.length * 12));
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.writeInt(ftpinfo.chFtpInfo.length);

            byte []byteData = new byte[64];
            byte[] b = ftpinfo.server.getBytes();
            System.arraycopy(b, 0, byteData, 0, b.length);
            outStream.write(byteData, 0, byteData.length);

            byte []byteData2 = new byte[24];
            b = ftpinfo.username.getBytes();
            System.arraycopy(b, 0, byteData2, 0, b.length);
            outStream.write(byteData2, 0, byteData2.length);

            byte []byteData3 = new byte[16];
            b = ftpinfo.password.getBytes();
            System.arraycopy(b, 0, byteData3, 0, b.length);
            outStream.write(byteData3, 0, byteData3.length);

            byte []byteData4 = new byte[64];
            b = ftpinfo.path.getBytes();
            System.arraycopy(b, 0, byteData4, 0, b.length);
            outStream.write(byteData4, 0, byteData4.length);

            for(int i=0; i<ftpinfo.chFtpInfo.length; i++) {
                outStream.writeByte(ftpinfo.chFtpInfo[i].resolution);
                byte tempData = 0;
                tempData |= ftpinfo.chFtpInfo[i].nameMethod.isDateTime ? 0x01 : 0;
                tempData |= ftpinfo.chFtpInfo[i].nameMethod.isChNum ? 0x02 : 0;
                tempData |= ftpinfo.chFtpInfo[i].nameMethod.isSystemName ? 0x04 : 0;
                outStream.writeByte(tempData);
                outStream.writeByte(ftpinfo.chFtpInfo[i].isPeriod ? 1 : 0);
                outStream.writeByte(0);
                outStream.writeInt(ftpinfo.chFtpInfo[i].periodInterval);
                outStream.writeInt(ftpinfo.chFtpInfo[i].attribute);
            }

            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }

        return true;
    }

    /**
     * Parses 200 bytes: three 64-byte text fields, two flag bytes, a 2-byte interval and a 4-byte
     * attribute. setSmtpInfo writes the same layout.
     */
    public synchronized SmtpInfo getSmtpInfo()
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SMTP_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            smtpinfo = new SmtpInfo();
            byte []byteData = new byte[64];
            inStream.readFully(byteData, 0, byteData.length);

            smtpinfo.recipientAddr = new String(byteData, 0, getStringLength(byteData, byteData.length));
            byte [] byteData2 = new byte[64];
            inStream.readFully(byteData2, 0, byteData2.length);

            smtpinfo.senderAddr = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));
            byte[] byteData3 = new byte[64];
            inStream.readFully(byteData3, 0, byteData3.length);

            smtpinfo.mailServer = new String(byteData3, 0, getStringLength(byteData3, byteData3.length));
            smtpinfo.isUseMailServer = inStream.readByte() != 0 ? true : false;
            smtpinfo.isBase64Encode = inStream.readByte() != 0 ? true : false;
            smtpinfo.period_interval = inStream.readShort();
            smtpinfo.attribute = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return smtpinfo;
    }

    public synchronized boolean setSmtpInfo(SmtpInfo smtpinfo)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SMTP_SET, 200);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            byte []byteData1 = new byte[64];
            byte[] b = smtpinfo.recipientAddr.getBytes();
            System.arraycopy(b, 0, byteData1, 0, b.length);
            outStream.write(byteData1, 0, byteData1.length);

            byte []byteData2 = new byte[64];
            b = smtpinfo.senderAddr.getBytes();
            System.arraycopy(b, 0, byteData2, 0, b.length);
            outStream.write(byteData2, 0, byteData2.length);

            byte []byteData3 = new byte[64];
            b = smtpinfo.mailServer.getBytes();
            System.arraycopy(b, 0, byteData3, 0, b.length);
            outStream.write(byteData3, 0, byteData3.length);

            outStream.writeByte(smtpinfo.isUseMailServer ? 1 : 0);
            outStream.writeByte(smtpinfo.isBase64Encode ? 1 : 0);
            outStream.writeShort(smtpinfo.period_interval);
            outStream.writeInt(smtpinfo.attribute);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Parses relayTotalCount, a special-time bit byte, 2 padding bytes, a 4 by relayTotalCount
     * table of ints filled row by row, then one short per relay, 4 + 18 * count bytes in all.
     */
    public synchronized ScheduleMapInfo getScheduleMapInfo()
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SCHEDMAP_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            schedMap = new ScheduleMapInfo();
            schedMap.relayTotalCount = inStream.readByte();
            byte isUseSpecialTime = inStream.readByte();

            schedMap.isUseSpecialTime = new boolean[4];
            for(int i=0; i<4; i++) {
                // Bit i of the byte gives isUseSpecialTime[i], so 0x05 gives true, false, true,
                // false.
                schedMap.isUseSpecialTime[i] = (isUseSpecialTime & (1<<i)) != 0 ? true :false;
            }
            inStream.readShort();

            schedMap.relayMap = new int[4][schedMap.relayTotalCount];
            for(int i=0; i<4; i++) {
                for(int j=0; j<schedMap.relayTotalCount; j++) {
                    schedMap.relayMap[i][j] = inStream.readInt();
                }
            }
            schedMap.relay_post = new short[schedMap.relayTotalCount];
            for(int j=0; j<schedMap.relayTotalCount; j++) {
                schedMap.relay_post[j] = inStream.readShort();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }

        return schedMap;
    }

    /**
     * The body is 4 + 18 * relayTotalCount bytes, so two relays give 40. relayMap must have 4 rows
     * of at least that many ints, and relay_post one short per relay.
     */
    public synchronized boolean setScheduleMapInfo(ScheduleMapInfo schedMap)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SCHEDMAP_SET, 4 + 18 * schedMap.relayTotalCount);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.writeByte(schedMap.relayTotalCount);

            // Starts from 0x81, so bits 7 and 0 are always sent set whatever the array holds, and
            // the loop can add bits 1 to 3. With flags false, true, false, false the byte is 0x83.
            byte isUseSpecialTime = (byte) 0x81;

            for(int i=0; i<4; i++) {
                isUseSpecialTime|= (schedMap.isUseSpecialTime[i] ? (1<<i) : 0);
            }
            outStream.writeByte(isUseSpecialTime);
            outStream.writeShort(0);

            for(int i=0; i<4; i++) {
                for(int j=0; j<schedMap.relayTotalCount; j++) {
                    outStream.writeInt(schedMap.relayMap[i][j]);
                }
            }

            for(int j=0; j<schedMap.relayTotalCount; j++) {
                outStream.writeShort(schedMap.relay_post[j]);
            }

            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * A WESP10_DEVICE_CONF request body is a device type byte, an operation byte, a 4-byte option
     * length and the option bytes, so with no options it is 6 bytes. The reply body opens with its
     * own 4-byte length, which must be 5 here: a 1-byte count plus a 4-byte status.
     */
    public synchronized SensorInfo getSensorInfo()
    {
        final byte bodySize = 6;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(DEVICE_SENSOR);
            outStream.writeByte(DEVICE_READ_DATA);
            outStream.writeInt(0);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            // sensorInfo is replaced before the length check, so a reply whose length is not 5
            // returns null but leaves an empty SensorInfo cached.
            sensorInfo = new SensorInfo();
            if(inStream.readInt() != 5) return null;
            sensorInfo.sensorCount = inStream.readByte();
            sensorInfo.status = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return sensorInfo;
    }

    /**
     * Same exchange as getSensorInfo but with DEVICE_GET_CONF. The 5-byte option reply is a count
     * byte and a 4-byte mode.
     */
    public synchronized SensorMode getSensorMode()
    {
        final byte bodySize = 6;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_SENSOR);
            outStream.writeByte(DEVICE_GET_CONF);
            outStream.writeInt(0);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            sensorMode = new SensorMode();
            if(inStream.readInt() != 5) return null;
            sensorMode.sensorCount = inStream.readByte();
            sensorMode.mode = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return sensorMode;
    }


    /**
     * Same 6-byte read request, for DEVICE_RELAY. The reply's option length must be 5: a count
     * byte and a 4-byte status.
     */
    public synchronized RelayInfo getRelayInfo()
    {
        final byte bodySize = 6;
        flushInStream();
        System.out.println("start getRelayInfo()\n");

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_RELAY);
            outStream.writeByte(DEVICE_READ_DATA);
            outStream.writeInt(0);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            relayInfo = new RelayInfo();
            if(inStream.readInt() != 5) {
                return null;
            }
            relayInfo.relayCount = inStream.readByte();
            relayInfo.status = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return relayInfo;
    }

    /**
     * Sends one category byte with WESP10_MISCELLANEOUS_GET, then reads a type byte, a 4-byte
     * payload length and one payload byte. Bytes past that first one are not read here.
     */
    public synchronized MiscInfo getMiscellaneousInfo(byte category)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ,  WESP10_MISCELLANEOUS_GET, 1);
            outStream.write(b, 0, b.length);
            outStream.writeByte(category);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            miscInfo = new MiscInfo();
            miscInfo.type = inStream.readByte();
            miscInfo.payload_len = inStream.readInt();
            miscInfo.payload = inStream.readByte();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return miscInfo;
    }
    /**
     * True only when category 2 answers with payload byte 1. A failed request counts as false.
     */
    public boolean isServerRecordingMode() {
        MiscInfo info = getMiscellaneousInfo((byte)2);
        return info != null && info.payload == 1;
    }

    /**
     * Lists devices with DEVICE_SERIAL and DEVICE_READ_DEVLIST. After the 4-byte option length,
     * which is ignored, come a serial count byte, a device count byte and 34 bytes per device
     * (dependency, type, 32-byte name).
     */
    public synchronized DeviceInfo getDeviceInfo()
    {
        final byte bodySize = 6;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_SERIAL);
            outStream.writeByte(DEVICE_READ_DEVLIST);
            outStream.writeInt(0);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }

            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            deviceInfo = new DeviceInfo();
            inStream.readInt();

            deviceInfo.serialCount = inStream.readByte();
            int devCount = inStream.readByte();

            deviceInfo.device = new Device[devCount];
            for(int i=0; i<devCount; i++) {
                deviceInfo.device[i] = new Device();
                deviceInfo.device[i].dependency= inStream.readByte();
                deviceInfo.device[i].type = inStream.readByte();

                byte []byteData2 = new byte[32];
                inStream.readFully(byteData2, 0, byteData2.length);

                deviceInfo.device[i].name = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return deviceInfo;
    }


    /**
     * The body is 7 bytes: 6 plus one option byte holding index. The reply carries a 4-byte
     * length, which is skipped, and six setting bytes.
     */
    public synchronized SerialDeviceInfo getSerialDevieInfo(byte index)
    {
        final byte bodySize = 7;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_SERIAL);
            outStream.writeByte(DEVICE_GET_CONF);
            outStream.writeInt(1);
            outStream.writeByte(index);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            inStream.readInt();
            serialDeviceInfo = new SerialDeviceInfo();
            serialDeviceInfo.index = inStream.readByte();
            serialDeviceInfo.interfaceType = inStream.readByte();
            serialDeviceInfo.paritybit = inStream.readByte();
            serialDeviceInfo.stopbit= inStream.readByte();
            serialDeviceInfo.databit = inStream.readByte();
            serialDeviceInfo.buadrate = inStream.readByte();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return serialDeviceInfo;
    }

    /**
     * The body is 13 bytes: 6 plus 7 option bytes, namely the target index followed by
     * serialDeviceInfo.index and its five setting bytes. SerialDeviceInfo.index is an int, but
     * writeByte sends only its low 8 bits. The reply's 4-byte value is read and dropped.
     */
    public synchronized boolean setSerialDeviceInfo(byte index, SerialDeviceInfo serialDeviceInfo)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, 13);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_SERIAL);
            outStream.writeByte(DEVICE_SET_CONF);
            outStream.writeInt(7);
            outStream.writeByte(index);

            outStream.writeByte(serialDeviceInfo.index);
            outStream.writeByte(serialDeviceInfo.interfaceType);
            outStream.writeByte(serialDeviceInfo.paritybit);
            outStream.writeByte(serialDeviceInfo.stopbit);
            outStream.writeByte(serialDeviceInfo.databit);
            outStream.writeByte(serialDeviceInfo.buadrate);

            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Reads a 4-byte length, which is ignored, and a 20-byte init command padded with zeros.
     */
    public synchronized ModemDeviceInfo getModemDevieInfo()
    {
        final byte bodySize = 6;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_MODEM);
            outStream.writeByte(DEVICE_READ_DATA);
            outStream.writeInt(0);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            inStream.readInt();
            modemDeviceInfo = new ModemDeviceInfo();

            byte []byteData2 = new byte[20];
            inStream.readFully(byteData2, 0, byteData2.length);

            modemDeviceInfo.init_command = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return modemDeviceInfo;
    }


    /**
     * The body is 26 bytes: 6 plus 20. The operation byte is compareValue, 1, the same value as
     * DEVICE_WRITE_DATA. init_command must encode to at most 20 bytes.
     */
    public synchronized boolean setModemDeviceInfo(ModemDeviceInfo modemDeviceInfo)
    {
        final byte compareValue = 1;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, 26);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_MODEM);
            outStream.writeByte(compareValue);
            outStream.writeInt(20);

            byte []byteData2 = new byte[20];
            byte [] b2 = modemDeviceInfo.init_command.getBytes();
            System.arraycopy(b2, 0, byteData2, 0, b2.length);
            outStream.write(byteData2, 0, byteData2.length);

            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * The reply's option length must be 4, the size of BaseAddress; any other value returns null.
     */
    public synchronized KeyboardDeviceInfo getKeyboardDevieInfo()
    {
        flushInStream();
        final byte bodySize = 6;
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_KEYBOARD);
            outStream.writeByte(DEVICE_READ_DATA);
            outStream.writeInt(0);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            int compareValue = inStream.readInt();
            if(compareValue != 4) return null;
            keyboardDeviceInfo = new KeyboardDeviceInfo();
            keyboardDeviceInfo.BaseAddress = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return keyboardDeviceInfo;
    }

    /**
     * Works in two stages while holding the lock. First, a DEVICE_READ_DEVLIST request whose reply
     * must carry option length 1 and a positive count byte. Then one DEVICE_GET_CONF request per
     * device, numbered from 1, each reply needing option length 4: a 2-byte mask, a level byte and
     * a channel byte.
     */
    public synchronized AudioDeviceInfo[] getAudioDevieInfo()
    {

        flushInStream();
        final byte bodySize = 6;
        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_AUDIO);
            outStream.writeByte(DEVICE_READ_DEVLIST);
            outStream.writeInt(0);
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }

            int compareValue = inStream.readInt();
            if(compareValue != 1) return null;

            // The count is a signed byte, and zero or a negative value returns null.
            int readCount = inStream.readByte();
            if(readCount <= 0) return null;

            audioDeviceInfo = new AudioDeviceInfo[readCount];

            for(int i=0 ;i<readCount; i++) {
                encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, 7);
                outStream.write(b, 0, b.length);

                outStream.writeByte(DEVICE_AUDIO);
                outStream.writeByte(DEVICE_GET_CONF);
                outStream.writeInt(1);
                outStream.writeByte(i+1);
                outStream.flush();
                if(!readWesp10Header(resHeader)) {
                    lastErrorCode = ERR_NETWORK;
                    return null;
                }

                if(resHeader.errorCode != 0) {
                    lastErrorCode = resHeader.errorCode;
                    return null;
                }
                compareValue = inStream.readInt();
                if(compareValue != 4) return null;
                audioDeviceInfo[i] = new AudioDeviceInfo();

                // Mask bits: 0x0001 enable20db, 0x0002 enableChannel and 0x0004 enableRecord, so
                // 0x0005 sets the first and the third.
                short deviceMask = inStream.readShort();
                audioDeviceInfo[i].enable20db = (deviceMask & 0x0001) > 0 ? true : false;
                audioDeviceInfo[i].enableChannel = (deviceMask & 0x0002) > 0 ? true : false;
                audioDeviceInfo[i].enableRecord	 = (deviceMask & 0x0004) > 0 ? true : false;
                audioDeviceInfo[i].level = inStream.readByte();
                audioDeviceInfo[i].channel = inStream.readByte();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return audioDeviceInfo;
    }

    /**
     * Sends one DEVICE_SET_CONF request per array entry, numbered from 1. Each body is 11 bytes: 6
     * plus 5 option bytes (index, 2-byte mask, level, channel). Each reply's 4-byte value must be
     * 0. The first nonzero value or failed read returns null, with the earlier devices already
     * written. On success it returns the argument.
     */
    public synchronized AudioDeviceInfo[] setAudioDeviceInfo(AudioDeviceInfo[] audioDeviceInfo)
    {
        final byte bodySize = 9 + 2;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            for(int i=0 ;i<audioDeviceInfo.length; i++) {
                final byte b[] = new byte[WESP10_HEADER_SIZE];
                encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, bodySize);
                outStream.write(b, 0, b.length);
                outStream.writeByte(DEVICE_AUDIO);
                outStream.writeByte(DEVICE_SET_CONF);
                outStream.writeInt(5);
                outStream.writeByte(i+1);
                int deviceMask = 0;
                deviceMask |= (audioDeviceInfo[i].enable20db ? 0x01 : 0);
                deviceMask |= (audioDeviceInfo[i].enableChannel ? 0x02 : 0);
                deviceMask |= (audioDeviceInfo[i].enableRecord ? 0x04 : 0);
                outStream.writeShort(deviceMask);
                outStream.writeByte(audioDeviceInfo[i].level);
                outStream.writeByte(audioDeviceInfo[i].channel);
                outStream.flush();

                if(!readWesp10Header(resHeader)) {
                    lastErrorCode = ERR_NETWORK;
                    return null;
                }
                int compareValue = inStream.readInt();
                if(compareValue != 0) return null;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return audioDeviceInfo;
    }

    /**
     * The body is 10 bytes: 6 plus the 4-byte address. The operation byte is 1, as in
     * setModemDeviceInfo, and the reply's 4-byte value is read and dropped.
     */
    public synchronized boolean setKeyboardDeviceInfo(KeyboardDeviceInfo keyboardDeviceInfo)
    {
        final byte compareValue = 1;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, 10);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_KEYBOARD);
            outStream.writeByte(compareValue);
            outStream.writeInt(4);
            outStream.writeInt(keyboardDeviceInfo.BaseAddress);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * The body is 10 bytes: 6 plus the 4-byte mode. The reply body, a 4-byte value, a byte and
     * another 4-byte value, is read and dropped.
     */
    public synchronized boolean setSensorMode(SensorMode sensorMode)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_DEVICE_CONF, 10);
            outStream.write(b, 0, b.length);
            outStream.writeByte(DEVICE_SENSOR);
            outStream.writeByte(DEVICE_SET_CONF);
            outStream.writeInt(4);
            outStream.writeInt(sensorMode.mode);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
            inStream.readByte();

            inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * WESP10_PTZ_CONF requests use the same framing as device configuration: a category byte, a
     * request byte (0 in the getters, 1 in the setters, 2 in setPtzPreset), a 4-byte option length
     * and the options. Category 1 returns a device count byte and 10 bytes per device. Results go
     * into ptzinfo, and failures only set lastErrorCode.
     */
    synchronized void getPtzAddributeInfo()
    {
        final byte bodySize = 6;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte b[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(1);   // category
            outStream.writeByte(0);   // request
            outStream.writeInt(0);     // opt_len
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return;
            }

            inStream.readInt();
            byte devCount = inStream.readByte();

            // An existing ptzinfo array is reused, not resized to devCount.
            if(ptzinfo == null)
                ptzinfo = new PtzInfo[devCount];

            for(int i=0; i<devCount; i++)
            {
                ptzinfo[i] = new PtzInfo();
                // In both this byte and the next, 0x80 fills the bHas... field and 0x01 fills the
                // matching is... field.
                byte tempByte = inStream.readByte();
                ptzinfo[i].bHasBlcMode = (tempByte & 0x80) != 0 ? true : false;
                ptzinfo[i].isBlcMode = (tempByte & 0x01) != 0 ? true : false;

                tempByte = inStream.readByte();
                ptzinfo[i].bHasFlikerlessMode = (tempByte & 0x80) != 0 ? true : false;
                ptzinfo[i].isFlikerlessMode = (tempByte & 0x01) != 0 ? true : false;

                tempByte = inStream.readByte();
                ptzinfo[i].isPanReverseMode = tempByte != 0 ? true : false;

                tempByte = inStream.readByte();
                ptzinfo[i].isTiltReverseMode = tempByte != 0 ? true : false;
                ptzinfo[i].ptzMode = inStream.readByte();

                tempByte = inStream.readByte();
                ptzinfo[i].isGiveTakeMode = tempByte != 0 ? true : false;
                ptzinfo[i].timeoutGiveTake = inStream.readInt();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
        }
    }



    /**
     * Category 2 read for a 1-based id, stored at ptzinfo[id-1], which must already exist. The
     * reply's option length divided by 28 gives the preset count, each preset being a 24-byte name
     * and a 4-byte flag whose bit 31 is isEnable. An option length of 56 gives 2 presets.
     */
    synchronized void getPtzPresetInfo(byte id)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final byte bodySize = 7;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(2);   // category
            outStream.writeByte(0);   // request
            outStream.writeInt(1);     // opt_len
            outStream.writeByte(id);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return;
            }

            int optlen = inStream.readInt();
            optlen /= 28;
            ptzinfo[id-1].preset = new PtzPresetInfo[optlen];

            for(int i=0; i<optlen; i++) {
                ptzinfo[id-1].preset[i] = new PtzPresetInfo();
                byte byteData2[] = new byte[24];
                inStream.readFully(byteData2, 0, byteData2.length);
                ptzinfo[id-1].preset[i].name = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));

                int temp = inStream.readInt();
                ptzinfo[id-1].preset[i].isEnable = (temp & 0x80000000) != 0 ? true : false;
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return;
        }
    }

    /**
     * Same request and parse as getPtzPresetInfo, but returns a new array instead of storing it in
     * ptzinfo, so getPtzAddributeInfo need not have run first.
     */
    synchronized PtzPresetInfo[] getPtzPresetInfo2(byte id)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final byte bodySize = 7;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(2);   // category
            outStream.writeByte(0);   // request
            outStream.writeInt(1);     // opt_len
            outStream.writeByte(id);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            int optlen = inStream.readInt();
            optlen /= 28;
            PtzPresetInfo presetInfo[] = new PtzPresetInfo[optlen];

            for(int i=0; i<optlen; i++) {
                presetInfo[i] = new PtzPresetInfo();
                byte byteData2[] = new byte[24];
                inStream.readFully(byteData2, 0, byteData2.length);
                presetInfo[i].name = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));

                int temp = inStream.readInt();
                presetInfo[i].isEnable = (temp & 0x80000000) != 0 ? true : false;
            }
            return presetInfo;
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
    }

    /**
     * Category 3 read that always parses three 48-byte groups (24-byte name, flag int, wait time
     * int, 16-byte sequence). The option length is read and ignored.
     */
    synchronized void getPtzGroupInfo(byte id)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final byte bodySize = 7;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();

        try{
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(3);   // category
            outStream.writeByte(0);   // request
            outStream.writeInt(1);     // opt_len
            outStream.writeByte(id);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return;
            }

            inStream.readInt();

            ptzinfo[id-1].byEnabledGroup = 0;
            ptzinfo[id-1].group = new PtzGroupInfo[3];

            for(int i=0; i<3; i++) {
                ptzinfo[id-1].group[i] = new PtzGroupInfo();
                byte byteData2[] = new byte[24];
                inStream.readFully(byteData2, 0, byteData2.length);
                ptzinfo[id-1].group[i].name = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));
                int temp = inStream.readInt();
                // A group counts as enabled only when the flag equals 0x80000000 exactly, not
                // merely when bit 31 is set. byEnabledGroup ends as the 1-based index of the last
                // enabled group, or 0 when none is enabled.
                ptzinfo[id-1].group[i].isEnable = temp == 0x80000000 ? true : false;
                if(ptzinfo[id-1].group[i].isEnable) {
                    ptzinfo[id-1].byEnabledGroup = (byte)(i+1);
                }
                ptzinfo[id-1].group[i].waitTime = inStream.readInt();
                ptzinfo[id-1].group[i].bySeq = new byte[16];
                inStream.readFully(ptzinfo[id-1].group[i].bySeq, 0, ptzinfo[id-1].group[i].bySeq.length);
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return;
        }
    }



    /**
     * Category 6 read. The option length divided by 32 gives the entry count, each entry being a
     * 24-byte name, a flag int whose bit 31 is isUse, and a 4-byte value.
     */
    synchronized void getPtzAuxInfo(byte id)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final byte bodySize = 7;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(6);   // category
            outStream.writeByte(0);   // request
            outStream.writeInt(1);     // opt_len
            outStream.writeByte(id);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return;
            }

            int optlen = inStream.readInt();
            optlen /= 32;
            ptzinfo[id-1].auxInfo = new PtzAuxInfo[optlen];

            for(int i=0; i<optlen; i++) {
                ptzinfo[id-1].auxInfo[i] = new PtzAuxInfo();
                byte byteData2[] = new byte[24];
                inStream.readFully(byteData2, 0, byteData2.length);
                ptzinfo[id-1].auxInfo[i].name = new String(byteData2, 0, getStringLength(byteData2, byteData2.length));

                int temp = inStream.readInt();
                ptzinfo[id-1].auxInfo[i].isUse = (temp & 0x80000000) != 0 ? true : false;
                ptzinfo[id-1].auxInfo[i].value = inStream.readInt();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return;
        }
    }

    /**
     * Reads the attributes, then for each device id from 1 its presets, groups and aux entries.
     * Failures inside these steps only set lastErrorCode, and the array comes back with whatever
     * was filled. The result is null only when no array exists.
     */
    public synchronized PtzInfo[] getPtzInfo()
    {
        byte i;
        getPtzAddributeInfo();

        if(ptzinfo == null)
            return null;

        for(i=0; i<ptzinfo.length; i++) {
            getPtzPresetInfo((byte)(i+1));
            getPtzGroupInfo((byte)(i+1));
            getPtzAuxInfo((byte)(i+1));
        }

        return ptzinfo;
    }


    /**
     * The body is 17 bytes: 6 plus 11 option bytes, namely the id plus the 10-byte record that
     * getPtzAddributeInfo reads, with the flag bits rebuilt the same way. The reply's 4-byte value
     * is read and dropped.
     */
    synchronized boolean setPtzAttributeInfo(byte id, PtzInfo info)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final byte bodySize = 7 + 10;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(1);   // category
            outStream.writeByte(1);   // request
            outStream.writeInt(11);     // opt_len

            outStream.writeByte(id);

            byte tempByte = 0;
            tempByte |= (info.bHasBlcMode ? 0x80 : 0);
            tempByte |= (info.isBlcMode ? 0x01 : 0);
            outStream.writeByte(tempByte);

            tempByte = 0;
            tempByte |= (info.bHasFlikerlessMode ? 0x80 : 0);
            tempByte |= (info.isFlikerlessMode ? 0x01 : 0);
            outStream.writeByte(tempByte);
            outStream.writeByte(info.isPanReverseMode ? 1 : 0);
            outStream.writeByte(info.isTiltReverseMode ? 1 : 0);

            outStream.writeByte(info.ptzMode);

            outStream.writeByte(info.isGiveTakeMode ? 1 : 0);
            outStream.writeInt(info.timeoutGiveTake);

            outStream.flush();


            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * The option length is 1 plus 48 per group, and the body is 6 more than that, so 3 groups give
     * 145 and 151. bySeq must be 16 bytes and each name at most 24 bytes to keep 48 bytes per
     * group.
     */
    synchronized boolean setPtzGroupInfo(byte id, PtzGroupInfo [] group)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final int bodySize = 7 + group.length * 48;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(3);   // category
            outStream.writeByte(1);   // request
            outStream.writeInt(1 + group.length * 48);     // opt_len

            outStream.writeByte(id);

            for(int i=0; i<group.length; i++) {
                byte byteData2[] = new byte[24];
                byte [] b2 = group[i].name.getBytes();
                System.arraycopy(b2, 0, byteData2, 0, b2.length);
                outStream.write(byteData2, 0, byteData2.length);
                // An enabled group is written as exactly 0x80000000, the value getPtzGroupInfo
                // tests for.
                int temp = group[i].isEnable ? 0x80000000 : 0;

                outStream.writeInt(temp);
                outStream.writeInt(group[i].waitTime);

                outStream.write(group[i].bySeq, 0, group[i].bySeq.length);
                for(int j=0; j< group[i].bySeq.length; j++) {
                    if(group[i].bySeq[j] == (byte) 0xAA) break;
                }
            }
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }
    /**
     * The option length is 1 plus 28 per preset, so 2 presets give 57 and a 63-byte body. Names
     * must encode to at most 24 bytes.
     */
    synchronized boolean setPtzPresetInfo(byte id, PtzPresetInfo [] preset)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final int bodySize = 7 + preset.length * 28;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try{
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);

            outStream.write(b, 0, b.length);
            outStream.writeByte(2);   // category
            outStream.writeByte(1);   // request
            outStream.writeInt(1 + preset.length * 28);     // opt_len

            outStream.writeByte(id);

            for(int i=0; i<preset.length; i++) {
                byte byteData2[] = new byte[24];
                byte []b2= preset[i].name.getBytes();
                System.arraycopy(b2, 0, byteData2, 0, b2.length);
                outStream.write(byteData2, 0, byteData2.length);

                int temp = preset[i].isEnable ? 0x80000000 : 0;

                outStream.writeInt(temp);
            }

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
        }catch(IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * The option length is 1 plus 32 per entry, so 3 entries give 97 and a 103-byte body. Names
     * must encode to at most 24 bytes.
     */
    synchronized boolean setPtzAuxInfo(byte id, PtzAuxInfo [] auxInfo)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final int bodySize = 7 + auxInfo.length * 32;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);
            outStream.writeByte(6);   // category
            outStream.writeByte(1);   // request
            outStream.writeInt(1 + auxInfo.length * 32);     // opt_len

            outStream.writeByte(id);

            for(int i=0; i<auxInfo.length; i++) {
                byte byteData2[] = new byte[24];
                byte []b2 = auxInfo[i].name.getBytes();
                System.arraycopy(b2, 0, byteData2, 0, b2.length);
                outStream.write(byteData2, 0, byteData2.length);

                int temp = auxInfo[i].isUse ? 0x80000000 : 0;

                outStream.writeInt(temp);
                outStream.writeInt(auxInfo[i].value);
            }

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            inStream.readInt();
        }catch(IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Writes each device with ids from 1, in the order attributes, groups, presets, aux, and stops
     * at the first refusal; everything sent before it stays applied. group, preset and auxInfo
     * must be non-null arrays.
     */
    public synchronized boolean setPtzInfo(PtzInfo [] ptzInfo)
    {
        for(int i=0; i<ptzInfo.length; i++) {
            byte id = (byte) (i +1);
            if(!setPtzAttributeInfo(id, ptzInfo[i])) {
                return false;
            } else if(!setPtzGroupInfo(id, ptzInfo[i].group)) {
                return false;
            } else if(!setPtzPresetInfo(id, ptzInfo[i].preset)) {
                return false;
            } else if(!setPtzAuxInfo(id, ptzInfo[i].auxInfo)){
                return false;
            }
        }
        return true;
    }

    /**
     * The body is 8 bytes: 6 plus the id and preset number, sent with request byte 2 under
     * category 2. The reply's 4-byte value is read and dropped.
     */
    public synchronized boolean setPtzPreset(byte id, byte presetno)
    {
        final byte b[] = new byte[WESP10_HEADER_SIZE];
        final byte bodySize = 8;
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            encodeHeader(b, TRANSMIT_REQ, WESP10_PTZ_CONF, bodySize);
            outStream.write(b, 0, b.length);

            outStream.writeByte(2);	//category
            outStream.writeByte(2); //request
            outStream.writeInt(2);  //length

            outStream.writeByte(id);
            outStream.writeByte(presetno);
            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
            inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Sends WESP10_BASEADDR_CONF with a 4-byte zero body and reads back a 4-byte base address.
     */
    public synchronized BaseAddrInfo getBaseAddrInfo()
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_BASEADDR_CONF, 0x00000004);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.writeInt(0);

            outStream.flush();
            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            baseAddrInfo = new BaseAddrInfo();
            baseAddrInfo.baseAddress = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return baseAddrInfo;
    }

    /**
     * Same command with the new address as the body. The 4-byte value in the reply overwrites
     * baseAddress in the caller's object.
     */
    public synchronized boolean setBaseAddrInfo(BaseAddrInfo baseAddrInfo)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_BASEADDR_CONF, 0x00000004);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeInt(baseAddrInfo.baseAddress);
            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            baseAddrInfo.baseAddress = inStream.readInt();
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Reads 4-byte channel and sensor counts. Each channel then has four records in the order wdd,
     * wdn, wed, wen, each a 4-byte postAlarm, a 4-byte swingTime, one disableSpTime byte and
     * sensorCount preset bytes. The result is not cached in a field.
     */
    public synchronized SensorPresetInfo getSenorPreset()
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SENSOR_PRESET_GET, 0);
            outStream.write(sndBuffer, 0, sndBuffer.length);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            SensorPresetInfo info = new SensorPresetInfo();

            info.channelCount = inStream.readInt();
            info.sensorCount = inStream.readInt();

            info.wdd = new SensorPresetSchedInfo[info.channelCount];
            info.wdn = new SensorPresetSchedInfo[info.channelCount];
            info.wed = new SensorPresetSchedInfo[info.channelCount];
            info.wen = new SensorPresetSchedInfo[info.channelCount];

            for(int i=0; i<info.channelCount; i++){
                info.wdd[i] = new SensorPresetSchedInfo();
                info.wdd[i].postAlarm= inStream.readInt();
                info.wdd[i].swingTime= inStream.readInt();
                info.wdd[i].disableSpTime= inStream.readByte();

                info.wdd[i].sensorPreset= new byte[info.sensorCount];
                inStream.readFully(info.wdd[i].sensorPreset, 0, info.sensorCount);

                info.wdn[i] = new SensorPresetSchedInfo();
                info.wdn[i].postAlarm= inStream.readInt();
                info.wdn[i].swingTime= inStream.readInt();
                info.wdn[i].disableSpTime= inStream.readByte();

                info.wdn[i].sensorPreset= new byte[info.sensorCount];
                inStream.readFully(info.wdn[i].sensorPreset, 0, info.sensorCount);

                info.wed[i] = new SensorPresetSchedInfo();
                info.wed[i].postAlarm= inStream.readInt();
                info.wed[i].swingTime= inStream.readInt();
                info.wed[i].disableSpTime= inStream.readByte();

                info.wed[i].sensorPreset= new byte[info.sensorCount];
                inStream.readFully(info.wed[i].sensorPreset, 0, info.sensorCount);

                info.wen[i] = new SensorPresetSchedInfo();
                info.wen[i].postAlarm= inStream.readInt();
                info.wen[i].swingTime= inStream.readInt();
                info.wen[i].disableSpTime= inStream.readByte();

                info.wen[i].sensorPreset= new byte[info.sensorCount];
                inStream.readFully(info.wen[i].sensorPreset, 0, info.sensorCount);
            }
            return info;
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
    }

    /**
     * bodySize counts (sensorCount + 9) bytes per record, four records per channel, plus the two
     * 4-byte counts: 2 channels and 4 sensors give 2 * 13 * 4 + 8 = 112. Each array must hold
     * channelCount entries with at least sensorCount preset bytes.
     */
    public synchronized boolean setSenorPreset(SensorPresetInfo info)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        int bodySize = (info.channelCount * ((info.sensorCount + 9) * 4)) + 8;

        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];

            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_SENSOR_PRESET_SET, bodySize);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeInt(info.channelCount);
            outStream.writeInt(info.sensorCount);

            for(int i=0; i<info.channelCount; i++){
                outStream.writeInt(info.wdd[i].postAlarm);
                outStream.writeInt(info.wdd[i].swingTime);
                outStream.writeByte(info.wdd[i].disableSpTime);
                outStream.write(info.wdd[i].sensorPreset, 0, info.sensorCount);

                outStream.writeInt(info.wdn[i].postAlarm);
                outStream.writeInt(info.wdn[i].swingTime);
                outStream.writeByte(info.wdn[i].disableSpTime);
                outStream.write(info.wdn[i].sensorPreset, 0, info.sensorCount);

                outStream.writeInt(info.wed[i].postAlarm);
                outStream.writeInt(info.wed[i].swingTime);
                outStream.writeByte(info.wed[i].disableSpTime);
                outStream.write(info.wed[i].sensorPreset, 0, info.sensorCount);

                outStream.writeInt(info.wen[i].postAlarm);
                outStream.writeInt(info.wen[i].swingTime);
                outStream.writeByte(info.wen[i].disableSpTime);
                outStream.write(info.wen[i].sensorPreset, 0, info.sensorCount);
            }

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }
    /**
     * Sends 28 zero bytes as the body, then reads a count byte, 3 padding bytes and 28 bytes per
     * entry: a 16-byte name, width, height and num shorts, an attr byte and 5 padding bytes.
     */
    public synchronized ResolutionMap getResolutionMap() {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_RESOLUTION_MAP_GET, 28);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            byte[] ch = new byte[28];
            outStream.write(ch, 0, ch.length);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }
            res_map = new ResolutionMap();
            res_map.num = inStream.readByte();
            inStream.readByte();
            inStream.readByte();
            inStream.readByte();

            res_map.info = new ResolutionInfo[res_map.num];
            for(int i=0; i<res_map.num; i++) {
                res_map.info[i] = new ResolutionInfo();
                byte [] data = new byte[16];
                inStream.readFully(data, 0, data.length);
                res_map.info[i].name = new String(data, 0, getStringLength(data, data.length));
                res_map.info[i].width = inStream.readShort();
                res_map.info[i].height = inStream.readShort();
                res_map.info[i].num = inStream.readShort();
                res_map.info[i].attr = inStream.readByte();
                // These five padding bytes complete the 28-byte entry, so the next entry's name
                // starts at the right byte.
                inStream.readByte();
                inStream.readByte();
                inStream.readByte();
                inStream.readByte();
                inStream.readByte();
            }
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return res_map;
    }

    /**
     * Mirror of the video-control body. Attr and Version are filled by getVideoCtrl but not sent
     * by setVideoCtrl. The other 14 bytes travel in the order declared here, from DCLevel to Lens.
     */
    public class VideoCtrl
    {
        public byte[] Attr;
        public byte Version;
        public byte DCLevel;
        public byte AGC;
        public byte BLC;
        public byte DSS;
        public byte WB;
        public byte Shutter;
        public byte Strobe;
        public byte AGCVal;
        public byte DSSVal;
        public byte ShutterVal;
        public byte DNN;
        public byte ElcLevel;
        public byte DCLevelBase;
        public byte Lens;
    }


    /**
     * The request body is the channel byte plus three zeros; writeByte sends only the low 8 bits
     * of ch. The reply holds 4 Attr bytes, Version, 3 reserved bytes, the 14 control bytes and 18
     * reserved bytes, 40 in all.
     */
    public synchronized VideoCtrl getVideoCtrl(int ch) {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_VIDEO_CTRL_GET, 4);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(ch);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return null;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }

            video_ctrl = new VideoCtrl();
            video_ctrl.Attr = new byte[4]; inStream.readFully(video_ctrl.Attr);
            video_ctrl.Version = inStream.readByte();
            byte [] reserved = new byte[3]; inStream.readFully(reserved);

            video_ctrl.DCLevel = inStream.readByte();
            video_ctrl.AGC = inStream.readByte();
            video_ctrl.BLC = inStream.readByte();
            video_ctrl.DSS = inStream.readByte();
            video_ctrl.WB = inStream.readByte();
            video_ctrl.Shutter = inStream.readByte();
            video_ctrl.Strobe = inStream.readByte();
            video_ctrl.AGCVal = inStream.readByte();
            video_ctrl.DSSVal = inStream.readByte();
            video_ctrl.ShutterVal = inStream.readByte();
            video_ctrl.DNN = inStream.readByte();
            video_ctrl.ElcLevel = inStream.readByte();
            video_ctrl.DCLevelBase = inStream.readByte();
            video_ctrl.Lens = inStream.readByte();

            // Consuming the trailing 18 reserved bytes leaves the stream exactly at the end of
            // this reply.
            reserved = new byte[18]; inStream.readFully(reserved);
        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return null;
        }
        return video_ctrl;
    }

    /**
     * The body is 36 bytes: a 4-byte channel block, the 14 control bytes and 18 zero bytes.
     */
    public synchronized boolean setVideoCtrl(int ch, VideoCtrl vc)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_VIDEO_CTRL_SET, 36);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(ch);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);

            outStream.writeByte(vc.DCLevel);
            System.out.println("setVideoCtrl : " + vc.DCLevel);
            outStream.writeByte(vc.AGC);
            outStream.writeByte(vc.BLC);
            outStream.writeByte(vc.DSS);
            outStream.writeByte(vc.WB);
            outStream.writeByte(vc.Shutter);
            outStream.writeByte(vc.Strobe);
            outStream.writeByte(vc.AGCVal);
            outStream.writeByte(vc.DSSVal);
            outStream.writeByte((vc.ShutterVal));
            outStream.writeByte(vc.DNN);
            outStream.writeByte(vc.ElcLevel);
            outStream.writeByte(vc.DCLevelBase);
            outStream.writeByte(vc.Lens);
            byte [] reserved = new byte[18];
            outStream.write(reserved);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }

    /**
     * Changes one control with an 8-byte body: channel, attr, control, a zero, value and three
     * zeros. Each int goes out through writeByte, so a value of 300 is sent as 44.
     */
    public synchronized boolean adjustVideoCtrl(int ch, int attr, int control, int value)
    {
        flushInStream();

        JWESP10Header resHeader = new JWESP10Header();
        try {
            final byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
            encodeHeader(sndBuffer, TRANSMIT_REQ, WESP10_VIDEO_CTRL_ADJUST, 8);
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.writeByte(ch);
            outStream.writeByte(attr);
            outStream.writeByte(control);
            outStream.writeByte(0);
            outStream.writeByte(value);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);

            outStream.flush();

            if(!readWesp10Header(resHeader)) {
                lastErrorCode = ERR_NETWORK;
                return false;
            }
            if(resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        }catch (IOException i) {
            lastErrorCode = ERR_NETWORK;
            return false;
        }
        return true;
    }


    /**
     * These data classes are inner, not static, so creating one outside this class needs an
     * instance, as in control.new ResolutionInfo().
     */
    public class ResolutionInfo
    {
        public String name;
        public short width;
        public short height;
        public short num;
        public byte attr;
    }

    /**
     * num mirrors the count byte and sets the size of info.
     */
    public class ResolutionMap
    {
        int num;
        ResolutionInfo[] info;
    }

    /**
     * The four arrays are indexed by channel, and setSenorPreset writes them in the order wdd,
     * wdn, wed, wen for each channel.
     */
    public class SensorPresetInfo
    {
        int channelCount;
        int sensorCount;

        SensorPresetSchedInfo[] wdd;
        SensorPresetSchedInfo[] wdn;
        SensorPresetSchedInfo[] wed;
        SensorPresetSchedInfo[] wen;
    }

    public class SensorPresetSchedInfo
    {
        int postAlarm;
        int swingTime;
        byte disableSpTime;
        byte[] sensorPreset;
    }


    public class BaseAddrInfo
    {
        public int baseAddress;
    }

    /**
     * One ptzinfo entry, filled piece by piece: the scalar fields by getPtzAddributeInfo, and
     * preset, group and auxInfo by the per-id getters.
     */
    public class PtzInfo
    {
        public boolean bHasBlcMode;
        public boolean isBlcMode;
        public boolean bHasFlikerlessMode;
        public boolean isFlikerlessMode;
        public boolean isPanReverseMode;
        public boolean isTiltReverseMode;
        public boolean isGiveTakeMode;
        public byte ptzMode;
        public int timeoutGiveTake;
        public byte byEnabledGroup;

        public PtzPresetInfo[] preset;
        public PtzGroupInfo[] group;
        public PtzAuxInfo[] auxInfo;
    }

    public class PtzAuxInfo
    {
        public String name;
        public boolean isUse;
        public int value;
    }

    public class PtzPresetInfo
    {
        public String name;
        public boolean isEnable;
    }

    /**
     * bySeq is read and written as exactly 16 bytes.
     */
    public class PtzGroupInfo
    {
        public boolean[] preset;
        public String name;
        public boolean isEnable;
        public int waitTime;
        public byte[] bySeq;
    }

    public class AudioDeviceInfo
    {
        public boolean enable20db;
        public boolean enableChannel;
        public boolean enableRecord;
        public byte level;
        public byte channel;
    }

    public class KeyboardDeviceInfo
    {
        public int BaseAddress;
    }

    public class ModemDeviceInfo
    {
        public String init_command;
    }

    public class MiscInfo
    {
        public byte type;
        public int payload_len;
        public byte payload;
    }

    public class DeviceInfo
    {
        public int serialCount;
        public Device[] device;
    }

    public class Device
    {
        public byte dependency;
        public byte type;
        public String name;
    }

    public class SerialDeviceInfo
    {
        public int index;
        public byte interfaceType;
        public byte buadrate;
        public byte databit;
        public byte stopbit;
        public byte paritybit;
    }

    public class RelayInfo
    {
        public int relayCount;
        public int status;
    }

    public class SensorMode
    {
        public int sensorCount;
        public int mode;
    }


    public class SensorInfo
    {
        public int sensorCount;
        public int status;
    }

    /**
     * relayMap has 4 rows of relayTotalCount columns, and relay_post has one entry per relay.
     */
    class ScheduleMapInfo
    {
        byte relayTotalCount;
        boolean[] isUseSpecialTime;
        int[][] relayMap;
        short[] relay_post;
    }

    public class SmtpInfo
    {
        public String recipientAddr;
        public String senderAddr;
        public String mailServer;
        public boolean isUseMailServer;
        public boolean isBase64Encode;
        public short period_interval;
        public int attribute;
    }

    public class FtpInfo
    {
        public String server;
        public String username;
        public String password;
        public String path;

        public ChannelFtpInfo[] chFtpInfo;
    }

    public class ChannelFtpInfo
    {
        public byte resolution;
        public FileNameMethod nameMethod;
        public boolean isPeriod;

        public int periodInterval;
        public int attribute;
    }

    public class FileNameMethod
    {
        public boolean isDateTime;
        public boolean isChNum;
        public boolean isSystemName;
    }

    public class ScheduleTimeInfo
    {
        public byte weekdayStart;
        public byte weekdayEnd;
        public short dayStart;
        public short dayEnd;

        public SpecialTime[] specialTime;
    }

    public class SpecialTime
    {
        public short dayStart;
        public short dayEnd;
    }

    public class D1ChannelInfo
    {
        public String name;
        public byte number;
        public boolean isNTSC;
        public boolean isNTSCOut;
        public boolean isEnable;
        public boolean isInternal;
        public boolean isInternalExist;
        public byte rotate;
        public byte quality;

        public byte[] calibrate;
        public byte md_sensitivity;

        public boolean hasFlikerless;
        public boolean isEnableFlikerless;
        public boolean hasIris;
        public boolean isEnableIris;

        public boolean isBWCamera;
        public boolean isQboxEnable;
        public byte qboxAmbientLevel;
        public byte qboxX1;
        public byte qboxY1;
        public byte qboxX2;
        public byte qboxY2;
        public byte ptzPort;
        public byte ptzBase;
        public boolean isPanReverse;
        public boolean isTileReverse;

        public short supportedResol;
        public byte encCount;

        public D1EncoderInfo[] enc;
    }

    public class D1EncoderInfo
    {
        public byte encNo;
        public byte enable;
        public byte encType;

        public int frameRate;
        public int bitRate;
        public byte resol;
        public byte brType;
        public byte qual;
        public byte ipratio;
    }

    public class ChannelInfo
    {
        public String name;
        public byte number;
        public boolean isNTSC;
        public boolean isNTSCOut;
        public boolean isEnable;
        public boolean isInternal;
        public boolean isInternalExist;
        public byte rotate;
        public byte quality;

        public byte[] calibrate;
        public byte md_sensitivity;

        public boolean hasFlikerless;
        public boolean isEnableFlikerless;
        public boolean hasIris;
        public boolean isEnableIris;

        public boolean isBWCamera;
        public boolean isQboxEnable;
        public byte qboxAmbientLevel;
        public byte qboxX1;
        public byte qboxY1;
        public byte qboxX2;
        public byte qboxY2;
        public byte ptzPort;
        public byte ptzBase;
        public boolean isPanReverse;
        public boolean isTileReverse;
    }


    public class SystemLog {
        public int tm;
        public short ms;
        public short pay_load_size;
        public byte reserved;
        public byte category;
        public short channel;
        public int code;
    }

    public class UserInfo
    {
        public String username;
        public String password;
        public int userAttribute;
        public int userChAttribute;
    }

    public class SecurityInfo
    {
        public String encryptKey;
        public boolean isEncryptEnable;
        public byte securityLevel;
        public boolean isFilterEnable;
        public boolean isAllowMode;

        public IPFilter[] filter;
    }

    /**
     * from and to hold the raw 4-byte values, exactly as readInt returns them.
     */
    public class IPFilter
    {
        public boolean isEnable;
        public int from;
        public int to;
    }

    public class NetworkConfiguration{
        public short portSocketServer;
        public int keepAlive;
    }

    /**
     * ip and the other address ints hold the four wire bytes as one big-endian int, so bytes 192,
     * 168, 0, 1 read as 0xC0A80001.
     */
    public class NetworkInfo
    {
        public byte interfaceType;
        public boolean isDHCPEnable;
        public int ip;
        public int netmask;
        public int gateway;
        public int broadcast;
        public int dns1,dns2,dns3;
        public String domainName;
        public String xDSLAssignedIP;
        public byte xDSLStatus;
        public short wrsRegistrationInterval;
        public boolean isWrsPublic;
        public byte wrsStatus;
        public String wrsGroupName;
        public String wrsServer;
        public String wrsToken;
        public String networkId;
        public String networkPassword;
        public String PSTNPhoneNumber;
        public int PSTNTimeout;
        public byte PSTNISP;
        public byte PSTNScriptUse;
        public byte[] PSTNScriptItem;
        public String[] PSTNScriptParm;
    }

    /**
     * time is in milliseconds, converted from and to the device's seconds.
     */
    public class TimeInfo
    {
        public long time;
        public short timeIndex;
        public short timeZone;
        public boolean isDstEnable;
        public boolean isDstNow;
        public byte byNTPMode;
        public byte byNTPIPUse;
        public int nNTPLocalIP;
        public int nNTPInterval;

        public DstInfo dstInfo;
    }

    public class DstInfo
    {
        public DstParm[] dstParm;
        public int tzCount;
        public byte[] dstTable;
    }

    public class DstParm{

        public String dstName;

        public byte smon;
        public byte smday;
        public byte sweek;
        public byte swday;
        public byte shour;
        public byte smin;

        public byte emon;
        public byte esmday;
        public byte eweek;
        public byte eday;
        public byte ehour;
        public byte emin;

        public byte gmt;
        public short shift;
    }


    /**
     * mac keeps the 6 raw bytes, unlike EventSystemInfo.mac, which is an 18-byte text field.
     */
    public class SystemInfo{
        public long magicNumber;
        public String modelName;
        public String userDefinedName;
        public String hwVersion;
        public String swVersion;
        public String serial;
        public byte[] mac;
        public int ip;
        public String description;
        public String location;
    }

    public class EventSystemInfo {
        public String modelName;
        public String hwVersion;
        public String swVersion;
        public String serialNumber;
        public String mac;
        public byte hddCount;
        public byte serialCount;
        public short channelCount;
        public short channelReserved;
        public long channelEnable[];
        public short sensorCount;
        public short sensorReserved;
        public long sensorEnable[];
        public short relayCount;
        public short relayReserved;
        public long relayEnable[];
        public short audioInCount;
        public short audioInReserved;
        public long audioInEnable[];
        public short audioOutCount;
        public short audioOutReserved;
        public long audioOutEnable[];
        public short textCount;
        public short textReserved;
        public long textEnable[];

        /**
         * Four slots per mask array, matching the cap of 4 that getEventSystemInfo applies.
         */
        public EventSystemInfo() {
            channelEnable = new long[4];
            sensorEnable = new long[4];
            relayEnable = new long[4];
            audioInEnable = new long[4];
            audioOutEnable = new long[4];
            textEnable = new long[4];
        }
    }

    /**
     * eventCount is the count read from the wire, and eventInfo gets one entry per parsed event.
     */
    public class StatusInfo
    {
        public CameraTimeInfo cameraInfo;
        public long eventCount;

        List<EventInfo> eventInfo = new ArrayList<EventInfo>();
    }

    public class PayloadInfo
    {
        public byte payloadType;
        public short payloadLength;
        public byte[] payload;
    }

    /**
     * code is read as a 4-byte int and widened, so bit 31 makes it negative.
     */
    public class EventInfo
    {
        public byte category;
        public long code;
        public byte payloadCount;
        List<PayloadInfo> payloadInfo = new ArrayList<PayloadInfo>();
    }

    public class CameraTimeInfo
    {
        public long secTime;
        public short msecTime;
        public byte dst;
        public short timeZone;
    }

    /**
     * Stops and joins the keepalive thread first, so no keepalive is written to a closing stream.
     * It then closes and clears the output, input and socket, and nulls the shared static ssl.
     * Exceptions are swallowed, and isConnected is reset only when nothing before it throws.
     */
    public void disconnect(){
        try{
            stopThread();
            if(this.outStream != null){
                synchronized(this.outStream){
                    this.outStream.close();
                }
                this.outStream = null;
            }

            if(this.inStream != null){
                synchronized(this.inStream){
                    this.inStream.close();
                }
                this.inStream = null;
            }

            if(ssl != null){
                synchronized(ssl){
                    ssl = null;
                }
            }

            if(this.socket != null){
                synchronized(this.socket){
                    this.socket.close();
                }
                this.socket = null;
            }
            isConnected = false;
        }catch(Exception e){
        }
    }

    /**
     * Sets the flag and waits for the thread in keepAliveThread to leave run. join on a thread
     * that was never started returns at once, and an interrupt ends the wait early and is
     * swallowed.
     */
    public void stopThread() {
        isTerminate = true;
        try {
            keepAliveThread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Writes a bare 12-byte keepalive header under the event category with TRANSMIT_CLI and reads
     * no reply. Because it is synchronized, it cannot interleave with the bytes of another
     * synchronized request; anything the device sends back is left for flushInStream.
     */
    private synchronized int sendKeepAlive()
    {
        System.out.println("start sendKeepAlive()\n");
        if(!isConnected)
            return -1;

        byte sndBuffer[] = new byte[WESP10_HEADER_SIZE];
        encodeEventHeader(sndBuffer, TRANSMIT_CLI, WESP10_KEEPALIVE, 0);
        try {
            outStream.write(sndBuffer, 0, sndBuffer.length);
            outStream.flush();
        } catch (IOException e) {
            return -1;
        }

        return 0;
    }

    /**
     * Keepalive loop on the thread started by the login methods. It checks the clock on every pass
     * and sends a keepalive once the elapsed time exceeds (timeout / 2) * 1000 ms, then restarts
     * the count. While isConnected is false it only idles. Each pass hands 10 to
     * Utility.try2SleepMilliSec, and the loop ends once isTerminate becomes true.
     */
    @Override
    public void run() {
        long current = 0;

        long pre = System.currentTimeMillis();
        while(!isTerminate) {
            if(isConnected) {
                current = System.currentTimeMillis();
                // Integer division happens first, so timeout 61 gives 30 * 1000 = 30000 ms. The
                // product is an int, so the default 9999999 wraps to 705031704 ms.
                if(current - pre > (timeout / 2) * 1000) {
                    sendKeepAlive();
                    pre = current;
                }
                Utility.try2SleepMilliSec(10);
            } else {
                Utility.try2SleepMilliSec(10);
            }
        }
    }

    /**
     * Reads the 12-byte header field by field and reports any exception, including a read timeout
     * or end of stream, as false. A nonzero errorCode is logged but still returns true, and
     * callers check header.errorCode themselves.
     */
    private boolean readWesp10Header(JWESP10Header header)
    {
        byte temp;
        try{
            temp = inStream.readByte();
            // Splitting the first byte: 0xA1 gives transmitType 1 and, because the byte is signed
            // and the shift is arithmetic, version -6 (0xFA as a byte) rather than 10.
            header.version = (byte)(temp >> 4);
            header.transmitType = (byte)(temp & 0x0f);
            header.categoryId = inStream.readByte();
            header.commandId = inStream.readShort();
            header.errorCode = inStream.readInt();
            header.bodySize = inStream.readInt();

            if(header.errorCode != 0) {
                Log.e(TAG, "Get Error Message2\n" +
                        "Version : " + header.version + " " +
                        "TransmitType : " + header.transmitType + " " +
                        "CategoryId : " + header.categoryId + " " +
                        "CommandId : " + header.commandId + " " +
                        "ErrorCode : " + Integer.toHexString(header.errorCode) + " " +
                        "BodySize : " + header.bodySize);
            }

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Polling variant used by getEventInfo. When check_bodysize is set, it returns false without
     * reading unless at least 14 bytes are available, so it does not wait for a header that has
     * not arrived.
     */
    private boolean readWesp10Header(JWESP10Header header, boolean check_bodysize)
    {
        byte temp;
        try{
            if(check_bodysize) {
                int len = inStream.available();
                if(len < 14)
                    return false;
            }

            temp = inStream.readByte();
            header.version = (byte)(temp >> 4);
            header.transmitType = (byte)(temp & 0x0f);
            header.categoryId = inStream.readByte();
            header.commandId = inStream.readShort();
            header.errorCode = inStream.readInt();
            header.bodySize = inStream.readInt();
            if(header.errorCode != 0) {
                Log.e(TAG, "Get Error Message1\n" +
                        "Version : " + header.version + " " +
                        "TransmitType : " + header.transmitType + " " +
                        "CategoryId : " + header.categoryId + " " +
                        "CommandId : " + header.commandId + " " +
                        "ErrorCode : " + Integer.toHexString(header.errorCode) + " " +
                        "BodySize : " + header.bodySize);
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Prints a header to stdout in hex after a failed request. Values are masked to their field
     * width, so negative bytes print as two digits; version -6, for example, prints as fa.
     */
    private void printWespHeader(JWESP10Header resHeader)
    {
        System.out.println("version = " + Integer.toHexString(resHeader.version & 0xff) );
        System.out.println("Transmit type = " + Integer.toHexString(resHeader.transmitType & 0xff) );
        System.out.println("categoryId = " + Integer.toHexString(resHeader.categoryId & 0xff) );
        System.out.println("commandId = " + Integer.toHexString(resHeader.commandId & 0xffff) );
        System.out.println("errorCode = " + Integer.toHexString(resHeader.errorCode & 0xffffffff) );
        System.out.println("bodySize = " + resHeader.bodySize);
    }

    /**
     * Fills a 12-byte request header in place and returns the same array. Byte 0 is 0xa0 ORed with
     * the transmit type, which must fit in 4 bits. Byte 1 is category 3, bytes 2 and 3 the command
     * id, and bytes 8 to 11 the body size, big-endian. Bytes 4 to 7, the error-code slot, are not
     * written and stay zero in the new buffers callers pass. WESP10_NETINFO_SET with body 684
     * gives a0 03 00 0c 00 00 00 00 00 00 02 ac.
     */
    private byte[] encodeHeader(byte[] node, int tranType, short cmdId, int bodySize)
    {
        node[0] = (byte)(0xa0 | tranType);
        node[1] = 0x03;
        node[2] = (byte)(cmdId >> 8 & 0xff);
        node[3] = (byte)(cmdId & 0xff);
        node[8] = (byte)(bodySize >> 24 & 0xff);
        node[9] = (byte)(bodySize >> 16 & 0xff);
        node[10] = (byte)(bodySize >> 8& 0xff);
        node[11] = (byte)(bodySize &  0xff);

        return node;
    }

    /**
     * Same layout with category byte 1, used for the monitor session.
     */
    private byte[] encodeMonitorHeader(byte[] node, int tranType, short cmdId, int bodySize)
    {
        node[0] = (byte)(0xa0 | tranType);
        node[1] = 0x01;
        node[2] = (byte)(cmdId >> 8 & 0xff);
        node[3] = (byte)(cmdId & 0xff);
        node[8] = (byte)(bodySize >> 24 & 0xff);
        node[9] = (byte)(bodySize >> 16 & 0xff);
        node[10] = (byte)(bodySize >> 8& 0xff);
        node[11] = (byte)(bodySize &  0xff);

        return node;
    }

    /**
     * Same layout with category byte 2, used for event-session commands and the keepalive.
     */
    private byte[] encodeEventHeader(byte[] node, int tranType, short cmdId, int bodySize)
    {
        node[0] = (byte)(0xa0 | tranType);
        node[1] = 0x02;
        node[2] = (byte)(cmdId >> 8 & 0xff);
        node[3] = (byte)(cmdId & 0xff);
        node[8] = (byte)(bodySize >> 24 & 0xff);
        node[9] = (byte)(bodySize >> 16 & 0xff);
        node[10] = (byte)(bodySize >> 8& 0xff);
        node[11] = (byte)(bodySize &  0xff);

        return node;
    }

    /**
     * Byte for byte the same as encodeHeader, with category 3; only cloudReg calls it.
     */
    private byte[] encodeCloudHeader(byte[] node, int tranType, short cmdId, int bodySize)
    {
        node[0] = (byte)(0xa0 | tranType);
        node[1] = 0x03;
        node[2] = (byte)(cmdId >> 8 & 0xff);
        node[3] = (byte)(cmdId & 0xff);
        node[8] = (byte)(bodySize >> 24 & 0xff);
        node[9] = (byte)(bodySize >> 16 & 0xff);
        node[10] = (byte)(bodySize >> 8& 0xff);
        node[11] = (byte)(bodySize &  0xff);

        return node;
    }


    /**
     * Discards whatever the input stream reports as available, so the next header read starts at a
     * fresh reply, and returns the number of bytes dropped. Bytes still on their way are not
     * counted. Before connect, inStream is null; the resulting NullPointerException is caught and
     * 0 is returned.
     */
    private synchronized int flushInStream(){
        int size = 0;
        try {
            size = inStream.available();
            if(size > 0){
                byte[] data = new byte[size];
                inStream.readFully(data);
            }
        }catch (IOException ioe) {
        }catch (NullPointerException npe){
        }
        return size;
    }
}
