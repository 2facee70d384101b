/*
 * Plain data holder for one entry of the Wi-Fi list, filled through public fields; latency and
 * score start at -1 until a measurement or connection attempt sets them.
 */
package tmsdkobf;

/**
 * A network of the Wi-Fi list, made from the strongest scan result of its SSID.
 */
public class WifiModel extends BaseModel {
    public String SSID;
    /** The scan result's security flags, e.g. "[WPA2-PSK-CCMP][ESS]". */
    public String capabilities;
    public String description;
    /** Signal level 0 (weak) to 2 (strong). */
    public int level;
    /** 1: a free network within the thresholds. */
    public int quality;
    /** Latency in ms; -1 while not measured. */
    public float latency = -1;
    /** Score 0 to 5 stars from this network's connection success rate; -1 before any attempt. */
    public int score = -1;
}
