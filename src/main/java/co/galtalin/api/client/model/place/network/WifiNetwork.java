package co.galtalin.api.client.model.place.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An object which holds the metadata describing a particular SSID which belongs to the Wi-Fi
 * provider.
 * 
 */
public class WifiNetwork {
  /**
   * Virtual security constant for an open Wi-Fi (unsecured) access point.
   */
  public static final String SECURITY_NONE = "NONE";
  
  /**
   * WEP security
   */
  public static final String SECURITY_WEP = "WEP";
  
  /**
   * WPA security
   */
  public static final String SECURITY_WPA = "WPA";
  
  /**
   * WPA2 security
   */
  public static final String SECURITY_WPA2 = "WPA2";

  /**
   * Placeholder value for an unknown SSID.
   */
  private static final String UNKNOWN_SSID = "unknown";

  /**
   * Android SSID value for unknown SSID.
   */
  private static final String UNKNOWN_SSID_ANDROID = "<unknown ssid>";

  /**
   * Foreign key ID, unset by default.
   */
  @Expose(serialize=false)
  private Long id;
  
  /**
   * SSID of this particular network.
   */
  @Expose
  private String ssid; 
  
  /**
   * The type of security protection for this network.
   */
  @Expose
  private String security;
  
  /**
   * The list of access points that are known about the Wi-Fi provider.
   */
  @Expose @SerializedName("access_points")
  private List<AccessPoint> accessPoints;
  
  /**
   * Create an empty Wi-Fi network with unknown SSID and security.
   */
  public WifiNetwork() {
    // SSID, security and access points all start as null.
    this(null, null);
  }

  /**
   * Create a Wi-Fi network with a known SSID and security level, but no access point information.
   * 
   * @param ssid the human name of this SSID, can reasonably be unknown.
   * @param security type of security protection, should be reasonably non-empty, but can be left
   * unknown.
   */
  public WifiNetwork(String ssid, String security) {
    // Access points stay null rather than empty, so readers must expect a null list.
    this(ssid, security, null);
  }
  
  /**
   * Create a Wi-Fi network from existing information.
   * 
   * @param ssid the human name of this SSID, can reasonably be unknown.
   * @param security type of security protection, should be reasonably non-empty, but can be left
   * unknown.
   * @param accessPoints the list of access points that reportedly serve this network.
   */
  public WifiNetwork(String ssid, String security, List<AccessPoint> accessPoints) {
    this.ssid = ssid;
    this.security = security;
    // The list is kept as given, not copied, and may be null.
    this.accessPoints = accessPoints;
  }
  
  /**
   * Get the first access point from the list with the given MAC address.
   * 
   * @param macAddress the case-sensitive MAC address.
   * 
   * @return the found Access Point, if found, or <code>null</code> if there is no access point
   * with the given MAC address.
   */
  public AccessPoint getAccessPointByMacAddress(String macAddress) {
    if (accessPoints != null) {
      for (AccessPoint accessPoint : accessPoints) {
        // Exact, case-sensitive comparison that returns the first access point found. Differently
        // formatted MAC addresses do not match. An access point without one is skipped.
        if (accessPoint.getMacAddress() != null && accessPoint.getMacAddress().equals(macAddress)) {
          return accessPoint;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Get the access points for this network.
   * 
   * @return a list of known access points serving this network.
   */
  public List<AccessPoint> getAccessPoints() {
    // May be null when no access point list was given.
    return accessPoints;
  }
  
  /**
   * Get foreign key ID.
   * 
   * @return the ID if known, or <code>null</code> if unset.
   */
  public Long getId() { return id; }
  
  /**
   * Get the Service Set Identifier (SSID) name of this Wi-Fi.
   * 
   * @return the SSID name if known, or <code>null</code> if unknown.
   */
  public String getSSID() { return ssid; }
  
  /**
   * Get the security level of this Wi-Fi.
   * 
   * @return the security level, or <code>null</code> if unknown.
   */
  public String getSecurity() { return security; }
  
  /**
   * Set the list of access points that serve the SSID.
   * 
   * @param accessPoints access points which are known to serve the network.
   */
  public void setAccessPoints(List<AccessPoint> accessPoints) {
    // Replaces the stored reference and may be null, which getAccessPointByMacAddress() treats as
    // having no access points.
    this.accessPoints = accessPoints;
  }
}
