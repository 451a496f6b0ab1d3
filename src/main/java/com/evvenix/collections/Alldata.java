/*
 * Mutable record for one collection entry: date, remarks, collector and amount are all kept as
 * strings, plus an int serial number, filled through the five-argument constructor or the setters.
 * Adapter reads the date as yyyy-MM-dd text and the amount as a numeric string, and does not
 * display the serial number.
 */
package com.evvenix.collections;

public class Alldata {
    private String date;
    private String remarks;
    private String collectedby;
    private String collectedamt;
    private int slno;

    /**
     * Leaves every string null and slno at 0 until the setters are called.
     */
    public Alldata(){

    }

    public Alldata(String date, String remarks, String collectedby, String collectedamt, int slno)
    {
        this.date = date;
        this.remarks = remarks;
        this.collectedby = collectedby;
        this.collectedamt = collectedamt;
        this.slno = slno;
    }

    public String getRemarks() {
            return remarks;
        }

    public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

    public String getCollectedby() {
            return collectedby;
        }

    public void setCollectedby(String collectedby) {
            this.collectedby = collectedby;
        }

    public String getCollectedamt() {
            return collectedamt;
        }

    public void setCollectedamt(String collectedamt) {
            this.collectedamt = collectedamt;
        }

    public String getDate() {
            return date;
        }

    public void setDate(String date) {
            this.date = date;
        }

    public int getSlno() {
        return slno;
    }

    public void setSlno(int slno) {
        this.slno = slno;
    }
}
