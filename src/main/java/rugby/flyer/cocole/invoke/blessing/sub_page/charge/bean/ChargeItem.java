package rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One amount tile of an account type in the top-up grid (/kkpayMain, info.accountTypeList[].moneyList[]).
 * Server keys: id, name, money (face value in the account type's currency), usd (what it is worth in
 * USD, may be empty) and is_cus (1 for the tile where the user types a custom amount).
 * The count, the custom amount, the grid position and the parent link are local state only.
 */
public class ChargeItem implements Serializable {

    private String id = "";
    private String name = "";
    private String money = "";
    private String usd = "";
    private int is_cus = 0;

    private transient ChargeBeanFameAccountType parent;
    private transient int ui_pos = -1;
    private transient int goods_num = 0;
    private transient String mCusMoney = "";
    private transient String mCusMoneyRate = "";
    private transient String mCusMoneyUnit = "";

    public ChargeItem() {
    }

    public ChargeItem(String id, String name, String money, String usd, boolean cus) {
        this.id = id;
        this.name = name;
        this.money = money;
        this.usd = usd;
        this.is_cus = cus ? 1 : 0;
    }

    /** The id sent as pay_id to /kkpayAddNew. */
    public String payId() {
        return id == null ? "" : id;
    }

    public String getId() {
        return payId();
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /** Face value; for the custom tile the amount the user typed (empty until typed). */
    public String getMoney() {
        if (isCus()) return mCusMoney == null ? "" : mCusMoney;
        return money == null ? "" : money;
    }

    public String getUsd() {
        return usd == null ? "" : usd;
    }

    /**
     * The value line of a tile: "10000 VND" (plus "≈ 0.4 USD" when known). The custom tile shows
     * the converted amount from /kkpayRa once the user has typed one.
     */
    public CharSequence onMoney() {
        String currency = parent == null ? "" : parent.getCurrency();
        if (isCus()) {
            if (isEmpty(mCusMoney)) return "";
            StringBuilder sb = new StringBuilder(mCusMoney);
            if (!isEmpty(currency)) sb.append(' ').append(currency);
            if (!isEmpty(mCusMoneyRate)) {
                sb.append("\n≈ ").append(mCusMoneyRate);
                if (!isEmpty(mCusMoneyUnit)) sb.append(' ').append(mCusMoneyUnit);
            }
            return sb.toString();
        }
        StringBuilder sb = new StringBuilder(getMoney());
        if (!isEmpty(currency)) sb.append(' ').append(currency);
        if (!isEmpty(usd)) sb.append("\n≈ ").append(usd).append(" USD");
        return sb.toString();
    }

    public boolean isCus() {
        return is_cus == 1;
    }

    /** True while the custom tile has no amount (empty, unreadable or 0). */
    public boolean isCusMoneyZero() {
        return toDecimal(mCusMoney).signum() == 0;
    }

    /** Face value times count, or the custom amount; unreadable amounts count as 0. */
    public BigDecimal totalMoney() {
        if (isCus()) return toDecimal(mCusMoney);
        return toDecimal(money).multiply(BigDecimal.valueOf(Math.max(goods_num, 0)));
    }

    public ChargeBeanFameAccountType getParent() {
        return parent;
    }

    public void setParent(ChargeBeanFameAccountType parent) {
        this.parent = parent;
    }

    public int getUi_pos() {
        return ui_pos;
    }

    public void setUi_pos(int ui_pos) {
        this.ui_pos = ui_pos;
    }

    public int getGoods_num() {
        return goods_num;
    }

    /** Negative counts are kept at 0. */
    public void setGoods_num(int goods_num) {
        this.goods_num = Math.max(goods_num, 0);
    }

    public String goodsNumText() {
        return String.valueOf(goods_num);
    }

    /** Takes the text typed in NumberInputPop; digits only, anything unreadable leaves the count. */
    public void setGoodsNum(String text) {
        if (text == null) return;
        String digits = text.trim();
        if (digits.isEmpty()) return;
        try {
            setGoods_num(Integer.parseInt(digits));
        } catch (NumberFormatException e) {
            // keeps the previous count
        }
    }

    public String getMCusMoney() {
        return mCusMoney == null ? "" : mCusMoney;
    }

    public void setMCusMoney(String mCusMoney) {
        this.mCusMoney = mCusMoney == null ? "" : mCusMoney;
    }

    public String getMCusMoneyRate() {
        return mCusMoneyRate == null ? "" : mCusMoneyRate;
    }

    public void setMCusMoneyRate(String mCusMoneyRate) {
        this.mCusMoneyRate = mCusMoneyRate == null ? "" : mCusMoneyRate;
    }

    public String getMCusMoneyUnit() {
        return mCusMoneyUnit == null ? "" : mCusMoneyUnit;
    }

    public void setMCusMoneyUnit(String mCusMoneyUnit) {
        this.mCusMoneyUnit = mCusMoneyUnit == null ? "" : mCusMoneyUnit;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static BigDecimal toDecimal(String s) {
        if (isEmpty(s)) return BigDecimal.ZERO;
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
