/*
 * Plain record of one GPS fix for a device: IMEI, bearing, coordinates, speed and altitude, plus
 * time and the province, city and district names. Every value is kept as a string with no parsing
 * or range check, so the number format is whatever the caller supplies.
 */
package com.neusoft.ssp.downloadfile.bean;

public class AliGpsInfo {
    /**
     * No field has an initial value, so any field left unset stays null and toString prints it as
     * null.
     */
    public String IMEI; // 设备唯一标识
    public String Bearing; // 设备方向角
    public String Longitude; // 经度
    public String Latitude; // 纬度
    public String Speed; // 速度
    public String Altitude; // 海拔
    public String time;
    public String province;
    public String city;
    public String district;

    @Override
    public String toString() {
        return "AliGpsInfo [IMEI=" + IMEI + ", Bearing=" + Bearing
                + ", Longitude=" + Longitude + ", Latitude=" + Latitude
                + ", Speed=" + Speed + ", Altitude=" + Altitude + ", time="
                + time + ", province=" + province + ", city=" + city
                + ", district=" + district + "]";
    }

    public void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    public void setBearing(String bearing) {
        Bearing = bearing;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setSpeed(String speed) {
        Speed = speed;
    }

    public void setAltitude(String altitude) {
        Altitude = altitude;
    }

    /**
     * The lower-case fields need this. because each parameter has the same name as its field.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

}
