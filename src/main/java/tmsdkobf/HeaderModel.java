/*
 * A header row takes both its title and its sectionTitle from ListSections.TITLES, so section must
 * be 0 or 1.
 */
package tmsdkobf;

/**
 * Section header row; title is the text shown.
 */
public class HeaderModel extends BaseModel {
    public String title;

    public HeaderModel(int section) {
        this.section = section;
        sectionTitle = title = ListSections.TITLES[section];
    }
}
