/*
 * Renders a card number as a barcode bitmap with the ZXing writer and maps a barcode type name to
 * a ZXing format. getBarcode also records in the static isNumberValidate whether encoding
 * succeeded, and callers read that flag right after the call.
 */
package com.ralvavio.hce.screens.giftCards;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ralvavio.hce.util.DeviceUtil;

public class QrCodeGenerator {
    /**
     * These sizes are read once when the class loads. QR codes are square at 80% of the device
     * width; other formats take the device height as width and 60% of the device width as height.
     * For example, a 1080 × 1920 device gives an 864 px QR code and a 1920 × 648 linear barcode.
     */
    private static int DEVICE_WIDTH = DeviceUtil.getDeviceWidth();
    private static int DEVICE_HEIGHT = DeviceUtil.getDeviceHeight();
    private static double SIZE_FOR_QA = DEVICE_WIDTH * 0.8;
    private static double WIDTH_FOR_ANOTHER = DEVICE_HEIGHT;
    private static double HEIGHT_FOR_ANOTHER = DEVICE_WIDTH * 0.6;
    /**
     * Shared by all callers and overwritten by each getBarcode call.
     */
    public static boolean isNumberValidate;
    private static String CODE_EAN_8 = "EAN_8";
    private static String CODE_EAN_13 = "EAN_13";
    private static String CODE_QR = "QR";
    private static String CODE_39 = "CODE_39";
    private static String CODE_128 = "CODE_128";

    public static Bitmap getBarcode(String number, BarcodeFormat format){
        Bitmap bitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {

            BitMatrix bitMatrix;
            if(format == BarcodeFormat.QR_CODE){
                bitMatrix = multiFormatWriter.encode(number, format, (int) SIZE_FOR_QA,
                        (int)SIZE_FOR_QA);
            } else {
                bitMatrix =  multiFormatWriter.encode(number, format, (int) WIDTH_FOR_ANOTHER,
                        (int)HEIGHT_FOR_ANOTHER );
            }
            isNumberValidate = true;
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException | IllegalArgumentException e) {
            isNumberValidate = false;
        }
        return bitmap;
    }

    public static BarcodeFormat getFormat(String barcodeType) {
        // Matches exactly and case-sensitively; any other string yields QR_CODE, and a null type
        // throws NullPointerException.
        BarcodeFormat format;
        if(barcodeType.equals(CODE_EAN_8)){
            format = BarcodeFormat.EAN_8;
        } else if(barcodeType.equals(CODE_EAN_13)){
            format = BarcodeFormat.EAN_13;
        } else if(barcodeType.equals(CODE_39)){
            format = BarcodeFormat.CODE_39;
        } else if(barcodeType.equals(CODE_128)){
            format = BarcodeFormat.CODE_128;
        } else {
            format = BarcodeFormat.QR_CODE;
        }
        return format;
    }
}
