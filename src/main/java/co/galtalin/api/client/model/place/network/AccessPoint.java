package co.galtalin.api.client.model.place.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A single access point that supports a particular Wi-Fi network, identified by its MAC address.
 *
 */
public class AccessPoint {
  /**
   * Unknown frequency usage in MHz.
   */
  private static final int UNKNOWN_FREQUENCY_MHZ = -1;
  
  /**
   * MAC address for an unknown access point.
   */
  private static final String UNKNOWN_MAC_ADDRESS = "00:00:00:00:00:00";
  
  /**
   * The frequency of the access point in MHz, or <code>-1</code> if unknown.
   */
  @Expose @SerializedName("frequency_mhz")
  private int frequencyMHz;
  
  /**
   * The Media Access Control address. This identifies one of the access points belonging to a
   * particular service set identifier (SSID.)
   */
  @Expose @SerializedName("mac_address")
  private String macAddress;
  
  /**
   * Access point ID, if known.
   */
  @Expose(serialize=false)
  private Long id;
  
  /**
   * Create an access point with totally unknown Wi-Fi access point values.
   */
  public AccessPoint() {
    // Both MAC address and frequency are unknown here: the MAC is null and the frequency is -1.
    this(null);
  }
  
  /**
   * Create an access point with a known MAC address, but unknown other fields.
   * 
   * @param macAddress the MAC address of the access point.
   */
  public AccessPoint(String macAddress) {
    // -1 is the marker for an unknown frequency, which getFrequencyMHz() then returns.
    this(macAddress, UNKNOWN_FREQUENCY_MHZ);
  }
  
  /**
   * Create an access point with a known MAC address.
   * 
   * @param macAddress the MAC address of the access point.
   * @param frequencyMHz the frequency used by the access point in MHz.
   */
  public AccessPoint(String macAddress, int frequencyMHz) {
    // The MAC address is stored exactly as given, without any format or case normalization.
    // WifiNetwork compares it case-sensitively, so the stored form must match the form used in
    // lookups.
    this.macAddress = macAddress;
    this.frequencyMHz = frequencyMHz;
  }
  
  /**
   * Get the frequency used in MHz.
   * 
   * @return frequency used by this access point in MHz.
   */
  public int getFrequencyMHz() { return frequencyMHz; }
  
  /**
   * Access point ID.
   * 
   * @return the ID if known, or <code>null</code> if it is not known.
   */
  public Long getId() { return id; }
  
  /**
   * @return MAC address as set on this object. It is not modified by this object after being set.
   */
  public String getMacAddress() {
    return macAddress;
  }
  
  /**
   * See {@link #getFrequencyMHz()}.
   * 
   * @param frequencyMHz the frequency used by this access point in MHz.
   */
  public void setFrequencyMHz(int frequencyMHz) {
    this.frequencyMHz = frequencyMHz;
  }
}
