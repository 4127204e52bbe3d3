package rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The /kkpayMain data: {"info": {"title", "des", "accountTypeList": [...]}}. title and des are
 * the notice shown once in ChargeFragmentDesPop.
 */
public class ChargeBean implements Serializable {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        private String title = "";
        private String des = "";
        private List<ChargeBeanFameAccountType> accountTypeList;

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getDes() {
            return des == null ? "" : des;
        }

        public List<ChargeBeanFameAccountType> getAccountTypeList() {
            return accountTypeList;
        }
    }
}
