/*
 * Runs the client side of a binary request/response protocol built on 12-byte headers, over plain
 * TCP or TLS, as a thread. A session goes in order: Login starts the thread, RequestLogin opens
 * the socket through connect and sends a bare login header, and LoginResponse handles the reply.
 * That reply is either a nonce challenge, which sendAuthCode answers, or the accepted-login body,
 * which fills the capability flags. Disconnect and onDisconnect end the session. writeHeader
 * builds every outgoing header and readHeader parses incoming ones. The socket, its two streams,
 * the connection flags and the static timeout are shared state; each sender returns early when no
 * output stream exists yet.
 */
package com.pelvania.MyCCTV;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import org.apache.commons.codec.binary.Base64;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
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
 * AsyncThread <code>BaseNetCtrl</code> network data loader
 *
 */

abstract class BaseNetCtrl extends Thread {

    /**
     * Shared by every instance. Login starts a new thread only when this is null or no longer
     * alive.
     */
    public static Thread curThread;
    /**
     * Operation codes. DEVICE_RELAY and DEVICE_SENSOR below form a separate group, so the equal
     * values 1 and 2 in the two groups are not interchangeable.
     */
    static final byte DEVICE_READ_DATA  = 0;
    static final byte DEVICE_WRITE_DATA = 1;
    static final byte DEVICE_GET_CONF   = 2;
    static final byte DEVICE_SET_CONF   = 3;
    static final byte DEVICE_READ_DEVLIST = 4;

    static final byte DEVICE_RELAY = 1;
    static final byte DEVICE_SENSOR = 2;

    static final short ERR_INVALID_DATA = 3;
    static final int ERR_INVALID_CONTENT = 0x00010001;
    static final int ERR_INVALID_CMD = 0x08000000;
    static final int ERR_DISABLED_CHANNEL = 0x00011002;
    static final int ERR_SVR_FULL = 0x00011003;			//Max Connection Over (SVR)
    static final int ERR_INVALID_HDD = 0x7;

    /*권한관련*/
    static final short ERR_UNAUTH_IP       = 0x0001;		//접속 해당 IP 차단됨
    static final short ERR_UNAUTH_USER     = 0x0002;		//해당 USER 없음
    static final short ERR_UNAUTH_RIGHT    = 0x0005;		//해당 USER에게 권한이 없음
    public static final int ERR_NONE = 0;
		
    /**
     * Values for the low four bits of the first header byte. writeHeader ORs one in, and
     * readHeader masks it back out with 0x0f.
     */
    static final int TRANSMIT_REQ = 0;		//Transmit Type (Request)
    static final int TRANSMIT_RES = 1;		//Transmit Type (Response)
    static final int TRANSMIT_SVR = 2;		//Transmit Type (for server)
    static final int TRANSMIT_CLI = 3;		//Transmit Type (for Client)
    static final int TRANSMIT_SVR2 = 4;		//Transmit Type (for server2)
		
    /*	WESP10패킷 관련 */
    //인증 관련 
    static final short WESP10_OPENSITE			= 0x1003;
    /**
     * Command ids for the login sequence. RequestLogin and WESPLogin send WESP10_LOGIN as a
     * request, sendAuthCode sends it again with the client transmit type, and Disconnect and
     * sendKeepAlive use the next two ids.
     */
    static final short WESP10_LOGIN 			= 1;
    static final short WESP10_DISCONNECT        = 2;
    static final short WESP10_KEEPALIVE         = 3;
    static final short WESP10_SERVICE_START         = 6;
    static final short WESP10_SERVICE_STOP			= 7;
    //바디 카테고리와 Command ID
    static final short WESP10_TAKECONTROL            = 4;
    static final short WESP10_GIVECONTROL            = 7;
    static final short WESP10_CONTENTINFO            = 4;
    static final short WESP10_PTZINFO                = 5;
    static final short WESP10_PTZACTION              = 6;
    static final short WESP10_GET_PTZPOS             = 8;
    static final short WESP10_SET_PTZPOS             = 9;
    static final short WESP10_PLAY_EVENTMAP          = 5;
    static final short WESP10_PLAY_COMMAND           = 7;
    static final short WESP10_STREAMINFO             = 10;
    static final short WESP10_RESOLUTIONINFO = 12;
    static final short WESP10_SET_OSD		 = 11;
    static final short WESP10_DEVICE_CONF		 = 21;		//방범등($릴레이) 설정, 조회
    static final short WESP10_MONTHLOG			    = 25;		// 월별 로그 조회

