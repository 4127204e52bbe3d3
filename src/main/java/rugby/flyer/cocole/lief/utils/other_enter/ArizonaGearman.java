package rugby.flyer.cocole.lief.utils.other_enter;

import java.io.Serializable;

/**
 * What a third-party sign-in hands back: the account's open id at that provider, the provider
 * ("facebook", "google", "line", "twitter", "TikTok") and the nickname there.
 */
public class ArizonaGearman implements Serializable {

    public String mOpenID;
    public String mType;
    public String mNickName;

    public ArizonaGearman() {
    }

    public ArizonaGearman(String openId, String type, String nickName) {
        this.mOpenID = openId;
        this.mType = type;
        this.mNickName = nickName;
    }

    @Override
    public String toString() {
        return "ArizonaGearman{type=" + mType + ", openId=" + mOpenID + ", nickName=" + mNickName + "}";
    }
}
