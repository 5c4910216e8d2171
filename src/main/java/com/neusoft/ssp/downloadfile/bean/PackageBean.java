/*
 * Pairs the download details for the phone app and the car app, each a DownloadUrlBean. toString
 * nests their own text and prints null for a missing side.
 */
package com.neusoft.ssp.downloadfile.bean;

public class PackageBean {
    private DownloadUrlBean phone;
    private DownloadUrlBean car;

    public DownloadUrlBean getPhone() {
        return phone;
    }

    public void setPhone(DownloadUrlBean phone) {
        this.phone = phone;
    }

    public DownloadUrlBean getCar() {
        return car;
    }

    public void setCar(DownloadUrlBean car) {
        this.car = car;
    }

    @Override
    public String toString() {
        return "PackageBean [phone=" + phone + ", car=" + car + "]";
    }

}
