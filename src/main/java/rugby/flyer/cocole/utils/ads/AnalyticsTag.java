/*
 * String constants used as event or property names, for first launch, sign-up, role creation,
 * login, user id, purchasing users, purchase-dialog clicks and purchases.
 */
package rugby.flyer.cocole.utils.ads;

public class AnalyticsTag {
    /** 第1次启动游戏时 */
    public static final String OPEN_FIRST = "first_open";
    /**
     * Sign-up event; the constant says sign-in but the value is sign_up.
     */
    public static final String GAME_SIGN_IN = "sign_up";

    /** 创建角色时 */
    public static final String CREATE_ROLE = "create_game_role";

    /** 进入游戏时 */
    public static final String IN_LOGIN = "login";

    public static final String USER_ID = "userid";

    public static final String PURCHASE_USER = "purchase_user";

    /** 点击礼包 */
    public static final String CLICK_PAY_DIALOG = "click_purchase_dialog";
    /** 充值 */
    public static final String RECHARGE = "purchase";
}