    // wesp10 header size
    static final int WESP10_HEADER_SIZE = 12;

    /**
     * Names that setSNIHost places in the TLS handshake when one is passed as sniHost to
     * RequestLogin or connect.
     */
    static final String SNI_Loader   = "wesp.loader";
    static final String SNI_Event    = "wesp.event";
    static final String SNI_Control  = "wesp.ctrl";
    static final String SNI_Playback = "wesp.playback";
    static final String SNI_Monitor  = "wesp.monitor";
    static final String SNI_Config   = "wesp.config";
    static final String SNI_PTZ      = "wesp.ptz";
    static final String SNI_Session  = "wesp.session";
    static final String SNI_Sp       = "wesp.sp";
    static final String SNI_Proxy    = "wesp.proxy";
    static final String SNI_Wterm    = "wesp.wterm";

    /**
     * TAG
     */
    protected String TAG = "WebEye_BaseNetCtrl";
    public boolean isSsl = false;
    protected boolean isConnected = false;
    /**
     * Starts true, meaning no session thread is running. Login clears it before starting the
     * thread, and stopThread sets it again.
     */
    protected boolean isTerminate = true;
    protected boolean isNetError = false;
    /**
     * Static, so it is shared by all instances and overwritten by any LoginResponse that reads an
     * accepted-login body.
     */
    protected static int timeout = 15000;
    /**
     * JWebEyeParm connect information
     *
     * @see JWebEyeParm#address
     * @see JWebEyeParm#port
     * @see JWebEyeParm#username
     * @see JWebEyeParm#password
     * @see JWebEyeParm#channelNum
     */
    public JWebEyeParm webeyeParm = null;
    /**
     * INSTANCE OF READ/WRITE SOCKET
     */
    protected Socket 						socket;
    protected SSLSocket 					sslSocket;
    protected DataInputStream 				inStream;
    protected DataOutputStream 				outStream;
    /**
     * Written as the second header byte of every packet writeHeader builds.
     */
    protected int 							category = 1;
	protected int lastErrorCode;
    
    public boolean isTryConnecting = false;
    /** DST flag received at login */
    public  byte DSTEnable;
    /**
     * Capability bits from the login reply. LoginResponse copies single bits into the int flags
     * below, each holding 1 or 0.
     */
    protected long 							AddedFunction = 0;
    protected long AddedFunction2 =0;
    protected SSLSocketFactory				ssl;
    /**
     * Offset in minutes. The default of 540 is replaced by the value the login reply carries.
     */
    public short timezone						= 9*60;
    public int isResolutionMap = 0;
    public int isPlaybackSecondStream = 0;
    public int isPTZSupported = 0;
    public int isServiceChannel = 0;
    public int isRemoteDVR = 0;
    public int isMultiFullframe = 0;
    public int isSupportSecondStreamPlayMethod2 = 0;
    public class RelayInfo
    {
    	public int status;
    	public int relayCount;
    }
    
    /**
     * Set to 1 by most of connect's failure paths. RequestLogin clears it first and uses it to
     * choose failure code 1000 over -2.
     */
    public int socketTimeoutChecker = 0;
    
    /* default constructor */
    public BaseNetCtrl() { }

