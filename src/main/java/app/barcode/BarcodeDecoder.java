package app.barcode;

import android.graphics.Bitmap;

import c.e.b.c_2;
import c.e.b.e_2;
import c.e.b.h_2;
import c.e.b.k;
import c.e.b.s.j;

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
     * Every hint map pairs a format list with TRY_HARDER and the "utf-8" character set. The maps
     * are public and mutable, so a caller's put changes every later decode that uses them.
     */
    public static final Map<e_2, Object> DEFAULT_HINTS = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> ONE_D_HINTS = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> TWO_D_HINTS = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> QR_HINTS = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> CODE_128_HINTS = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> EAN_13_HINTS = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> MIXED_HINTS = new EnumMap<>(e_2.class);

    static {
        //默认提示信息
        List<c.e.b.a_2> allFormats = new ArrayList<>();

        //包含所有的码解析
        allFormats.add(c.e.b.a_2.AZTEC);
        allFormats.add(c.e.b.a_2.CODABAR);
        allFormats.add(c.e.b.a_2.CODE_39);
        allFormats.add(c.e.b.a_2.CODE_93);
        allFormats.add(c.e.b.a_2.CODE_128);
        allFormats.add(c.e.b.a_2.DATA_MATRIX);
        allFormats.add(c.e.b.a_2.EAN_8);
        allFormats.add(c.e.b.a_2.EAN_13);
        allFormats.add(c.e.b.a_2.ITF);
        allFormats.add(c.e.b.a_2.MAXICODE);
        allFormats.add(c.e.b.a_2.PDF_417);
        allFormats.add(c.e.b.a_2.QR_CODE);
        allFormats.add(c.e.b.a_2.RSS_14);
        allFormats.add(c.e.b.a_2.RSS_EXPANDED);
        allFormats.add(c.e.b.a_2.UPC_A);
        allFormats.add(c.e.b.a_2.UPC_E);
        allFormats.add(c.e.b.a_2.UPC_EAN_EXTENSION);

        DEFAULT_HINTS.put(e_2.POSSIBLE_FORMATS, allFormats);
        DEFAULT_HINTS.put(e_2.TRY_HARDER, Boolean.TRUE);
        DEFAULT_HINTS.put(e_2.CHARACTER_SET, "utf-8");

        List<c.e.b.a_2> oneDFormats = new ArrayList<>();
        //扫描一维码
        oneDFormats.add(c.e.b.a_2.CODABAR);
        oneDFormats.add(c.e.b.a_2.CODE_39);
        oneDFormats.add(c.e.b.a_2.CODE_93);
        oneDFormats.add(c.e.b.a_2.CODE_128);
        oneDFormats.add(c.e.b.a_2.EAN_8);
        oneDFormats.add(c.e.b.a_2.EAN_13);
        oneDFormats.add(c.e.b.a_2.ITF);
        oneDFormats.add(c.e.b.a_2.PDF_417);
        oneDFormats.add(c.e.b.a_2.RSS_14);
        oneDFormats.add(c.e.b.a_2.RSS_EXPANDED);
        oneDFormats.add(c.e.b.a_2.UPC_A);
        oneDFormats.add(c.e.b.a_2.UPC_E);
        oneDFormats.add(c.e.b.a_2.UPC_EAN_EXTENSION);

        ONE_D_HINTS.put(e_2.POSSIBLE_FORMATS, oneDFormats);
        ONE_D_HINTS.put(e_2.TRY_HARDER, Boolean.TRUE);
        ONE_D_HINTS.put(e_2.CHARACTER_SET, "utf-8");

        List<c.e.b.a_2> twoDFormats = new ArrayList<>();
        //扫描二维码
        twoDFormats.add(c.e.b.a_2.AZTEC);
        twoDFormats.add(c.e.b.a_2.DATA_MATRIX);
        twoDFormats.add(c.e.b.a_2.MAXICODE);
        twoDFormats.add(c.e.b.a_2.QR_CODE);

        TWO_D_HINTS.put(e_2.POSSIBLE_FORMATS, twoDFormats);
        TWO_D_HINTS.put(e_2.TRY_HARDER, Boolean.TRUE);
        TWO_D_HINTS.put(e_2.CHARACTER_SET, "utf-8");

        QR_HINTS.put(e_2.POSSIBLE_FORMATS, Collections.singletonList(c.e.b.a_2.QR_CODE));
        QR_HINTS.put(e_2.TRY_HARDER, Boolean.TRUE);
        QR_HINTS.put(e_2.CHARACTER_SET, "utf-8");

        CODE_128_HINTS.put(e_2.POSSIBLE_FORMATS, Collections.singletonList(c.e.b.a_2.CODE_128));
        CODE_128_HINTS.put(e_2.TRY_HARDER, Boolean.TRUE);
        CODE_128_HINTS.put(e_2.CHARACTER_SET, "utf-8");

        EAN_13_HINTS.put(e_2.POSSIBLE_FORMATS, Collections.singletonList(c.e.b.a_2.EAN_13));
        EAN_13_HINTS.put(e_2.TRY_HARDER, Boolean.TRUE);
        EAN_13_HINTS.put(e_2.CHARACTER_SET, "utf-8");

        //识别一维码和二维码
        List<c.e.b.a_2> mixedFormats = new ArrayList<>();
        // Only these four formats are listed, so other symbologies are never reported when
        // MIXED_HINTS is used.
        mixedFormats.add(c.e.b.a_2.QR_CODE);
        mixedFormats.add(c.e.b.a_2.UPC_A);
        mixedFormats.add(c.e.b.a_2.EAN_13);
        mixedFormats.add(c.e.b.a_2.CODE_128);

        MIXED_HINTS.put(e_2.POSSIBLE_FORMATS, mixedFormats);
        MIXED_HINTS.put(e_2.TRY_HARDER, Boolean.TRUE);
        MIXED_HINTS.put(e_2.CHARACTER_SET, "utf-8");
    }


    /**
     * 解析Bitmap中的条形码
     *
     * @param bitmap 需要解析的Bitmap
     * @return 解析之后得到的结果，解析失败时为null
     */
    public static String decode(Bitmap bitmap) {
        // Declared outside the try so the catch block can reuse the pixel source already built. It
        // stays null if the failure came earlier (for example a null bitmap), and then the second
        // attempt is skipped.
        k source = null;
        try {
            int width=bitmap.getWidth(); //获得位图的宽
            int height=bitmap.getHeight(); //获得位图的高

            // One int per pixel, in rows. A 640x480 bitmap needs 307,200 ints.
            int[] pixels=new int[width*height];
            // The stride equals the width, so rows are packed with no gaps.
            bitmap.getPixels(pixels,0,width,0,0,width,height);
            source = new k(width, height, pixels);

            //1、解析包含所有码格式
            h_2 reader = new h_2();
            c_2 binaryBitmap;

            binaryBitmap = new c_2(new j(source));
            // Only DEFAULT_HINTS is used by this method, never the narrower maps.
            String  result = reader.a(binaryBitmap, DEFAULT_HINTS).e();

            return result;
        } catch (Exception ex) {
            // Any exception, including finding no code, leads to the second attempt.
            ex.printStackTrace();

            //2、换用另一种二值化方式再次解析
            if (source != null) {
                try {
                    // Catches Throwable, so nothing escapes this method. If both attempts fail,
                    // the result is null.
                    return new h_2().a(new c_2(new c.e.b.s.h_2(source)), DEFAULT_HINTS).e();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
