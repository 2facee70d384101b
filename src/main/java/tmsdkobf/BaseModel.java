/*
 * Fields every list row carries; ListPresenter compares sectionTitle to decide how a tapped
 * network connects.
 */
package tmsdkobf;

/**
 * A row of the Wi-Fi list: sectionTitle is the title of the section the row belongs to, section
 * its index in ListSections.TITLES.
 */
public class BaseModel {
    public String sectionTitle;
    public int section;
}
