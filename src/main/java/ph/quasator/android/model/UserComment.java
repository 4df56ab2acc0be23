/*
 * Holds one forum comment as plain strings that start as null and change only through the setters.
 * Nothing here parses or checks a value, so an id or date reads back exactly as it was set.
 */
package ph.quasator.android.model;

/**
 * A comment posted on a forum topic.
 */
public class UserComment {

    /**
     * Identifies the comment record; no check here ties it to the event or author fields.
     */
    private String id;
    private String message;
    /**
     * Kept as text, so any date parsing or formatting is left to the code that reads it.
     */
    private String createdAt;
    private String postedBy;
    private String economyRepresented;
    private String eventId;
    private String createdBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getEconomyRepresented() {
        return economyRepresented;
    }

    public void setEconomyRepresented(String economyRepresented) {
        this.economyRepresented = economyRepresented;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
}
