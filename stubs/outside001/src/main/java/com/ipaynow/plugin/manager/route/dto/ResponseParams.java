/* Stand-in for the ipaynow SDK's pay result: respCode 00 paid, 02 cancelled, 01 failed, 03 unknown. */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
