/*
 * Two string keys and one integer code (55) used by the payment web page screens.
 */
package rugby.flyer.cocole.invoke.settling.model;

public interface Constants {


    /**
     * WEB支付成功页面关闭
     */
    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";
    /**
     * 支付态
     */
    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";

    /**
     * 支付页面 启动码
     */
    int RESULT_CODE_5 = 55;


}
