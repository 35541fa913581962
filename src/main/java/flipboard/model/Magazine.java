/*
 * JSON model of a magazine with its visibility, dates, cover, author and link. Instances come
 * either from a stored JSON descriptor through magazineFromDatabaseHandler or from the
 * four-argument constructor, which builds a local placeholder flagged isDummyMagazine.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.DatabaseHandler;

import java.util.Map;

public class Magazine extends JsonSerializable {

    public boolean magazineCanChangeVisibility;
    public boolean magazineIsDefault;
    public long magazineDateCreated;
    public long magazineDateLastPosted;
    public String magazineCoverItemId;
    public String magazineCategory;

    public String magazineVisibility;

    public String magazineTarget;

    public Image image;

    public String remoteid;
    public String service;
    public String feedType;
    public String title;
    public String description;
    public Author author;
    public String imageURL;
    public String sectionTitle;

    public Map link;
    public int defaultMagazineDrawableId;
    public boolean isDummyMagazine;

    public Magazine() {

    }

    /**
     * Only title, visibility, drawable id and link are set; every other field keeps its default.
     */
    public Magazine(String title, String visibility, int magazineDrawableId, Map link) {
        this.title = title;
        this.magazineVisibility = visibility;
        this.defaultMagazineDrawableId = magazineDrawableId;
        this.link = link;
        this.isDummyMagazine = true;
    }

    /**
     * Returns null when the row has no "descriptor" blob; otherwise deserializes the bytes as a
     * Magazine.
     */
    public static Magazine magazineFromDatabaseHandler(DatabaseHandler databaseHandler) {
        byte[] descriptorBytes = databaseHandler.getBlob("descriptor");
        if (descriptorBytes != null) {
            return JsonSerializationWrapper.fromJsonBytes(descriptorBytes, Magazine.class);
        }
        return null;
    }

    public boolean isMagazineVisible() {
        // A missing visibility counts as public; any other value, such as "private", is not
        // visible.
        return magazineVisibility == null || magazineVisibility.equals("public");
    }
}
