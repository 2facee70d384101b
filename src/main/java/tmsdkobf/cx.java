package tmsdkobf;

/**
 * Section header row; aj is the text shown.
 */
public class cx extends cv {
    public String aj;

    public cx(int section) {
        hd = section;
        he = aj = cu.hc[section];
    }
}
