/*
 * Carries one payment request as a Serializable object whose fields turn into JSON under the
 * SerializedName keys. Besides the order fields the caller supplies, it fills in the app name, the
 * package name and two fixed "android" values when an instance is created. orderInfo gives the
 * JSON text. toMap parses that same JSON back into a string map, so the map keys equal the
 * annotation names.
 */
package rugby.flyer.cocole.lief.models.settling;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import rugby.flyer.cocole.lief.utils.context.MinaToContext;

public class SettlingModel implements Serializable {

    public static final String TAG = "PayingModel";

    @SerializedName("changeid")
    private String mPayId = "";

    @SerializedName("order")
    private String mOrder = "";

    @SerializedName("pay")
    private String mPayType = "";

    @SerializedName("money")
    private String mMoney = "";

    @SerializedName("level")
    private String mLevel = "";

    @SerializedName("rolename")
    private String mRoleName = "";

    @SerializedName("role_id")
    private String mRoleId = "";

    @SerializedName("server")
    private String mServer = "";

    @SerializedName("info")
    private String mInfo = "";

    @SerializedName("ext")
    private String mExt = "";

    @SerializedName("uid")
    private String mUId = "";

    @SerializedName("token")
    private String mToken = "";

    /**
     * Evaluated at every construction, including through the no-argument constructor.
     */
    @SerializedName("appname")
    private final String mAppName = AppUtils.getAppName();

    @SerializedName("type")
    private final String mType = "android";

    /**
     * Read from MinaToContext's context whenever an instance is created.
     */
    @SerializedName("desc")
    private final String mDesc = MinaToContext.getContext().getPackageName();

    @SerializedName("source")
    private final String mSource = "android";

    /**
     * In toMap this becomes the string "true" or "false".
     */
    @SerializedName("onlyQueryHistory")
    private boolean mOnlyQueryHistory = false;

    @SerializedName("currencyUnit")
    private String mCurrencyUnit = "";


    public SettlingModel() {

    }

    public SettlingModel(String payId, String order, String payType,
                         String money, String level, String roleName,
                         String roleId, String info, String ext,
                         String server, String UId,String token,
                         boolean onlyQueryHistory, String currencyUnit) {
        this.mPayId = payId;
        this.mOrder = order;
        this.mPayType = payType;
        this.mMoney = money;
        this.mLevel = level;
        this.mRoleName = roleName;
        this.mRoleId = roleId;
        this.mInfo = info;
        this.mExt = ext;
        this.mServer = server;
        this.mUId = UId;
        this.mToken = token;
        this.mOnlyQueryHistory = onlyQueryHistory;
        this.mCurrencyUnit = currencyUnit;
    }

    /**
     * The getters for fields that checkInfo validates turn null into "". getPayType, getExt,
     * getCurrencyUnit, getUId and getToken return the raw field.
     */
    public String getPayId() {
        return mPayId == null ? "" : mPayId;
    }


    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }

    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public String getMoney() {
        return mMoney == null ? "" : mMoney;
    }

    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }

    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }

    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public String getInfo() {
        return mInfo == null ? "" : mInfo;
    }

    public String getExt() {
        return mExt;
    }

    public String getCurrencyUnit() {
        return mCurrencyUnit;
    }

    public String getUId() {
        return mUId;
    }

    public String getToken() {
        return mToken;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getType() {
        return mType;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getSource() {
        return mSource;
    }

    public String orderInfo() {


        return GsonUtils.toJson(this);

    }


    /**
     * Round-trips through JSON, so keys are the serialized names: for example, mPayId appears
     * under "changeid".
     */
    public Map<String, String> toMap() {

        return toMap(orderInfo());

    }


    /**
     * On a parse failure, or a null parse result that makes putAll throw, the exception is printed
     * and the empty map is returned.
     */
    private static Map<String, String> toMap(String jsonStr) {

        Map<String, String> result = new HashMap<>();

        try {
            result.putAll(GsonUtils.fromJson(jsonStr, new TypeToken<Map<String, String>>() {
            }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


}
