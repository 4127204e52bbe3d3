/*
 * Pairs each request code with an equal result code and defines two string keys tied to a pay web
 * view.
 */
package rugby.flyer.cocole.utils.user_info.entity;

public interface Constants {
    //回调参数
    int RESULT_CODE_5 = 55;
    //发起参数
    int REQUEST_CODE_5 = 55;
    //回调参数
    int RESULT_CODE_4 = 44;
    //发起参数
    int REQUEST_CODE_4 = 44;
    //跳转
    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";
    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";
}
