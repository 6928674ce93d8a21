/*
 * Holds one event's data as plain fields with getters and setters, which the list adapter reads to
 * fill a row.
 */
package com.pellario.xcelcorp.quint.model;

public class Event {
    /**
     * Stays 0 until setId is called; this value is what row clicks report.
     */
    private int id;

    private String title = "";
    private String subtitle= "";
    /**
     * The default false means a new event shows the grey tick.
     */
    private Boolean selected = false;
    private String paymentStatus ="0";
    /**
     * Fee and payment status are strings. The default fee "0" means a new event shows no paid tag
     * until setFee gives it another value.
     */
    private String fee="0";
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle =subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
    public Boolean getSelected(){
        return  this.selected;
    }
    public String getFee(){
        return this.fee;
    }
}
