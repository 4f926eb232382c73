/*
 * Stateless helpers shared across screens. Server times go through parse with one pattern, and a
 * failure gives null so callers fall back to the raw text. Range helpers turn "H:mm" into minutes
 * of the day and back. Prices go through BigDecimal and formatPrice. The address history is a
 * HistroyAddress of four parallel lists, kept aligned by index and stored Base64-serialized under
 * one preferences key.
 */
package com.dravitro.louxia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.dravitro.louxia.App;
import com.dravitro.louxia.bean.HistroyAddress;
import com.dravitro.louxia.common.PrefsName;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens: text, price, time and distance checks, window dimming,
 * QR images, and the serialized location history kept in preferences.
 */
public class CommonUtil {

    /**
     * Pattern used by parse for every server time and by getCurrentTime.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Cap on the address history. The oldest entries drop from the end.
     */
    private static final int MAX_HISTORY = 10;

    /** True for null or a string that is empty after trimming. */
    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, so "  " is empty.
        return s == null || s.trim().length() == 0;
    }

    /** URL-decodes UTF-8 text; returns the input unchanged if it cannot be decoded. */
    public static String utfDecode(String s) {
        try {
            // A "+" decodes to a space. A malformed % escape throws IllegalArgumentException,
            // which is caught, so the input comes back unchanged.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** URL-encodes text as UTF-8. */
    public static String utfEncode(String s) {
        try {
            // Spaces become "+". UTF-8 is always supported, so the catch only satisfies the
            // checked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNO(String s) {
        // Exactly 11 digits with no spaces or country code: "12345678901" passes, "+8612345678901"
        // does not.
        return s != null && s.matches("1\\d{10}");
    }

    /**
     * Dotted versions compared part by part as numbers, so "1.10" is after "1.9"; a missing or
     * empty part (or version) counts as 0. Below, at or above 0 as v1 is older, the same or newer.
     */
    public static int compareVersion(String v1, String v2) {
        // A null version becomes no parts, so compareVersion(null, "0.0") is 0.
        String[] a = v1 == null ? new String[0] : v1.split("\\."), b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < a.length || i < b.length; i++) {
            // A non-numeric part such as "1b" throws NumberFormatException.
            int x = i < a.length && !isEmpty(a[i]) ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length && !isEmpty(b[i]) ? Integer.parseInt(b[i].trim()) : 0;
            // Example: "1.10" vs "1.9" gives 1 = 1 at part 0, then 10 > 9 at part 1, so the result
            // is 1.
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /** Two decimals at most, trailing zeros and dot dropped: 5.0 → "5", 5.5 → "5.5". */
    public static String formatPrice(double price) {
        // valueOf uses the double's shortest text, so 2.345 rounds HALF_UP to 2.35. toPlainString
        // turns the stripped 1E+1 back into "10".
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** Drops trailing zeros and a trailing dot of a decimal text ("5.50" → "5.5", "5.0" → "5"). */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf('.') >= 0) {
            // Runs only when there is a dot, so "500" keeps its zeros. "5.00" becomes "5." and
            // then "5".
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    /** total − sendCharge as price text. */
    public static String minusPrice(String total, String sendCharge) {
        // The texts go straight into BigDecimal, so "12.30" − "0.10" gives exactly 12.20, shown as
        // "12.2". Non-numeric text throws NumberFormatException.
        return formatPrice(new BigDecimal(total).subtract(new BigDecimal(sendCharge)).doubleValue());
    }

    /** goods + send − coupon as price text, never below 0. */
    public static String calculateTotalPrice(String goodsPrice, String sendCharge, double couponPrice) {
        BigDecimal sum = new BigDecimal(goodsPrice).add(new BigDecimal(sendCharge))
                .subtract(BigDecimal.valueOf(couponPrice));
        // Example: "20" + "5" − 30.0 = −5, which is clamped to "0".
        return formatPrice(Math.max(0, sum.doubleValue()));
    }

    /** Metres as text: up to 999 "850m", else "1.5km". */
    public static String mTOKm(String meters) {
        double m = Double.parseDouble(meters);
        // The cut is 999.5, so anything that rounds to 1000 m shows as "1.0km". Example: 999.4
        // gives "999m" and 1520 gives "1.5km".
        if (m < 999.5) {
            return Math.round(m) + "m";
        }
        return new DecimalFormat("0.0").format(m / 1000) + "km";
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        // Uses the device's default time zone and locale.
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    /** Message time: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
    public static String getMessageTime(String sendtime) {
        Date date = parse(sendtime);
        // Unparseable or null text is shown as given.
        if (date == null) {
            return sendtime;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String pattern;
        // The year is compared first, because day-of-year alone would match the same date in
        // another year.
        if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Order timeline time as "MM月dd日 HH:mm". */
    public static String string2DateFormat(String time) {
        Date date = parse(time);
        return date == null ? time : new SimpleDateFormat("MM月dd日 HH:mm").format(date);
    }

    /** Delivery window on one line, "MM-dd HH:mm~HH:mm". */
    public static String deliveryTimeFormatting(String planStart, String planEnd) {
        Date start = parse(planStart);
        Date end = parse(planEnd);
        // If either end fails to parse, both raw texts are joined unchanged.
        if (start == null || end == null) {
            return planStart + "~" + planEnd;
        }
        // The end's date is dropped and only its time is shown.
        return new SimpleDateFormat("MM-dd HH:mm").format(start) + "~"
                + new SimpleDateFormat("HH:mm").format(end);
    }

    /** True when planEndTime is more than an hour from now. */
    public static boolean isBeyondOneHour(String planEndTime) {
        Date end = parse(planEndTime);
        // Example: end at 15:30 with now 14:00 is 90 minutes away, so true. Exactly one hour gives
        // false.
        return end != null && end.getTime() - System.currentTimeMillis() > 60 * 60 * 1000L;
    }

    /** True when orderTime is less than 24 hours ago. */
    public static boolean isWithin24Hour(String orderTime) {
        Date order = parse(orderTime);
        // A future orderTime gives a negative difference and so counts as within 24 hours.
        return order != null && System.currentTimeMillis() - order.getTime() < 24 * 60 * 60 * 1000L;
    }

    /**
     * Overlap of two range lists ("09:00-13:00,17:00-20:00" and "08:30-21:00") reduced to one
     * "HH:mm-HH:mm": from the earliest overlapping start to the latest overlapping end. An empty
     * list means the whole day; with no overlap the first allowed range is returned.
     */
    public static String timeIntersection(String allowSendHours, String shopWorkTime) {
        List<int[]> a = ranges(allowSendHours);
        List<int[]> b = ranges(shopWorkTime);
        // start and end gather the span over every overlapping pair. end < 0 means no pair
        // overlapped.
        int start = Integer.MAX_VALUE;
        int end = -1;
        for (int[] x : a) {
            for (int[] y : b) {
                int s = Math.max(x[0], y[0]);
                int e = Math.min(x[1], y[1]);
                // Ranges that only touch, such as one ending and one starting at 13:00, give s ==
                // e and do not count.
                if (s < e) {
                    start = Math.min(start, s);
                    // Example from the doc: the overlaps are 540–780 and 1020–1200, so the result
                    // is "09:00-20:00", with the gap between them included.
                    end = Math.max(end, e);
                }
            }
        }
        if (end < 0) {
            // a is never empty, because ranges always adds at least the whole day.
            start = a.get(0)[0];
            end = a.get(0)[1];
        }
        // A whole-day end of 1440 prints as "24:00".
        return hhmm(start) + "-" + hhmm(end);
    }

    /** True when now lies inside "HH:mm-HH:mm". */
    public static boolean isTimeRange(String range) {
        Calendar c = Calendar.getInstance();
        // Minutes of the day now, e.g. 14:05 gives 845.
        return inRanges(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE), range);
    }

    /** True when time ("H:mm") lies inside any range of the comma list. */
    public static boolean isTimeRange(String time, String ranges) {
        // time must contain a colon, otherwise minutes throws.
        return inRanges(minutes(time), ranges);
    }

    /** True when the straight-line distance is over 3000 m. */
    public static boolean isPass3Km(LatLng p1, LatLng p2) {
        // Haversine great-circle distance on a sphere of radius 6,371,000 m, with inputs in
        // degrees.
        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, …) stops rounding error from passing asin a value above 1, which would give NaN.
        double distance = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
        return distance > 3000;
    }

    /** Scales a size from the 360-wide design to real pixels of this screen. */
    public static int getRealPx(int designPx) {
        // Multiplying before dividing keeps integer precision: on a 1080 px wide screen, 36 design
        // px gives 108.
        return DensityUtils.getScreenWidth(App.getContext()) * designPx / 360;
    }

    /** Dims (0.5) or restores (1) the activity window behind a popup. */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window alpha changes the opacity of the whole activity window: 0.5 makes it half
        // transparent and 1 makes it opaque again.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /** Gives the list a fixed height in dp. */
    public static void setListViewHeight(ListView listView, float heightDp) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // dp to px through the screen density: 200 dp at density 3.0 gives 600 px.
        params.height = (int) (heightDp * DensityUtils.getDensity(listView.getContext()));
        listView.setLayoutParams(params);
    }

    /** Sets the list height to its rows' total height, at most maxPx. */
    public static void setListViewHeightBasedOnChildren(ListView listView, float maxPx) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built by the adapter and measured with 0,0 specs, i.e. unspecified,
            // which gives its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            total += item.getMeasuredHeight();
        }
        // n rows have n − 1 dividers. max(0, …) covers an empty adapter.
        total += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 5 rows of 100 px plus 4 dividers of 2 px give 508, then capped at maxPx.
        params.height = (int) Math.min(total, maxPx);
        listView.setLayoutParams(params);
    }

    /** Writes content as a w×h QR PNG to filePath, logo (may be null) in the middle. */
    public static boolean generateQrCode(JSONObject content, int w, int h, Bitmap logo, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level H lets a large share of modules be lost and still decode, which leaves room
            // for the covering logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Margin 1 keeps a one-module quiet zone.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content.toString(), BarcodeFormat.QR_CODE, w, h, hints);
            // The matrix size is read back rather than assumed to equal w and h.
            int mw = matrix.getWidth();
            int mh = matrix.getHeight();
            int[] pixels = new int[mw * mh];
            for (int y = 0; y < mh; y++) {
                for (int x = 0; x < mw; x++) {
                    pixels[y * mw + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, mw, 0, 0, mw, mh);
            if (logo != null) {
                // The logo square is a fifth of the shorter side and centred: for 500×500 it is
                // 100 px at (200,200).
                int size = Math.min(mw, mh) / 5;
                int left = (mw - size) / 2;
                int top = (mh - size) / 2;
                // A null source rect draws the whole logo scaled into the square.
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even when compress fails. Any exception, including file
                // errors, ends in false.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Strips a leading province ("…省" / "…自治区") from an address. */
    public static String removeProvince(String addr) {
        // A lazy match up to the first 省 or 自治区 that comes before any 市 or #: "X省Y市Z" becomes
        // "Y市Z". Text without such a prefix is returned unchanged.
        return addr == null ? null : addr.replaceFirst("^[^市#]*?(省|自治区)", "");
    }

    /** Puts the address first in the history (no duplicates, at most 10 entries). */
    public static void saveHistroyAddress(String address, String lat, String lng, String cityCode)
            throws ClassNotFoundException, IOException {
        // Read fresh from preferences. A stored value that cannot be deserialized throws out of
        // this method.
        HistroyAddress history = getHistroyAddress();
        if (history == null) {
            history = new HistroyAddress();
        }
        List<String> addresses = history.getAddresss();
        // Exact string match, so a repeated address moves to the front with its new coordinates.
        int old = addresses.indexOf(address);
        if (old >= 0) {
            // All four lists lose the same index, so they stay aligned.
            removeAt(history, old);
        }
        addresses.add(0, address);
        history.getLatitudes().add(0, lat);
        history.getLongitudes().add(0, lng);
        history.getCityCodes().add(0, cityCode);
        // Trims from the end, where the oldest entries sit.
        while (addresses.size() > MAX_HISTORY) {
            removeAt(history, addresses.size() - 1);
        }
        // Stored as Base64 text because this key holds a string.
        PreferencesUtils.putString(App.getContext(), PrefsName.HISTROYADDRESS, serialize(history));
    }

    /** The stored history, or null when none is stored. */
    public static HistroyAddress getHistroyAddress() throws IOException, ClassNotFoundException {
        String s = PreferencesUtils.getString(App.getContext(), PrefsName.HISTROYADDRESS);
        // A stored object of another class throws ClassCastException.
        return isEmpty(s) ? null : (HistroyAddress) deSerialization(s);
    }

    public static void clearHistroyAddress() {
        // A null value removes the key, so getHistroyAddress returns null afterwards.
        PreferencesUtils.putString(App.getContext(), PrefsName.HISTROYADDRESS, null);
    }

    /** Base64 text of the object's Java serialization. */
    public static String serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream's buffer. Reading the bytes before this would give an
        // incomplete result.
        out.close();
        // NO_WRAP keeps the text on one line. deSerialization decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** Inverse of serialize. */
    public static Object deSerialization(String s) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    private static void removeAt(HistroyAddress history, int i) {
        history.getAddresss().remove(i);
        history.getLatitudes().remove(i);
        history.getLongitudes().remove(i);
        history.getCityCodes().remove(i);
    }

    private static Date parse(String time) {
        try {
            // A new SimpleDateFormat is made per call because the class is not thread-safe. The
            // NullPointerException catch covers null input.
            return new SimpleDateFormat(TIME_FORMAT).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "H:mm" → minutes of the day ("24:00" → 1440). */
    private static int minutes(String hm) {
        String[] p = hm.trim().split(":");
        // Example: " 9:05 " gives 545. Hours are not range-checked, so "24:00" gives 1440, the end
        // of the day.
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    private static String hhmm(int minutes) {
        // Inverse of minutes: 545 gives "09:05". Locale.US keeps ASCII digits.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Ranges of "a-b,c-d" in minutes; an empty list is the whole day. */
    private static List<int[]> ranges(String list) {
        List<int[]> result = new ArrayList<>();
        if (!isEmpty(list)) {
            for (String r : list.split(",")) {
                if (!isEmpty(r)) {
                    // Each range needs a "-" with a time on both sides, otherwise this throws.
                    String[] p = r.split("-");
                    result.add(new int[]{minutes(p[0]), minutes(p[1])});
                }
            }
        }
        if (result.isEmpty()) {
            // When nothing usable was listed the result is the whole day, 0–1440.
            result.add(new int[]{0, 24 * 60});
        }
        return result;
    }

    private static boolean inRanges(int minute, String list) {
        for (int[] r : ranges(list)) {
            // Ranges are half-open, start included and end excluded, so 13:00 is outside
            // "09:00-13:00".
            if (minute >= r[0] && minute < r[1]) {
                return true;
            }
        }
        return false;
    }
}
