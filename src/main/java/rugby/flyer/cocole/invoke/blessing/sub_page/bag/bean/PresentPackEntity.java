/*
 * Gson-mapped gift-bag payload: a user block with VIP values and a list of gift packages, with
 * JSON keys taken from the SerializedName annotations.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PresentPackEntity {
    @SerializedName("user")
    private GiftBagUser mUser;

    public GiftBagUser getUser() {
        return mUser;
    }

    public void setUser(GiftBagUser user) {
        this.mUser = user;
    }

    /**
     * Never returns null: when the gift key was absent this returns a fresh empty list on each
     * call, so adding to it does not change the entity.
     */
    public List<GiftBagPackage> getGift() {
        return mGift == null ? new ArrayList<>() :mGift;
    }

    public void setGift(List<GiftBagPackage> gift) {
        this.mGift = gift;
    }

    @SerializedName("gift")
    private List<GiftBagPackage> mGift;

    /**
     * One gift entry; every field is a string and stays null when its key is missing.
     */
    public static class GiftBagPackage {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("info")
        private String info;
        @SerializedName("icon")
        private String icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    public static class GiftBagUser {
        /**
         * Primitive ints, so a missing yz or vip key leaves them at 0.
         */
        @SerializedName("yz")
        private int mYz;
        @SerializedName("vip")
        private int mVip;
        /**
         * The yztime value is kept as the raw string and is not parsed.
         */
        @SerializedName("yztime")
        private String mTime;

        public int getYz() {
            return mYz;
        }

        public void setYz(int yz) {
            this.mYz = yz;
        }

        public int getVip() {
            return mVip;
        }

        public void setVip(int vip) {
            this.mVip = vip;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            this.mTime = time;
        }
    }
}
