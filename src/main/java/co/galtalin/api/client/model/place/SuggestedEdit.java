/*
 * A change to a place proposed by a user, as a key such as KEY_NAME and a new value. Under a Gson
 * that honors @Expose, only the key and value are written out; the status, id and timestamps come
 * back from the server. Status is one of the three two-letter codes below.
 */
package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SuggestedEdit {

    public static final String KEY_NAME = "name";


    /**
     * The status codes are compared with the status field as plain strings.
     */
    public static final String STATUS_PENDING_REVIEW = "PR";

    public static final String STATUS_ADMIN_REJECTED = "AR";

    public static final String STATUS_ADMIN_ACCEPTED = "AA";

    @Expose()
    private String key;

    @Expose()
    private String value;

    @Expose(serialize = false)
    private String status;

    @Expose(serialize = false)
    @SerializedName("created_at")
    private Date createdAt;

    @Expose(serialize = false)
    @SerializedName("updated_at")
    private Date updatedAt;


    @Expose(serialize = false)
    private Long id;

    public SuggestedEdit() {
        this(null, null);
    }

    /**
     * Status is left null; a new edit gets a status only when the server returns it.
     */
    public SuggestedEdit(final String key, final String value) {
        this.id = null;
        this.key = key;
        this.value = value;
        this.createdAt = null;
        this.updatedAt = null;
    }

    /**
     * Key, value, status and timestamps are copied by reference, so the two edits share the same
     * Date objects.
     */
    public SuggestedEdit(final SuggestedEdit suggestedEdit) {
        this.key = suggestedEdit.getKey();
        this.value = suggestedEdit.getValue();
        this.status = suggestedEdit.getStatus();
        this.createdAt = suggestedEdit.getCreatedAt();
        this.updatedAt = suggestedEdit.getUpdatedAt();
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getValue() {
        return value;
    }


}
