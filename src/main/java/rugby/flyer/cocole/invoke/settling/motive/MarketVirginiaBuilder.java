/*
 * Collects payment order fields through chained setters, then validates them and hands a
 * SettlingModel to TransactActivity. Each setter stores one value and returns this same builder.
 * create() builds a new SettlingModel from the current fields on every call, so checkInfo and the
 * screen launch each get their own copy. A logged-out user is sent to login before any validation
 * happens. Validation is skipped entirely when onlyQueryHistory is true.
 */
package rugby.flyer.cocole.invoke.settling.motive;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;

import rugby.flyer.cocole.R;
import rugby.flyer.cocole.invoke.settling.TransactActivity;
import rugby.flyer.cocole.lief.models.UnitySp;
import rugby.flyer.cocole.lief.models.settling.SettlingModel;
import rugby.flyer.cocole.lief.utils.ToastView;
import rugby.flyer.cocole.unity.Unity;

public class MarketVirginiaBuilder {

    private String mPayId = "";
    private String mOrder = "";
    private String mPayType = "";
    private String mMoney = "";
    private String mLevel = "";
    private String mRoleName = "";
    private String mRoleId = "";
    private String mServer = "";
    private String mInfo = "";
    /**
     * Defaults to the dong sign and "VND" unless ext() or currencyUnit() override them.
     */
    private String mExt = "₫";
    private String mCurrencyUnit = "VND";
    /**
     * Read from UnitySp when the builder is constructed, so both are "" if logged out then, and a
     * later login is not seen unless uId() and token() are called.
     */
    private String mUId = UnitySp.getUserid();
    private String mToken = UnitySp.getToken();
    private boolean mOnlyQueryHistory = false;

    private SettlingModel create() {

        return new SettlingModel(mPayId, mOrder, mPayType, mMoney,
                mLevel, mRoleName, mRoleId, mInfo, mExt,
                mServer, mUId, mToken, mOnlyQueryHistory, mCurrencyUnit);
    }

    public MarketVirginiaBuilder() {

    }

    public MarketVirginiaBuilder uId(String mUId) {
        this.mUId = mUId;
        return this;
    }

    public MarketVirginiaBuilder token(String mToken) {
        this.mToken = mToken;
        return this;
    }

    public MarketVirginiaBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    public MarketVirginiaBuilder order(String order) {
        this.mOrder = order;
        return this;
    }

    public MarketVirginiaBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        this.mOnlyQueryHistory = onlyQueryHistory;
        return this;
    }

    public MarketVirginiaBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    public MarketVirginiaBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    public MarketVirginiaBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    public MarketVirginiaBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    public MarketVirginiaBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    public MarketVirginiaBuilder server(String server) {
        this.mServer = server;
        return this;
    }

    public MarketVirginiaBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    public MarketVirginiaBuilder currencyUnit(String currencyUnit) {
        this.mCurrencyUnit = currencyUnit;
        return this;
    }

    public MarketVirginiaBuilder ext(String ext) {
        this.mExt = ext;
        return this;
    }


    /**
     * Returns "" both after redirecting to login and after opening the payment screen. A non-empty
     * result is the validation message, which the user never sees directly.
     */
    public String startPaying(Activity activity) {
        if(Unity.userEvent().isLogOut()){
            Unity.userEvent().onLogin(activity, Unity.onPaying().getIPayListener()); // 重新登录
            return "";
        }
        String errorMsg = checkInfo();
        if (!errorMsg.isEmpty()){
            // The toast shows a fixed localized text, not errorMsg itself.
            ToastView.toastHint(activity, String.format(Unity.local(), Unity.getContext().getString(R.string.unity_the_oder_info_not_in_all)));
            return errorMsg;
        }
        TransactActivity.entry(activity,create());
        return "";

    }

    /**
     * Checks run in order and each failure overwrites errorMsg, so the last missing field wins.
     * With PayId and Server both empty the result is "what is the Server". PayType, ext, uid,
     * token and currency unit are never checked.
     */
    private String checkInfo() {
        SettlingModel settlingModel = create();
        String errorMsg = "";
        // A history-only query needs no order fields, so it always passes.
        if (settlingModel.isOnlyQueryHistory()) return errorMsg;
        if (settlingModel.getPayId().isEmpty()) errorMsg = "what is the PayId";
        if (settlingModel.getOrder().isEmpty()) errorMsg = "what is the Order";
        if (settlingModel.getMoney().isEmpty()) errorMsg = "what is the Money";
        if (settlingModel.getLevel().isEmpty()) errorMsg = "what is the Level";
        if (settlingModel.getRoleName().isEmpty()) errorMsg = "what is the RoleName";
        if (settlingModel.getRoleId().isEmpty()) errorMsg = "what is the RoleId";
        if (settlingModel.getInfo().isEmpty()) errorMsg = "what is the Info";
        if (settlingModel.getServer().isEmpty()) errorMsg = "what is the Server";

        LogUtils.d(errorMsg);

        return errorMsg;
    }

}
