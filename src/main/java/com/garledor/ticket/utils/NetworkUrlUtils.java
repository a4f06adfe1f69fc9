/*
 * Builds request URLs for the ticket backend. Each method assembles a PHP script name with its
 * query string, encrypts that whole text with AesCryptoUtils.aesEncData under ENCODE_KEY, trims
 * the result and appends it to URL_BASE. The server therefore receives one encrypted query string
 * rather than readable parameters. All methods are static and share only the two constants, and
 * almost every one adds the caller's phone number as user_cell or cell.
 */
package com.garledor.ticket.utils;

public class NetworkUrlUtils {

    /**
     * Ends in '?', so the encrypted text each builder appends becomes the entire query string.
     */
    private final static String URL_BASE = "http://app.example/api?";

    // 请求参数加密所用的密钥
    private final static String ENCODE_KEY = "12345678901234567890123456789012";

    // 获取演出列表的url
    public static String getShowListURL(int day,int type,String phoneNumber)
    {
        // Example: day 1, type 2 and phone p give the plain text
        // list_item.php?day=1&type=2&user_cell=p before encryption.
        String urlString = "list_item.php?day="+day+"&type="+type;
        urlString =AesCryptoUtils.aesEncData(urlString+"&user_cell="+phoneNumber, ENCODE_KEY);
        // trim removes any leading or trailing whitespace in the encoder's output so none ends up
        // in the URL; the other builders repeat this step.
        urlString=urlString.trim();
        return URL_BASE+urlString;
    }
    /**
     * Adds paging: page_idx and page_size follow type, and user_cell is still appended last.
     */
    public static String getShowListURL(int day, int type, int pageIndex, int pageSize,String phoneNumber) {
        String urlString = "list_item.php?day="+ day +"&type="+ type +"&page_idx="+ pageIndex +"&page_size=" + pageSize;
        urlString =  AesCryptoUtils.aesEncData(urlString+"&user_cell="+phoneNumber, ENCODE_KEY);
        urlString=  urlString.trim();
        return URL_BASE + urlString;
    }

