package app.proxy;

import com.dorritix.net.EncodingUtils;
import com.dorritix.net.ProxyDetector;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import app.chat.net.RefreshSettings;
import http.ChatSocket;
import net.http.ProxyOptions;

import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ProxyConfig {

    public static final String NONE_MODE = "NONE";

    public static final String AUTO_MODE = "AUTOPROXY";

    public static final String SOCKS_PREFIX = "SOCKS.";

    public static final String HTTP_PREFIX = "HTTP.";

    /**
     * Snapshot taken on the first apply. Every later apply restores it, so proxy properties from
     * earlier settings do not linger.
     */
    public static Properties savedSystemProperties = null;

    static Properties currentConfig = null;

  static int rememberMinutes = 0;

  static long lastFailureTime = 0L;

  /**
   * @param config
   * @param useTempConfig
   * @return
   */
  public static boolean applyProxySettings(Properties config, boolean useTempConfig) {
    // Keep the original system properties on the first call and restore them on later calls
    try {
      if (savedSystemProperties == null) {
        savedSystemProperties = (Properties) System.getProperties().clone();
      } else {
        // A clone is restored so that later setProperty calls never alter the snapshot.
        System.setProperties((Properties) savedSystemProperties.clone());
      }
    } catch (Throwable ignored) {
    }

    // The manual handler is installed only on the first apply. It reads currentConfig on every
    // request, so later configs need no new handler. This step is skipped if ProxyManager.init has
    // not run.
    if (currentConfig == null) {
      final ManualProxyCredentials c = new ManualProxyCredentials();
      if (ProxyManager.getInstance() != null)
        ProxyManager.getInstance().setProxyHandler(c);
    }

    currentConfig = config;

    // A permanent apply resets the shared remember period and failure time, so the next proxy
    // challenge prompts again.
    if (!useTempConfig) {
      rememberMinutes = 0;
      lastFailureTime = 0;

      // With a SOCKS host in the system properties the connection goes direct
      final boolean use = applyStaticProxySettings(config);

      if (use)
        return installProxyMode(config, NONE_MODE);
      else
        return installProxyMode(config, AUTO_MODE);
    }

    // A temporary config tries the manual HTTP proxy first and falls back to SOCKS.
    final boolean success = installProxyMode(config, HTTP_PREFIX);

    if (!success)
      return installProxyMode(config, SOCKS_PREFIX);
    else
      return true;

  }

  /**
   * Runs automatic proxy detection when AutoDetectProxy is 1, otherwise sets the system
   * properties for the manually configured SOCKS and HTTP(S) proxies.
   *
   * @return whether a SOCKS proxy host is set in the system properties
   */
  public static boolean applyStaticProxySettings( Properties config) {

    try {
      // A missing AutoDetectProxy setting means auto-detection.
      if ( config.getProperty("AutoDetectProxy", "1").equals("1")) {

        ProxyDetector.detectProxy();

      } else {

        // Set manual proxy settings if they are enabled
        if (  config.getProperty(SOCKS_PREFIX + "EnableProxy",  "0").equals("1") &&
                config.getProperty(SOCKS_PREFIX + "Host", "").length() != 0  ) {

          System.setProperty("socksProxySet", "true");

          System.setProperty("socksProxyHost",  config.getProperty(SOCKS_PREFIX + "Host",""));

          String port = config.getProperty(SOCKS_PREFIX + "Port", "");
          // Port 1080 is the standard SOCKS port.
          if (port.length() == 0)
            port = "1080";

          System.setProperty("socksProxyPort", port);
        }


        if (  config.getProperty(HTTP_PREFIX + "EnableProxy", "0").equals("1") ) {

          String host = config.getProperty(HTTP_PREFIX + "Host", "");
          if (host.length() != 0) {
            System.getProperties().put("http.proxySet", "true");
            System.setProperty("http.proxyHost", host);
            String port = config.getProperty(HTTP_PREFIX + "Port", "");
            if (port.length() == 0)
              port = "80";

            System.setProperty("http.proxyPort", port);

          }

          // HTTPS falls back to the HTTP host, then the HTTP port, then port 80. For example, if
          // only Host is set, https.proxyHost is that host and the port is 80.
          String secureHost = config.getProperty(HTTP_PREFIX + "SecureHost",  "");
          if (secureHost.length() == 0)
            secureHost = config.getProperty(HTTP_PREFIX + "Host",  "");

          if (secureHost.length() != 0) {
            System.getProperties().put("https.proxySet",  "true");
            System.setProperty("https.proxyHost", secureHost);
            String port = config.getProperty(HTTP_PREFIX + "SecurePort",  "");

            if (port.length() == 0) {
              port = config.getProperty(HTTP_PREFIX + "Port",  "");
            }

            if (port.length() == 0) {
              port = "80";
            }

            System.setProperty("https.proxyPort", port);

          }
        }
      }

      // This is also true when detection or the restored snapshot set socksProxyHost.
      return System.getProperty("socksProxyHost") != null;

    } catch (Throwable ignored) {}

    // Any failure is treated as having no SOCKS proxy.
    return false;

  }

  public static boolean hasProxyType(Properties config) {
    return config.getProperty("PROXY_TYPE") != null
            && !"DIRECT".equals(config.getProperty("PROXY_TYPE"));
  }


  /**
   * Builds the proxy options for the given mode and installs them.
   *
   * @param config
   * @param suffix
   * @return
   */
  public static boolean installProxyMode(Properties config,  String suffix) {

    String proxyHost;
    Properties proxyOptions = new Properties();

    // The mode is compared by reference, so callers must pass these constants themselves. An equal
    // string matches no branch and installs empty options.
    if (suffix == NONE_MODE) {

      proxyOptions.setProperty("PROXY_TYPE", "DIRECT");

    } else {
      if (suffix == AUTO_MODE) {

        // applyManualHttpProxy leaves PROXY_TYPE set to HTTP even when it returns false. A
        // detected https.proxyHost is therefore installed as an HTTP proxy.
        if (!applyManualHttpProxy(proxyOptions, config)) {
          try {
            if (System.getProperty("https.proxyHost") == null) {

              // No proxy was detected
              proxyOptions.setProperty("PROXY_TYPE", "DIRECT");

            } else {

              proxyHost = System.getProperty("https.proxyHost");
              String proxyPort = System.getProperty("https.proxyPort");
              System.out.println("Proxy Detected.  https Host = "+ proxyHost +", Port = "+ proxyPort);

              proxyOptions.setProperty("PROXY_HOST", proxyHost);
              proxyOptions.setProperty("PROXY_PORT", proxyPort);
            }
          } catch (Throwable ex) {
            proxyOptions.setProperty("PROXY_TYPE", "DIRECT");
          }
        }
      } else if ( suffix == HTTP_PREFIX) {

        if (!applyManualHttpProxy(proxyOptions, config))
          return false;


      } else if (suffix == SOCKS_PREFIX) {
        boolean enableProxy = config.getProperty(suffix + "EnableProxy", "0").equals("1");
        proxyOptions.setProperty("PROXY_TYPE", "SOCKS");
        if (!enableProxy) {
          return false;
        }

        proxyHost = config.getProperty(suffix + "Host", "");
        if (proxyHost.length() == 0) {
          return false;
        }

        proxyOptions.setProperty("PROXY_HOST", proxyHost);
        String proxyPort = config.getProperty(suffix + "Port", "");

        if (proxyPort.length() == 0) {
          proxyPort = "1080";
        }

        proxyOptions.setProperty("PROXY_PORT", proxyPort);
        // Credentials are returned only when both EnableProxy and EnableAuthentication are 1. A
        // single-line result sets USER without PASSWD.
        String[] logonInfo = decryptCredentials(config, suffix);

        if (logonInfo != null) {
          proxyOptions.setProperty("USER", logonInfo[0]);
          final boolean pwdPresent = logonInfo.length > 1;
          if (pwdPresent)
            proxyOptions.setProperty("PASSWD", logonInfo[1]);
        }
      }
    }
    // On failure this returns false, which lets a temporary HTTP attempt fall back to SOCKS.
    try {

      ChatSocket.setProxyOptions(new ProxyOptions(proxyOptions));

    } catch (Throwable ex) {
      return false;
    }

    return true;

  }

  /**
   * Fills the options from the manually configured HTTP(S) proxy.
   *
   * @param proxyOptions
   * @return false if automatic detection is on or no manual HTTP proxy is configured
   */
  private static boolean applyManualHttpProxy(Properties proxyOptions, Properties config) {

    boolean enableProxy;
    String host;
    String port;
    String prefix = HTTP_PREFIX;
    String[] logonInfo;

    // PROXY_TYPE is set first and left in place on every false return; AUTO mode relies on this.
    proxyOptions.setProperty("PROXY_TYPE", "HTTP");

    if (config.getProperty("AutoDetectProxy", "1").equals("1"))
      return false;
    else {

      enableProxy = config.getProperty(prefix + "EnableProxy", "0").equals("1");
      if (!enableProxy) {
        return false;

      }

      // Here the secure host and port come first, whereas the system properties prefer the plain
      // ones.
      host = config.getProperty(prefix + "SecureHost", "");
      if (host.length() == 0) {
        host = config.getProperty(prefix + "Host", "");
      }

      if (host.length() == 0) {
        return false;
      }

      proxyOptions.setProperty("PROXY_HOST", host);

      port = config.getProperty(prefix + "SecurePort", "");
      if (port.length() == 0) {
        port = config.getProperty(prefix + "Port", "");
      }

      if (port.length() == 0) {
        port = "80";
      }

      proxyOptions.setProperty("PROXY_PORT", port);

      logonInfo = decryptCredentials(config, prefix);
      if (logonInfo != null) {
        proxyOptions.setProperty("USER", logonInfo[0]);
        final boolean pwdPresent = (logonInfo.length > 1);
        if (pwdPresent)
          proxyOptions.setProperty("PASSWD", logonInfo[1]);
      }
    }

    System.out.println("Manual Proxy Detected.  https Host = "+ proxyOptions.getProperty("PROXY_HOST")  + ", Port = " + proxyOptions.getProperty("PROXY_PORT"));

    return true;
  }

  /**
   * Decrypts the stored user name and password of the proxy with the given prefix.
   *
   * @param config
   * @param proxyPrefix
   * @return user name and password, or null if authentication is off or decryption fails
   */
  static String[] decryptCredentials(Properties config, String proxyPrefix) {

    String secret;
    boolean enabledProxy = config.getProperty(proxyPrefix + "EnableProxy", "0").equals("1");
    boolean enabledAuth = config.getProperty(proxyPrefix + "EnableAuthentication",  "0").equals("1");

    // With the proxy or its authentication off, this returns null without logging.
    if (enabledProxy && enabledAuth) {
      secret = config.getProperty(proxyPrefix + "Authentication", "");
    } else {
      return null;
    }

    try {

      // The key depends on the proxy host, so changing the host after saving leaves stored
      // credentials undecryptable. That failure is logged and null is returned.
      SecretKeySpec keySpec = new SecretKeySpec(
           buildDesKey( 2005,  config.getProperty(proxyPrefix + "Host", "") ),   "DESede");

      // Create a new Cipher that will use our key to decrypt data that was encrypted with it
      Cipher cipher = Cipher.getInstance("DESede");

      // Initialize the cipher for decryption using the key
      cipher.init(Cipher.DECRYPT_MODE, keySpec);

      // Decode and decrypt the authentication string after its first three characters
      byte[] decryptedBytes = cipher.doFinal( EncodingUtils.decode(secret.substring(3))  );

      // The decrypted data is one packed string with the user name and password separated by a
      // newline.
      return StringUtils.split(RefreshSettings.readPackedString(decryptedBytes, 0), '\n');
    } catch (Throwable ex) {

      UVCLogger.logException(ex, "decryptUsernamePassword failed: " + ex, false);

      return null;
    }
  }

  /**
   * The result is always exactly 24 bytes, the DESede key length. The hex of an int is at most 8
   * characters, plus at most 10 more. For example, salt 255 and host abcdefghijkl give FF, then
   * cdefghijkl, then twelve zeros.
   */
  static byte[] buildDesKey(int salt, String rightSplit) {

    // The salt in upper-case hex, then the last ten characters of the string, padded with '0' to 24 characters
    final StringBuilder sb = new StringBuilder();
    sb.append(Integer.toHexString(salt).toUpperCase());
    int pos = rightSplit.length() - 10;
    if (pos < 0)
      pos = 0;
    sb.append(rightSplit.substring(pos));
    while( sb.length() < 24 ) {
      sb.append('0');
    }

    try {
      // Non-ASCII host characters become '?', keeping one byte per character.
      return sb.toString().getBytes("US-ASCII");
    } catch ( Throwable ignored)   {
      return sb.toString().getBytes();
    }
  }
}
