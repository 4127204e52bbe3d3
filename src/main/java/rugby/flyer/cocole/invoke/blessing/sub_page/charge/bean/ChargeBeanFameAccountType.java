package rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One account type of the top-up page (a receiving account in one currency), from
 * /kkpayMain info.accountTypeList[]: transfer_id, name, currency, account, account_name, des and
 * moneyList. It also keeps which of its amount tiles the user has selected.
 */
public class ChargeBeanFameAccountType implements Serializable {

    private String transfer_id = "";
    private String name = "";
    private String currency = "";
    private String account = "";
    private String account_name = "";
    private String des = "";
    private List<ChargeItem> moneyList;

    private transient List<ChargeItem> mSelectedList;

    public String getTransfer_id() {
        return transfer_id == null ? "" : transfer_id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getCurrency() {
        return currency == null ? "" : currency;
    }

    public String getAccount() {
        return account == null ? "" : account;
    }

    public String getAccount_name() {
        return account_name == null ? "" : account_name;
    }

    public String getDes() {
        return des == null ? "" : des;
    }

    public List<ChargeItem> getMoneyList() {
        return moneyList;
    }

    public List<ChargeItem> getChargeItemSelectedList() {
        if (mSelectedList == null) mSelectedList = new ArrayList<>();
        return mSelectedList;
    }

    public boolean containItem(ChargeItem item) {
        return item != null && getChargeItemSelectedList().contains(item);
    }

    /**
     * Selects a tile, or updates a selected one after its count changed. A newly selected tile
     * counts at least 1; a selected tile whose count fell to 0 is dropped. The custom tile and the
     * fixed tiles exclude each other, since the custom amount is sent alone.
     */
    public void addItem(ChargeItem item) {
        if (item == null) return;
        List<ChargeItem> selected = getChargeItemSelectedList();
        if (selected.contains(item)) {
            if (!item.isCus() && item.getGoods_num() <= 0) selected.remove(item);
            return;
        }
        if (item.isCus()) {
            for (ChargeItem other : selected) other.setGoods_num(0);
            selected.clear();
        } else {
            ChargeItem cus = cusItem();
            if (cus != null) selected.remove(cus);
            if (item.getGoods_num() <= 0) item.setGoods_num(1);
        }
        if (item.getParent() == null) item.setParent(this);
        selected.add(item);
    }

    public void removeItem(ChargeItem item) {
        if (item == null) return;
        getChargeItemSelectedList().remove(item);
    }

    /** The selected custom tile, or null when fixed tiles (or nothing) are selected. */
    public ChargeItem cusItem() {
        for (ChargeItem item : getChargeItemSelectedList()) {
            if (item.isCus()) return item;
        }
        return null;
    }

    /** Sum of the selected tiles (face value times count, or the custom amount). */
    public BigDecimal selectedMoney() {
        BigDecimal sum = BigDecimal.ZERO;
        for (ChargeItem item : getChargeItemSelectedList()) sum = sum.add(item.totalMoney());
        return sum;
    }
}
