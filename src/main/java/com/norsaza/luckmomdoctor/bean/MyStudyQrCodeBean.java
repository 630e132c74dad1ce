/*
 * Read-only id and token pair from QR code creation.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 专题学习二维码 /doctor/createQrCode
 * Data:id:token
 */
public class MyStudyQrCodeBean extends BaseBean {
    private int id;
    private String token;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
