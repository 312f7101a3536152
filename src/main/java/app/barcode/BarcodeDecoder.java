/*
 * Decodes a barcode from an Android Bitmap with zxing, and holds prebuilt decode-hint maps that
 * limit which formats are searched. decode copies the bitmap's ARGB pixels into a luminance source
 * and tries a local-threshold binarizer first. If that throws, it retries the same source with a
 * global-histogram binarizer and returns the decoded text, or null. The hint maps are static and
 * filled once in the static block; each sets TRY_HARDER and a UTF-8 character set, and decode
 * reads only DEFAULT_HINTS.
 */
package app.barcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * zxing条码识别
 */
public class BarcodeDecoder {

    /**
     * Gets all 17 formats in the static block below, and decode passes it to both attempts. The
     * maps are public and mutable, so edits made elsewhere change what decode looks for.
     */
    public static final Map<DecodeHintType, Object> DEFAULT_HINTS = new EnumMap<>(DecodeHintType.class);
    /**
     * ONE_D_HINTS and TWO_D_HINTS split the 17 formats between them: AZTEC, DATA_MATRIX, MAXICODE
     * and QR_CODE go to TWO_D_HINTS, and the other 13 go to ONE_D_HINTS.
     */
    public static final Map<DecodeHintType, Object> ONE_D_HINTS = new EnumMap<>(DecodeHintType.class);
    public static final Map<DecodeHintType, Object> TWO_D_HINTS = new EnumMap<>(DecodeHintType.class);
    public static final Map<DecodeHintType, Object> QR_HINTS = new EnumMap<>(DecodeHintType.class);
    public static final Map<DecodeHintType, Object> CODE_128_HINTS = new EnumMap<>(DecodeHintType.class);
    public static final Map<DecodeHintType, Object> EAN_13_HINTS = new EnumMap<>(DecodeHintType.class);
    /**
     * Limited to QR_CODE, UPC_A, EAN_13 and CODE_128, so a scan with it skips every other format.
     */
    public static final Map<DecodeHintType, Object> MIXED_HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        //默认提示信息
        List<BarcodeFormat> allFormats = new ArrayList<>();

        //包含所有的码解析
        allFormats.add(BarcodeFormat.AZTEC);
        allFormats.add(BarcodeFormat.CODABAR);
        allFormats.add(BarcodeFormat.CODE_39);
        allFormats.add(BarcodeFormat.CODE_93);
        allFormats.add(BarcodeFormat.CODE_128);
        allFormats.add(BarcodeFormat.DATA_MATRIX);
        allFormats.add(BarcodeFormat.EAN_8);
        allFormats.add(BarcodeFormat.EAN_13);
        allFormats.add(BarcodeFormat.ITF);
        allFormats.add(BarcodeFormat.MAXICODE);
        allFormats.add(BarcodeFormat.PDF_417);
        allFormats.add(BarcodeFormat.QR_CODE);
        allFormats.add(BarcodeFormat.RSS_14);
        allFormats.add(BarcodeFormat.RSS_EXPANDED);
        allFormats.add(BarcodeFormat.UPC_A);
        allFormats.add(BarcodeFormat.UPC_E);
        allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);

        DEFAULT_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        // TRY_HARDER makes zxing spend more time searching, favouring accuracy over speed.
        // CHARACTER_SET gives the charset for byte data that declares none.
        DEFAULT_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        DEFAULT_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        List<BarcodeFormat> oneDFormats = new ArrayList<>();
        //扫描一维码
        oneDFormats.add(BarcodeFormat.CODABAR);
        oneDFormats.add(BarcodeFormat.CODE_39);
        oneDFormats.add(BarcodeFormat.CODE_93);
        oneDFormats.add(BarcodeFormat.CODE_128);
        oneDFormats.add(BarcodeFormat.EAN_8);
        oneDFormats.add(BarcodeFormat.EAN_13);
        oneDFormats.add(BarcodeFormat.ITF);
        oneDFormats.add(BarcodeFormat.PDF_417);
        oneDFormats.add(BarcodeFormat.RSS_14);
        oneDFormats.add(BarcodeFormat.RSS_EXPANDED);
        oneDFormats.add(BarcodeFormat.UPC_A);
        oneDFormats.add(BarcodeFormat.UPC_E);
        oneDFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);

        ONE_D_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, oneDFormats);
        ONE_D_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        ONE_D_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        List<BarcodeFormat> twoDFormats = new ArrayList<>();
        //扫描二维码
        twoDFormats.add(BarcodeFormat.AZTEC);
        twoDFormats.add(BarcodeFormat.DATA_MATRIX);
        twoDFormats.add(BarcodeFormat.MAXICODE);
        twoDFormats.add(BarcodeFormat.QR_CODE);

        TWO_D_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, twoDFormats);
        TWO_D_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        TWO_D_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        QR_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        QR_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QR_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        CODE_128_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_128));
        CODE_128_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        CODE_128_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        EAN_13_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
        EAN_13_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        EAN_13_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

        //识别一维码和二维码
        List<BarcodeFormat> mixedFormats = new ArrayList<>();
        mixedFormats.add(BarcodeFormat.QR_CODE);
        mixedFormats.add(BarcodeFormat.UPC_A);
        mixedFormats.add(BarcodeFormat.EAN_13);
        mixedFormats.add(BarcodeFormat.CODE_128);

        MIXED_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, mixedFormats);
        MIXED_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MIXED_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }


    /**
     * 解析Bitmap中的条形码
     *
     * @param bitmap 需要解析的Bitmap
     * @return 解析之后得到的结果，解析失败时为null
     */
    public static String decode(Bitmap bitmap) {
        // Declared outside the try so the catch can reuse the built source. It stays null if the
        // failure came before construction, for example with a null bitmap, and then no retry is
        // made.
        RGBLuminanceSource source = null;
        try {
            int width=bitmap.getWidth(); //获得位图的宽
            int height=bitmap.getHeight(); //获得位图的高

            // One int per pixel, with rows packed at stride width: a 1080 by 1920 bitmap needs
            // 2,073,600 ints, about 8 MB.
            int[] pixels=new int[width*height];
            bitmap.getPixels(pixels,0,width,0,0,width,height);
            // RGBLuminanceSource turns each ARGB int into one grey value, which both binarizers
            // read.
            source = new RGBLuminanceSource(width, height, pixels);

            //1、解析包含所有码格式
            MultiFormatReader reader = new MultiFormatReader();
            BinaryBitmap binaryBitmap;

            binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // MultiFormatReader throws NotFoundException when no code of the hinted formats is
            // found, which sends control to the catch.
            String  result = reader.decode(binaryBitmap, DEFAULT_HINTS).getText();

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();

            //2、换用另一种二值化方式再次解析
            if (source != null) {
                try {
                    // GlobalHistogramBinarizer uses one threshold for the whole image, so it can
                    // succeed where HybridBinarizer failed. A fresh reader is used, and any
                    // Throwable here is only logged.
                    return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), DEFAULT_HINTS).getText();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when both binarizations fail or the source could not be built.
        return null;
    }
}
