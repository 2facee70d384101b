package tmsdkobf;

/**
 * A row of the Wi-Fi list: he is the title of the section the row belongs to, hd its index in
 * cu.hc.
 */
public class cv {
    public String he;
    public int hd;
}
