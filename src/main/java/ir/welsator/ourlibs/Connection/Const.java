package ir.welsator.ourlibs.Connection;

import ir.welsator.ourlibs.OurServices.ServiceHelper;

/**
 * Preference keys of the token chain and the time-token formula; getDeviceId and stringtoMd5 come
 * from ServiceHelper.
 */
public class Const extends ServiceHelper {
    public static final String timeToken = "timeToken";
    public static final String mainToken = "mainToken";
    public static final String ourService = "ourService";
    public static final String ourProduct = "ourProduct";

    /**
     * md5 of the day/month/year sum followed by the device id, e.g. 5, 3, 2020 gives
     * 500 + 300 + 20000 = 20800 and md5("20800" + deviceId).
     */
    public static String makeParseToken(int day, int month, int year, String deviceId) {
        int sum = (day * 100) + (month * 100) + ((year - 2000) * 1000);
        return stringtoMd5(sum + deviceId);
    }
}
