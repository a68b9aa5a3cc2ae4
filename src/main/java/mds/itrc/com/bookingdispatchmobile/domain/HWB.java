/*
 * Holds one waybill record as plain mutable fields, each with a getter and setter. The fields
 * match the hwb table columns defined in MySQLiteHelper, with id standing for hwb_id. Nothing is
 * validated, so unset strings stay null and unset ints stay 0.
 */
package mds.itrc.com.bookingdispatchmobile.domain;

public class HWB {
    private int id;
    private String hwbNo;
    private String hwbTime;
    private String destinationStation;
    private String itemProduct;
    /**
     * Stored as an int flag. The hwb table declares is_encode as tinyint(1) not null with default
     * 0, so rows inserted without it read back as 0.
     */
    private int isEncode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHwbNo() {
        return hwbNo;
    }

    public void setHwbNo(String hwbNo) {
        this.hwbNo = hwbNo;
    }

    public String getHwbTime() {
        return hwbTime;
    }

    public void setHwbTime(String hwbTime) {
        this.hwbTime = hwbTime;
    }

    public String getDestinationStation() {
        return destinationStation;
    }

    public void setDestinationStation(String destinationStation) {
        this.destinationStation = destinationStation;
    }

    public String getItemProduct() {
        return itemProduct;
    }

    public void setItemProduct(String itemProduct) {
        this.itemProduct = itemProduct;
    }

    public int getIsEncode() {
        return isEncode;
    }

    public void setIsEncode(int isEncode) {
        this.isEncode = isEncode;
    }
}
