/*
 * Holds app-wide constants: a message size cap, millisecond intervals built up from one minute,
 * permission request codes, a payment feature flag, tab titles, the package name and date
 * patterns. Most fields are literals. The tab names and PACKAGE_NAME, however, are read from the
 * application context when the class is first initialized, so that context must already exist at
 * that point.
 */
package com.belrivik.myearthlink.util;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.app.MyEarthLink;

import java.util.Objects;

public class Constants {
    public static final String CHAT_BRAND_ID = "YOUR_CHAT_BRAND_ID";
    public static final String IMAGE_BASE_URL = "https://files.example/api/reuters/";

    /**
     * 25 * 1024 * 1024 is 26,214,400 bytes, computed in int without overflow.
     */
    public static final int MAX_MESSAGE_SIZE = 25 * 1024 * 1024; // 25 MB

    // -----------------------------------------------  INTERVALS -----------------------------------------------

    public static final long INTERVAL_ONE_MINUTE = 60 * 1000;
    public static final long INTERVAL_FIVE_MINUTES = 5 * INTERVAL_ONE_MINUTE;
    public static final long INTERVAL_TEN_MINUTES = 10 * INTERVAL_ONE_MINUTE;
    public static final long INTERVAL_FIFTEEN_MINUTES = 15 * INTERVAL_ONE_MINUTE;
    public static final long INTERVAL_THIRTY_MINUTES = 30 * INTERVAL_ONE_MINUTE;
    public static final long INTERVAL_SIXTY_MINUTES = 60 * INTERVAL_ONE_MINUTE;
    public static final long INTERVAL_TWO_HOURS = INTERVAL_SIXTY_MINUTES * 2;
    public static final long INTERVAL_THREE_HOURS = INTERVAL_SIXTY_MINUTES * 3;
    public static final long INTERVAL_FOUR_HOURS = INTERVAL_SIXTY_MINUTES * 4;
    public static final long INTERVAL_FIVE_HOURS = INTERVAL_SIXTY_MINUTES * 5;
    public static final long INTERVAL_SIX_HOURS = INTERVAL_SIXTY_MINUTES * 6;
    /**
     * Six hours times four is 86,400,000 ms. Every interval is chained from INTERVAL_ONE_MINUTE,
     * so changing that one value changes all the others.
     */
    public static final long ONE_DAY_MILLIS = INTERVAL_SIX_HOURS * 4;

    /**
     * These multiply a long, so ONE_TWENTY_DAYS_MILLIS reaches 10,368,000,000 without the overflow
     * an int product would hit.
     */
    public static final long THIRTY_DAYS_MILLIS = ONE_DAY_MILLIS * 30;
    public static final long FORTY_FIVE_DAYS_MILLIS = ONE_DAY_MILLIS * 45;
    public static final long SIXTY_DAYS_MILLIS = ONE_DAY_MILLIS * 60;
    public static final long NINETY_DAYS_MILLIS = ONE_DAY_MILLIS * 90;
    public static final long ONE_TWENTY_DAYS_MILLIS = ONE_DAY_MILLIS * 120;


    // -----------------------------------------------  REQUEST CODES ---------------------------------------------------

    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Codes run from 1 to 11 with no repeats, so a result handler can tell each permission request
     * apart.
     */
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 2;
    public static final int PERMISSION_REQUEST_USE_COARSE_LOCATION = 3;
    public static final int PERMISSION_REQUEST_USE_FINE_LOCATION = 4;
    public static final int PERMISSION_REQUEST_USE_CAMERA = 5;
    public static final int PERMISSION_REQUEST_GET_ACCOUNTS = 6;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 7;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 8;
    public static final int PERMISSION_REQUEST_CALL_PHONE = 9;
    public static final int PERMISSION_REQUEST_READ_MEDIA_IMAGES = 10;
    public static final int PERMISSION_REQUEST_READ_MEDIA_VIDEOS = 11;

    // Recurring credit card payment is disabled.
    public static final boolean RECURRING_PAYMENT_SUPPORT = false;

    // -----------------------------------------  TAB NAMES --------------------------------------------------------

    public static final String TAB_NAME_MAIL = Objects.requireNonNull(MyEarthLink.Companion.getAppContext()).getString(R.string.mail_tab);
    public static final String TAB_NAME_CONTACTS = MyEarthLink.Companion.getAppContext().getString(R.string.contacts_tab);
    public static final String TAB_NAME_CHAT = MyEarthLink.Companion.getAppContext().getString(R.string.chat_tab);
    public static final String TAB_NAME_NEWS = MyEarthLink.Companion.getAppContext().getString(R.string.news_tab);
    public static final String TAB_NAME_WEATHER = MyEarthLink.Companion.getAppContext().getString(R.string.weather_tab);
    public static final String TAB_NAME_STOCKS = MyEarthLink.Companion.getAppContext().getString(R.string.stocks_tab);

    // --------------------------------------- MISC ---------------------------------------------------------------

    public static final String PACKAGE_NAME = MyEarthLink.Companion.getAppContext().getPackageName();
    /**
     * Patterns run from the strict two-digit form to lenient single-letter forms separated by
     * slash, dash or dot.
     */
    public static final String[] DATE_FORMAT_PATTERNS = {"MM-dd-yyyy", "M/d/y", "M-d-y", "M.d.y", "y-M-d" };
}
