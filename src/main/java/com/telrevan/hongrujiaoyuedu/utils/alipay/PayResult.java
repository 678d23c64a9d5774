/*
 * Picks the braced value of the result= field out of a semicolon-separated result string. The
 * other fields are skipped, and the value stays empty when no such field appears.
 */
package com.telrevan.hongrujiaoyuedu.utils.alipay;

/**
 * 支付宝返回的结果：resultStatus={...};memo={...};result={...}，取 result 部分
 */
public class PayResult {
    private String result = "";

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("result=")) {
                // For result={abc} it keeps abc, the text between the first '{' and the last '}'.
                result = part.substring(part.indexOf('{') + 1, part.lastIndexOf('}'));
            }
        }
    }

    public String getResult() {
        return result;
    }
}