    /**
     * Same as the paged overload plus a timestamp parameter, which is placed just before
     * user_cell.
     */
    public static String getShowListURL(int day, int type, int pageIndex, int pageSize, long timestamp,String phoneNumber) {
        String urlString = "list_item.php?day="+ day +"&type="+ type +"&page_idx="+ pageIndex +"&page_size=" + pageSize + "&timestamp=" + timestamp;
        urlString = AesCryptoUtils.aesEncData(urlString+"&user_cell="+phoneNumber, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }

    // 获取演出列表搜素条件列表的url
    public static String getShowTypeListURL(String phoneNumber) {
        // This script name carries no query yet, so user_cell is joined with '?' instead of '&'.
        String urlString="list_type.php";
        urlString=AesCryptoUtils.aesEncData(urlString+"?user_cell="+phoneNumber, ENCODE_KEY);
        urlString=urlString.trim();
        return URL_BASE + urlString;
    }

    // 获取演唱详细信息的url
    public static String getShowDetailsURL(int showId,String phoneNumber) {
        // Example: show 42 and phone p give detail.php?show_id=42&user_cell=p before encryption.
        String urlString = "detail.php?show_id=" + showId;
        urlString =  AesCryptoUtils.aesEncData(urlString + "&user_cell="+phoneNumber, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }

    // 获取订票详细信息的url
    public static String getBookDetailsURL(int showId,String phoneNumber) {
        // Same shape as the detail URL, but for the buy_ticket.php script.
        String urlString = "buy_ticket.php?show_id=" + showId;
        urlString = AesCryptoUtils.aesEncData(urlString + "&user_cell="+phoneNumber, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }

    // 获取发送验证码短信的url
    // 手机号码
    public static String getSendSMSURL(String phoneNumber) {
        // The number goes in as cell rather than user_cell, and it is the only parameter.
        String urlString = "send_validation_code.php?cell=" +phoneNumber;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }

    // 获取号码认证的url
    // 手机号码，验证码
    public static String getPhoneNumberVerificationURL(String phoneNumber,String code) {
        // Pairs the number with the verification code, both as parameters of validate_code.php.
        String urlString = "validate_code.php?cell="+phoneNumber +"&code="+code;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }
    // 获取微信支付的url
    // 手机号,门票编号,门票数量,优惠券id
    public static String getWeiXinPayServerURL(String phoneNumber, int ticketID, int ticketCount,
            int couponId) {
        // Parameters are in the order user_cell, ticket_id, count, coupon_id; the coupon id is
        // always sent as an int, so the caller chooses the value that stands for no coupon.
        String urlString = "app_wechat_pay.php?user_cell=" + phoneNumber
                + "&ticket_id=" + ticketID + "&count=" + ticketCount+ "&coupon_id=" + couponId ;
        urlString=AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }

    // 获取微信支付的url
    // 手机号,门票编号,门票数量,订单id,优惠券id
    public static String getWeiXinPayServerURL(String phoneNumber, int ticketID, int ticketCount,
            int orderId,int couponId) {
        // Differs from the four-argument overload only by order_id, which is inserted between
        // count and coupon_id.
        String urlString = "app_wechat_pay.php?user_cell=" + phoneNumber
                + "&ticket_id=" + ticketID + "&count=" + ticketCount + "&order_id=" + orderId+ "&coupon_id=" + couponId ;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString=urlString.trim();
        return URL_BASE + urlString;
    }
    // 获取支付宝支付的url
    // 手机号，门票编号，门票数目，优惠券id
    public static String getAliPayServerURL(String phoneNumber, int ticketID, int ticketCount,int couponId) {
        // Same parameters and order as the matching WeChat builder, sent to app_alipay.php
        // instead.
        String urlString = "app_alipay.php?user_cell=" + phoneNumber
                + "&ticket_id=" + ticketID + "&count=" + ticketCount + "&coupon_id=" + couponId;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString=urlString.trim();
        return URL_BASE + urlString;
    }
    // 获取支付宝支付的url
    // 手机号，门票编号，门票数目，订单id，优惠券id
    public static String getAliPayServerURL(String phoneNumber, int ticketID, int ticketCount,int orderId,int couponId) {
        // Adds order_id before coupon_id, like the matching WeChat overload.
        String urlString = "app_alipay.php?user_cell=" + phoneNumber
                + "&ticket_id=" + ticketID + "&count=" + ticketCount +"&order_id="+orderId +"&coupon_id=" + couponId;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }

    //获取历史订单的url
    public static String getUserHistoryOrderURL(String phoneNumber) {
        String urlString = "get_user_order.php?user_cell=" + phoneNumber;
        // The encrypted text is appended exactly as aesEncData returns it, with no trim step.
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        return URL_BASE + urlString;
    }

    //根据order id获取此订单的验证码
    
    public static String getVerificationCodeByOrderId(String phoneNumber, String orderId) {
        // Here order_id comes before user_cell, and because orderId is a String it is inserted
        // exactly as given.
        String urlString = "notify_order.php?order_id=" + orderId+ "&user_cell=" + phoneNumber;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }
    
    //获取用户所拥有的优惠券
    public static String getUserCouponsURL(String phoneNumber) {
        String urlString = "get_coupon.php?user_cell=" + phoneNumber;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }
    
    //根据兑换码获取优惠券
    public static String getCouponByCodeURL(String code, String phoneNumber) {
        // The redemption code comes first and user_cell second.
        String urlString = "validate_coupon_code.php?code=" + code+ "&user_cell=" + phoneNumber;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }
    
    //根据订单金额获取奖励优惠券
    public static String getRewardCouponURL(String phoneNumber,String order_price ) {
        // order_price is a String and is inserted unchanged, so the caller decides its format,
        // e.g. 99.00.
        String urlString = "reward_coupon.php?user_cell=" + phoneNumber +"&order_price="+order_price;
        urlString = AesCryptoUtils.aesEncData(urlString, ENCODE_KEY);
        urlString= urlString.trim();
        return URL_BASE + urlString;
    }
    
}