    /**
     * Builds a TLS socket factory around the trust manager below. It returns null if the context
     * cannot be created; connect then hits a NullPointerException and reports a failed connection.
     */
    public SSLSocketFactory createSSLSocket() {
        TrustManager[] trustCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[]{};
            }
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }
        }};

        SSLSocketFactory ssl = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustCerts, new SecureRandom());
            ssl = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssl;
    }
    /**
     * Sets the SNI name on a TLS socket using the first route the platform allows. From Android N
     * on it uses the standard SSLParameters API, on older versions the platform factory's
     * setHostname, and otherwise a reflective call to the socket's own setHostname. A failure in
     * the reflective route is only logged, so the connection goes on without SNI.
     */
    public void setSNIHost(SSLSocketFactory factory, SSLSocket socket, String hostname) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SNIHostName serverName = new SNIHostName(hostname);
            // Parameters are read, changed and written back, so other settings already on the
            // socket, such as the protocols connect enabled, are kept.
            SSLParameters sslParams = socket.getSSLParameters();

            List<SNIServerName> serverNames = new ArrayList<SNIServerName>(1);
            serverNames.add(serverName);

            sslParams.setServerNames(serverNames);
            socket.setSSLParameters(sslParams);
        } else if (factory instanceof SSLCertificateSocketFactory) {
            Log.i(TAG, "Setting SNI via SSLCertificateSocketFactory");
            ((SSLCertificateSocketFactory) factory).setHostname(socket, hostname);
        } else {
            Log.i(TAG, "Setting SNI via reflection");

            try {
                Class socketClass = socket.getClass();
                Method setHostnameMethod = socketClass.getMethod("setHostname", String.class);
                setHostnameMethod.invoke(socket, hostname);
            } catch (Throwable e) {
                Log.e(TAG, "Could not call SSLSocket#setHostname(String) method ", e);
            }
        }
    }

    /**
     * Returns -1 when no connection parameters are set, and 0 in every other case. A running
     * session is left alone. A live shared thread only gets this instance marked terminated.
     * Otherwise the flags are set and the thread is started.
     */
    public int Login() {

    	if (webeyeParm == null) {
            return -1;
        }
    	
        if (!isTerminate) {
            return 0;
        } else if (null != curThread && curThread.isAlive()) {
            isTerminate = true;
            return 0;
        } else {
            isTerminate = false;
            isTryConnecting = true;
            // A Thread can be started only once; calling start again on an instance that has
            // already run would throw IllegalThreadStateException.
            if (getState() == Thread.State.NEW) {
                this.start();
            }
        }
        
        return 0;
    }

    /**
     * Parses a login reply whose header was already read. Returns -1 with no stream, -3 when the
     * header carries an error, -2 after answering a nonce challenge through sendAuthCode, -4 for a
     * nonce length outside 1..48, and 0 once the accepted-login body is read. An IOException while
     * reading is printed and also returns 0.
     */
    protected int LoginResponse(JWESP10Header resHeader, DataInputStream inStream)
    {
    	try
    	{
    		if(inStream == null)
    		{
    			Log.e(TAG, "[LoginResponse]DataInputStream Invalid");
    			return -1;
    		}
    		
    		if(resHeader.errorCode != 0)
    		{
    			Log.e(TAG, "[LoginResponse]resHeader.errorCode = " + resHeader.errorCode);
    			return -3;
    		}
    		
    		//일단은 미인증 응답만 고려한다
    		if(resHeader.transmitType != TRANSMIT_RES)
    		{
    			// Any transmit type other than a plain response is read as a challenge body: one
    			// skipped byte, the digest type, a four-byte nonce length, then the nonce bytes.
    			byte remain = 0;
    			byte digestType = 0;
    			byte[] nonce = null;
    			int nonceLength = 0;
    			remain = inStream.readByte();
    			digestType = inStream.readByte();
				nonceLength = inStream.readInt();
				// The length is bounded before allocating, so 0, a negative value or anything over
				// 48 is rejected instead of sizing the buffer.
				if(nonceLength <= 48 && nonceLength > 0)
				{
					nonce = new byte[nonceLength];
					inStream.readFully(nonce, 0, nonce.length);
					sendAuthCode(new String(nonce), digestType);
					return -2;
				}
				else
				{
					Log.e(TAG, "[LoginResponse]nonceLength Error = " + nonceLength);
					return -4;
				}
				
    		}
    		
    		// Fixed part of the accepted-login body, 11 bytes: skipped byte (1), DST byte (1),
    		// port (2), timeout (4), control flag (1) and timezone (2). Of these, only timeout and
    		// timezone are stored in fields.
    		byte dstEnable = 0;
    		byte remain = 0;
            short remimPort = 0;
            remain = inStream.readByte();
            dstEnable = inStream.readByte();
            remimPort = inStream.readShort();
    		timeout = inStream.readInt();
    		byte controlFlag = inStream.readByte();

            timezone = inStream.readShort();
            WebEye.NSLog.d(TAG, "timezone(min) : " + timezone);

    		// Bodies longer than 11 bytes carry 7 more: an ignored short, the DST flag and the
    		// 32-bit capability word, bringing the total to 18.
    		if(resHeader.bodySize > 11)
    		{
	    		inStream.readShort(); // unused
	    		DSTEnable = inStream.readByte(); //add DST
	    		AddedFunction = inStream.readInt() & 0xFFFFFFFF; //new additional block for function mapping
	    		String.format("0x%02X", AddedFunction);
	    		// Each flag tests one bit. For example, a word of 0x40 has bit 6 set, so
	    		// isResolutionMap becomes 1; bit 14 is clear, so isPTZSupported also becomes 1.
	    		// This method only raises these flags, except isPTZSupported, which it sets either
	    		// way.
	    		if(((AddedFunction >> 6) & 1) == 1)
	    			isResolutionMap = 1;
	    		if(((AddedFunction >> 1) & 1) == 1)
	    			isPlaybackSecondStream = 1;
	    		// This bit is inverted: a clear bit 14 sets isPTZSupported to 1.
	    		if(((AddedFunction >> 14) & 1) == 0)
	    			isPTZSupported = 1;
	    		else
	    			isPTZSupported = 0;
	    		if(((AddedFunction >> 28) & 1) == 1)
	    			isServiceChannel = 1;
	    		if(((AddedFunction >> 30) & 1) == 1)
	    			isMultiFullframe = 1;
	    		if(((AddedFunction >> 31) & 1) == 1)
	    			isRemoteDVR = 1;
	    		// Bytes past 18 are skipped, except that a 41-byte body keeps its last four bytes
	    		// as a second capability word. For example, 41 gives 41 - 18 - 4 = 19 skipped
	    		// bytes, then AddedFunction2.
	    		if(resHeader.bodySize > 18)
	    		{
	    			// skip the remaining extended block
	    			int remain_size = resHeader.bodySize - 18;
	    			if(resHeader.bodySize==41){
	    				remain_size = remain_size - 4;// 2nd added function (Playback 2stream)
	    			}
	    			byte[] remain_data = new byte[remain_size];
	    			inStream.read(remain_data, 0, remain_data.length);
	    			
	    			if(resHeader.bodySize==41){
	    				AddedFunction2 = inStream.readInt() & 0xFFFFFFFF;
	    			}
	    			
	    			// Bit 0 of the second word sets this flag. For bodies over 18 bytes other than
	    			// 41, AddedFunction2 keeps its previous value, which is 0 unless an earlier
	    			// login set it.
	    			if(((AddedFunction2) & 1) == 1)	// if Playback 2stream supported
	    				isSupportSecondStreamPlayMethod2 = 1;
	    			else
	    				isSupportSecondStreamPlayMethod2 = 0;
	    		}
    		}

    	}
    	catch(IOException e){ 
            e.printStackTrace();
        }
    	return 0;
    }

    /**
     * Sends a site-open request: a header announcing a 24-byte body, then the site name
     * left-aligned in a zero-filled 24-byte field. Nothing is sent when there is no output stream.
     */
    public void openSite(String site) {
        byte[] header = new byte[WESP10_HEADER_SIZE];
        byte[] sitetag = new byte[24];
        writeHeader(header, TRANSMIT_REQ, WESP10_OPENSITE, 24);

        try {
            if (null == outStream) {
                return;
            }
            outStream.write(header);
            // The copy length is the character count. A name longer than 24 characters throws
            // ArrayIndexOutOfBoundsException, which the IOException handler does not catch. A
            // multi-byte character makes the copy stop before the name's last encoded bytes.
            System.arraycopy(site.getBytes(), 0, sitetag, 0, site.length());
            outStream.write(sitetag);
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends only the login request header on the current stream, without connecting. Returns -1
     * when there is no stream or the write fails, and reports a write failure to the service with
     * code -1.
     */
    public int WESPLogin() {
        byte[] header = new byte[WESP10_HEADER_SIZE];
		writeHeader(header, TRANSMIT_REQ, WESP10_LOGIN, 0);

        try {
            if (null == outStream) {
                return -1;
            }
            outStream.write(header, 0, header.length);
            outStream.flush();
        } catch (IOException e) {
        	webeyeParm.webeyeService.loginFail(webeyeParm, -1);
        	return -1;
        }
        return 0;
    }
    /**
     * request for login <br>
     * 1.connect
     * @see #connect(String, int, int, String)
     * 2.send login header
     * @see Service#loginFail(JWebEyeParm, int )
     * 
     * @return 0 on success, -1 if sending failed, -2 if connecting failed
     */
    public int RequestLogin(String sniHost){
    	// Cleared before each attempt so that the failure code below reflects only this connect.
    	socketTimeoutChecker = 0;
    	if (!connect(webeyeParm.address, webeyeParm.port, 5000, sniHost)) {
            isTryConnecting = false;
            // Code 1000 goes to the service when connect failed on a path that set the checker; -2
            // covers the paths where connect returned false without setting it.
            if(socketTimeoutChecker == 1){
            	webeyeParm.webeyeService.loginFail(webeyeParm, 1000);
            }else{
                webeyeParm.webeyeService.loginFail(webeyeParm, -2);
            }
            return -2;
        }
       
         
        // Connecting succeeded, so the attempt flag and any earlier network error are cleared
        // before the header is sent.
        isTryConnecting = false;
        isNetError = false;
        
        /*Version + TransmitType + CategoryId + CommandId + ErrorCode + BodySize*/
        byte[] header = new byte[WESP10_HEADER_SIZE];
        writeHeader(header, TRANSMIT_REQ, WESP10_LOGIN, 0);
        
		try {
            if (outStream != null) {
                // The write holds the stream's lock, so it cannot overlap connect or onDisconnect
                // closing that same stream under the same lock.
                synchronized (outStream) {
                    outStream.write(header, 0, header.length);
                    outStream.flush();
                }
            }
		} catch(NullPointerException e) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
        	return -1;
        } catch (IOException e) {
        	webeyeParm.webeyeService.loginFail(webeyeParm, -1);
        	return -1;
        } catch(IllegalArgumentException e) {
            webeyeParm.webeyeService.loginFail(webeyeParm, -1);
            return -1;
        }
        return 0;
    }

    
    /**
     * send authentication message 
     *  
     * @param digest nonce received from the server
     * @param digestType 1: MD5, 2: SHA-256
     */
    private int sendAuthCode(String digest, int digestType) {
    	// Needs a connected session and both credentials; if any is missing, it returns -1 before
    	// hashing.
    	if (null == webeyeParm || false == isConnected) {
            return -1;
        }
        if (null == webeyeParm.password || null == webeyeParm.username) {
            return -1;
        }

        try {

            byte[] header = new byte[WESP10_HEADER_SIZE];
            byte[] response = new byte[0];
            StringBuffer sb = new StringBuffer();
			// Two hashing schemes, chosen by package name. For the two names tested here, the
			// digest is hash(nonce + ':' + password). For any other name, it is hash(nonce + ':' +
			// base64(hash(password))). Hash is MD5 for digestType 1 and SHA-256 for 2. Any other
			// digestType leaves the response empty, so an empty string is sent.
			if(Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL")){
				if(digestType == 1){
					sb.append(digest).append(":").append(webeyeParm.password);
					response = new MD5().toDigest(sb.toString().getBytes());
				}else if(digestType == 2){
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					sb.append(digest).append(":").append(webeyeParm.password);
					md.update(sb.toString().getBytes());
					response = md.digest();
				}
			}else{
				if(digestType == 1){
					// response = nonce:base64(md5(password))
					// password는 원암호의 MD5값을 base64로 인코딩한 값
					byte[] tempResponse = new MD5().toDigest(webeyeParm.password.getBytes());
					String passwdMd5 = new String(Base64.encodeBase64(tempResponse));
					sb.append(digest).append(":").append(passwdMd5);
					response = new MD5().toDigest(sb.toString().getBytes());
				}else if(digestType == 2){
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					md.update(webeyeParm.password.getBytes());
					byte[] tempResponse = md.digest();
					String passwordHash = new String(Base64.encodeBase64(tempResponse));
					// The digest call above reset md, so this update starts a fresh hash. sb is
					// still empty at this point, so it then holds only the nonce, ':' and the
					// encoded password hash.
					md.update(sb.append(digest).append(":").append(passwordHash).toString().getBytes());
					response = md.digest();
				}

			}
            // The binary digest is sent as Base64 text: 16 MD5 bytes give 24 characters, and 32
            // SHA-256 bytes give 44.
            String responseToStr = new String(Base64.encodeBase64(response));
            byte[] username = webeyeParm.username.getBytes();
            byte[] passwd = responseToStr.getBytes();

            // The body is two length-prefixed fields. For example, a 5-byte user name with an MD5
            // response gives 4 + 4 + 5 + 24 = 37.
            writeHeader(header, TRANSMIT_CLI, WESP10_LOGIN, 4+4+username.length+passwd.length);

            if (null == outStream) {
                return -1;
            }
            outStream.write(header, 0, header.length);
            outStream.writeInt(username.length);
            outStream.write(username, 0, username.length);
            outStream.writeInt(passwd.length);
            outStream.write(passwd, 0, passwd.length);
            outStream.flush();

        } catch(IOException e) {
            return -1;
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * socket connection
     *
     * @param addr ipaddress
     * @param port port
     * @param connectTimeout not used, the connect timeout is fixed
     * @param sniHost SNI host name for SSL connections
     * @return true if connected
     */
    public boolean connect(String addr, int port, int connectTimeout,String sniHost) {
    	// The name is resolved first, so an unknown host fails before the old connection is
    	// touched. UnknownHostException is an IOException, so it returns false with
    	// socketTimeoutChecker set.
    	try {
			InetAddress address = InetAddress.getByName(addr);

			// Any previous socket and streams are closed and dropped, so a reconnect never leaves
			// the fields pointing at the old connection.
			if(socket != null) {
                synchronized (socket) {
                    socket.close();
                }
                socket = null;
            }
    		
			if(outStream != null) {
                synchronized (outStream){
                    outStream.close();
                }
                outStream = null;
            }
    		
			if(inStream != null) {
                synchronized (inStream) {
                    inStream.close();
                }
                inStream = null;
            }
    		
    		// TLS path: a new factory for each connect, a 5-second connect and read timeout, only
    		// TLSv1.1 and TLSv1.2 enabled, then the SNI name. The plain path uses the same
    		// 5-second limits.
    		if(webeyeParm.bSSL){
				ssl = createSSLSocket();
    			socket = (SSLSocket) ssl.createSocket();
    			socket.connect(new InetSocketAddress(address, port), 5000);
				socket.setSoTimeout(5000);
				((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
				setSNIHost(ssl, (SSLSocket) socket, sniHost);
    		}else{
                socket = new Socket();
                socket.connect(new InetSocketAddress(address, port), 5000);
                socket.setSoTimeout(5000);
            }
        }
    	catch (SocketException e) {
    		Log.e(TAG, "SocketException : " + e.toString());
            socketTimeoutChecker = 1;
    		return false;
		} 
    	catch (IOException e) {
    		Log.e(TAG, "IOException : " + e.toString());
            socketTimeoutChecker = 1;
    		return false;
		} 
    	catch (NullPointerException e){
    		Log.e(TAG, "NullPointerException : " + e.toString());
            socketTimeoutChecker = 1;
    		return false;
    	}
        catch(IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException : " + e.toString());
            socketTimeoutChecker = 1;
            return false;
        }
        
    	if(socket== null) {
    		Log.e(TAG, "socket null");
    		return false;
    	}
    	

        
        isConnected = true;

        if(socket != null) {
            try {
                synchronized (socket) {
                    // The 5-second read timeout set above is replaced by the shared timeout times
                    // 1000. For example, a login reply timeout of 30 gives 30000 ms; a value of 0
                    // or less is reset to 15000 first.
                    if (timeout <= 0) {
                        timeout = 15000;
                    }
                    socket.setSoTimeout(timeout * 1000);
                    socket.setSendBufferSize(16384);

                    // Input is buffered because headers and bodies are read a few bytes at a time.
                    // Output writes go straight to the socket stream, and callers flush after each
                    // packet.
                    inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    outStream = new DataOutputStream(socket.getOutputStream());
                }
            } catch (SocketException e) {
                Log.e(TAG, "SocketException");
                return false;
            } catch (IOException e) {
                Log.e(TAG, "IOException");
                return false;
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException");
                return false;
            }
            catch(IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException : " + e.toString());
                socketTimeoutChecker = 1;
                return false;
            }
        }

        return true;
    }

    /**
     * Tears down the session locally without sending anything. It marks the thread to stop, closes
     * both streams, drops the TLS factory, closes the socket and clears isConnected. An exception
     * on the way is printed and leaves isConnected unchanged. webeyeParm must be set, since the
     * log line reads it outside the try.
     */
    public void onDisconnect() {
        Log.d(TAG, "==============onDisconnect(" + webeyeParm.channelNum + ")============");
        isTryConnecting = false;

        try {
            stopThread();
            if (outStream != null) {
                synchronized (outStream) {
                    outStream.close();
                }
                outStream = null;
            }
            if (inStream != null) {
                synchronized (inStream) {
                    inStream.close();
                }
                inStream = null;
            }

            if(ssl != null){
                synchronized (ssl){
                    ssl = null;
                }
            }

            if (socket != null) {
                synchronized (socket) {
                    socket.close();
                }
                socket = null;
            }

            isConnected = false;

        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Only sends the disconnect request header; the socket is not closed here. Failures are
     * printed, and 0 is still returned.
     */
    protected int Disconnect() {

        byte[] header = new byte[WESP10_HEADER_SIZE];

        writeHeader(header, TRANSMIT_REQ, WESP10_DISCONNECT, 0);

        try {
            if (outStream != null) {
                outStream.write(header, 0, header.length);
                outStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Disconnect()");
        return 0;
	}

    /**
     * Only raises the flag; nothing here interrupts the thread or closes the socket.
     */
    private void stopThread() {
        isTerminate = true;
    }
    
    /**
     * WESP10 packet header
     */
    class JWESP10Header
    {
        /**
         * Fields of one parsed header. version and transmitType come from the high and low halves
         * of the first byte.
         */
        byte version;
        byte transmitType;
        byte categoryId;
        short commandId;
        int errorCode;
        int bodySize;
    }
    /**
     * Reads one 12-byte header in wire order, first zeroing every field so that a failure leaves
     * no stale values. Returns false with no stream, on any read error or timeout, or when
     * bodySize is negative. A non-zero errorCode is logged but still returns true.
     */
    protected boolean readHeader(JWESP10Header header) {
        header.version = 0;
        header.transmitType = 0;
        header.categoryId = 0;
        header.commandId = 0;
        header.errorCode = 0;
        header.bodySize = 0;

        if (null == inStream) {
            return false;
        }

        try {
            byte verType = inStream.readByte();
            // For example, a first byte of 0x21 gives version 2 and transmitType 1.
            header.version = (byte)(verType >> 4);
            header.transmitType = (byte)(verType & 0x0f);
            header.categoryId = inStream.readByte();
            header.commandId = inStream.readShort();
            header.errorCode = inStream.readInt();
            header.bodySize = inStream.readInt();
            if (header.errorCode != 0) {
                String debugLog = "Get Header Message\nVersion : " + header.version
                        + " TransmitType : " + header.transmitType
                        + " CategoryId : " + header.categoryId
                        + " CommandId : " + header.commandId
                        + " ErrorCode : " + Integer.toHexString(header.errorCode)
                        + " BodySize : " + header.bodySize;
                Log.e(TAG, debugLog);
            }
            // DataInputStream reads big-endian, so a size with its top bit set is negative and is
            // rejected here rather than used as a length.
            if ( header.bodySize < 0) {
            	Log.e(TAG, "--------------------readHeader fail");
            	return false;
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "readWesp10Header1 SocketTimeoutException ", e);
            return false;
        } catch (EOFException e) {
            Log.e(TAG, "readWesp10Header1 EOFException ", e);
            return false;
        } catch (SocketException e) {
            Log.e(TAG, "readWesp10Header1 SocketException ", e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, "readWesp10Header1 IOException ", e);
            return false;
        } catch (NullPointerException e) {
            Log.e(TAG, "readWesp10Header1 NullPointerException ", e);
            return false;
        }

        return true;
    }

    /**
     * Same parse as readHeader(JWESP10Header), but logs every header when isLogPrint is true
     * instead of only those with an error. It has no NullPointerException handler.
     */
    protected boolean readHeader(JWESP10Header header, boolean isLogPrint) {
        header.version = 0;
        header.transmitType = 0;
        header.categoryId = 0;
        header.commandId = 0;
        header.errorCode = 0;
        header.bodySize = 0;

        if (inStream == null) {
            return false;
        }

        try {
            byte verType = inStream.readByte();
            header.version = (byte)(verType >> 4);
            header.transmitType = (byte)(verType & 0xf);
            header.categoryId = inStream.readByte();
            header.commandId = inStream.readShort();
            header.errorCode = inStream.readInt();
            header.bodySize = inStream.readInt();
            if (isLogPrint == true) {
                String debugLog = "Get Header Message 2\nVersion : " + header.version
                        + " TransmitType : " + header.transmitType
                        + " CategoryId : " + header.categoryId
                        + " CommandId : " + header.commandId
                        + " ErrorCode : " + Integer.toHexString(header.errorCode)
                        + " BodySize : " + header.bodySize;
                Log.e(TAG, debugLog);
            }
            if ( header.bodySize < 0) {
            	Log.e(TAG, "--------------------readHeader fail");
            	return false;
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "readWesp10Header1 SocketTimeoutException ", e);
            return false;
        } catch (EOFException e) {
            Log.e(TAG, "readWesp10Header1 EOFException ", e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, "readWesp10Header1 IOException ", e);
            return false;
        }

        return true;
    }

    /**
     * Fills a caller-supplied header array in place and returns the same array. Byte 0 carries the
     * transmit type in its low four bits, byte 1 the category, bytes 2-3 the command id and bytes
     * 8-11 the body size, both big-endian. Bytes 4-7, the error code, are left untouched, which is
     * zero for the fresh arrays every caller here passes.
     */
    protected byte[] writeHeader(byte[] body, int nTransmitType, int nCmdType, int nBodySize)
    {
        body[0] = (byte)(0xA0 | nTransmitType);
        body[1] = (byte)category;
        body[2] = (byte)((nCmdType >> 8) & 0xFF);
        body[3] = (byte)(nCmdType & 0xFF);

        // For example, a body size of 300 gives the bytes 0x00, 0x00, 0x01, 0x2C.
        body[8] = (byte)((nBodySize >> 24) & 0xFF);
        body[9] = (byte)((nBodySize >> 16) & 0xFF);
        body[10] = (byte)((nBodySize >> 8) & 0xFF);
        body[11] = (byte)(nBodySize & 0xFF);

        return body;
    }

    /**
     * Synchronized on this instance, so two keep-alives from different threads never overlap.
     * Returns -1 without a connected session or on a write failure, -2 with no stream, and 0 once
     * sent.
     */
    protected synchronized int sendKeepAlive() {

    	if (null == webeyeParm || false == isConnected) {
            return -1;
        }
        
        byte[] header = new byte[WESP10_HEADER_SIZE];
        writeHeader(header, TRANSMIT_CLI, WESP10_KEEPALIVE, 0);
        
        if (outStream == null) {
            return -2;
        }
        
        try {            
        	Log.d(TAG, "KeepAlive header : "+ header + " length : " + header.length + " outStream.size : " + outStream.size()); 
            outStream.write(header, 0, header.length);
            outStream.flush();
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "sendKeepAlive fail~!!", e);

        }
        return -1;
    }


}
