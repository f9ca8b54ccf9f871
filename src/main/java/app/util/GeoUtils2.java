/*
 * Geometry, drawing and formatting helpers. convertCoordinate maps a latitude/longitude onto a
 * local x/y frame fixed by two reference points, and inverseConvertCoordinate maps frame
 * coordinates back. The other helpers render outlined text to a bitmap, shorten date strings,
 * measure screen and status bar sizes, and compute great-circle distances in yards or metres.
 * dateFormat and monthDayFormat are shared static formatters that formatDate creates on first use.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.caldelio.Smarthelper.beans.CommonPoint;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GeoUtils2 {

    public static SimpleDateFormat dateFormat, monthDayFormat;

    //经纬度转坐标
    public static CommonPoint convertCoordinate(double x, double y, double aLat,
                                                double aLong, double bLat, double bLong, double cLat, double cLong) {
        // Longitudes are scaled by the cosine of the mean latitude of B and C, so one degree east
        // counts as a shorter distance than one degree north, as in a flat equirectangular
        // projection.
        double aveLat = (bLat + cLat) / 2 * Math.PI / 180.0;
        double aX = aLong * Math.cos(aveLat);
        double bX = bLong * Math.cos(aveLat);
        double cX = cLong * Math.cos(aveLat);

        double BCdis = Math.sqrt((bX - cX) * (bX - cX) + (bLat - cLat)
                * (bLat - cLat));
        double originalABDis = Math.sqrt(x * x + y * y);
        double denominator = BCdis * originalABDis;
        // Cross and dot products of vector B→C with the frame vector (x, y), divided by both
        // lengths, give the sine and cosine of the turn from B→C onto (x, y). x = y = 0 or B equal
        // to C makes the denominator zero.
        double sinValue = ((cX - bX) * y - (cLat - bLat) * x) / denominator;
        double cosValue = ((cX - bX) * x + (cLat - bLat) * y) / denominator;

        // The offset of A from B is scaled by |(x, y)| / |BC|, so a geographic span of length BC
        // becomes the frame vector's length.
        double deltaX = (aX - bX) * originalABDis / BCdis;
        double deltaY = (aLat - bLat) * originalABDis / BCdis;

        double rotateX = deltaX * cosValue - deltaY * sinValue;
        double rotateY = deltaX * sinValue + deltaY * cosValue;

        // y minus the rotated y flips the axis: A = B yields (0, y) and A = C yields (x, 0), so B
        // and C land on opposite corners of an x-by-y box.
        return new CommonPoint(rotateX, y - rotateY);
    }


    public static Bitmap createTextBitmap(String text, float textSize, int textColor, Typeface typeface) {
        Paint tp = new Paint();
        tp.setTextSize(textSize);
        tp.setColor(textColor);
        tp.setTypeface(typeface);
        tp.setFakeBoldText(true);
        tp.setAntiAlias(true);
        tp.setTextAlign(Paint.Align.LEFT);

        // The width is the measured text width plus 1, truncated. The baseline sits at the rounded
        // ascent, and the height adds the descent plus 1, so glyphs fit from top to bottom.
        int mTextNameWidth = (int) (tp.measureText(text) + 1.0f);
        int textOffSet = (int) (0.5f + (-tp.ascent()));
        int mTextNameHeight = (int) (tp.descent() + textOffSet + 1.0f);
        Bitmap bitmap = Bitmap.createBitmap(mTextNameWidth, mTextNameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, textOffSet, tp);

        // A second pass draws the same text as a 2-pixel black stroke over the filled text, giving
        // the glyphs an outline.
        tp.setStyle(Paint.Style.STROKE);
        tp.setColor(Color.BLACK);
        tp.setStrokeWidth(2);
        canvas.drawText(text, 0, textOffSet, tp);
        return bitmap;
    }

    //坐标转经纬度
    public static CommonPoint inverseConvertCoordinate(int x, int y,
                                                       float cox, float coy, double aLat, double aLong, double bLat, double bLong) {
        // Undoes the y flip applied by convertCoordinate before rotating, so coy is measured from
        // the bottom edge again.
        coy = y - coy;
        double aveLat = (bLat + aLat) / 2 * Math.PI / 180.0;
        double aX = aLong * Math.cos(aveLat);
        double bX = bLong * Math.cos(aveLat);
        double x2 = x;
        double y2 = y;
        double BCdis = Math.sqrt((bX - aX) * (bX - aX) + (bLat - aLat)
                * (bLat - aLat));
        double originalABDis = Math.sqrt(x2 * x2 + y2 * y2);
        double denominator = BCdis * originalABDis;
        // A and B here play the roles that B and C have in convertCoordinate: the same sine and
        // cosine of the turn from A→B onto (x, y).
        double sinValue = ((bX - aX) * y2 - (bLat - aLat) * x2) / denominator;
        double cosValue = ((bX - aX) * x2 + (bLat - aLat) * y2) / denominator;
        // Rotates (cox, coy) back by that angle and rescales by |AB| / |(x, y)|. deltaX becomes
        // the latitude offset and deltaY the scaled-longitude offset.
        double deltaX = -cox * sinValue + coy * cosValue;
        deltaX = deltaX * BCdis / originalABDis;
        double deltaY = (cox * cosValue) + coy * sinValue;
        deltaY = deltaY * BCdis / originalABDis;
        //转变为经纬度
        double aLong2 = 0.0;
        double aLat2 = 0.0;
        aLat2 = aLat + deltaX;
        // Near a pole the mean-latitude cosine is almost zero, and dividing by it would blow up,
        // so longitude is set to 0 instead.
        if (Math.abs(Double.valueOf(Math.cos(aveLat))) < 0.00001) aLong2 = 0;
        else
            aLong2 = (aX + deltaY) / Math.cos(aveLat);
        // The result holds latitude first and longitude second, unlike the (x, y) order of
        // convertCoordinate.
        return new CommonPoint(aLat2, aLong2);
    }

    public static String formatDate(String date) {
        // Both formatters are created together when monthDayFormat is null, so dateFormat is never
        // used before it exists.
        if (null == monthDayFormat) {
            monthDayFormat = new SimpleDateFormat("M月d日");
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        Date parseDate = null;
        try {
            // parse reads only the leading yyyy-MM-dd part, so a trailing time is ignored here. A
            // parse failure is only printed and leaves parseDate null.
            parseDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date();
        String nowStr = dateFormat.format(now);
        String parseStr = dateFormat.format(parseDate);
        if (parseStr.equals(nowStr)) {
            //是今天
            String[] dateSwap = date.split(" ");
            // For today's date with a time after a space, the first five characters of that time
            // are returned, for example "HH:mm" from "HH:mm:ss". Any other day gives the month-day
            // form.
            return dateSwap.length > 1 ? dateSwap[1].substring(0, 5) : monthDayFormat.format(parseDate);
        } else {
            return monthDayFormat.format(parseDate);
        }
    }

    public static boolean isExternalStorageMounted() {
        String sdStatus = Environment.getExternalStorageState();
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    public static double distance(CommonPoint a, CommonPoint b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y)
                * (a.y - b.y));
    }


    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // Reads the resource id of the platform's internal status_bar_height dimension by
            // reflection. Any failure is printed and the method returns 0.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;

    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity);
        return dm.heightPixels;
    }

    public static RectF createRectF(float x, float y, float width, float height) {
        // RectF takes left, top, right, bottom, so width and height become the right and bottom
        // edges rather than being added to x and y.
        return new RectF(x, y, width, height);
    }

    //距离 带单位 码
    public static double distanceYards(double lat1, double lon1, double lat2, double lon2) {
        // Uses the haversine formula with the Earth's equatorial radius in metres.
        double er = 6378137; //地球长半轴
        double radlat1 = (Math.PI * lat1) / 180.0;
        double radlat2 = (Math.PI * lat2) / 180.0;

        double a = radlat1 - radlat2;
        double b = (lon1 - lon2) * Math.PI / 180.0;

        double ra = 2
                * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radlat1) * Math.cos(radlat2)
                * Math.pow(Math.sin(b / 2), 2)));
        // Metres are rounded to four decimals, for example 1234.56789 becomes 12345678.9, then
        // 12345679, then 1234.5679. The result is then converted to yards at 1.0936132983377 yards
        // per metre.
        ra = ra * er * 10000;
        ra = Math.round(ra) / 10000.0;
        return ra * 1.0936132983377;
    }

    //距离 flag为1时单位为码，否则为米
    public static double distanceInUnit(double lat1, double lon1, double lat2, double lon2, int flag) {
        if(flag == 1) {
            return distanceYards(lat1, lon1, lat2, lon2);
        }else{
            // Dividing by the same factor recovers the rounded metre value, apart from
            // floating-point error.
            return distanceYards(lat1, lon1, lat2, lon2)/1.0936132983377;
        }
    }

    public static Number roundTo(double n, int decimals) {
        // Math.round returns a Long here, e.g. 2.3 → 2 and 2.5 → 3. The other
        // branch returns a Double, e.g. (3.14159, 2) gives 3.14.
        if (decimals == 0)
            return Math.round(n);

        double p = Math.pow(10, decimals);
        // Negative decimals round to tens or hundreds: (1234, -2) gives p = 0.01, then
        // round(12.34) = 12, then 12 / 0.01 = 1200.0.
        return ((double) Math.round(n * p)) / p;
    }

}
