package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the dispatch_status table.
 */
public class DispatchStatus {
    /**
     * A long id, as in the other lookup tables, unlike Booking's int.
     */
    private long id;
    /**
     * Code, category and operation are kept as the table's text; nothing here checks their values.
     */
    private String code;
    private String category;
    private String operation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
