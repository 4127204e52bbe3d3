package rugby.flyer.cocole.lief.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The game's deploy settings (/kkdeploy): backgrounds, pay version, texts and the user centre's tabs.
 */
public class PlayConsBean {

    @SerializedName("gameBackground")
    private String gameBackground;
    @SerializedName("sdkBackGround")
    private String sdkBackGround;
    @SerializedName("googlePayNews")
    private int googlePayNews;
    @SerializedName("touristContent")
    private String touristContent;
    @SerializedName("tourist")
    private int tourist;
    @SerializedName("rolErrorContent")
    private String rolErrorContent;
    @SerializedName("gamePackageDes")
    private String gamePackageDes;
    @SerializedName("buttonConfigLs")
    private List<ButtonConfig> buttonConfigLs;
    /** The announcement shown once after a login (WindowBabysitters.setNotice), HTML. */
    @SerializedName("notice")
    private String notice;

    public String getGameBackground() {
        return gameBackground;
    }

    public String getSdkBackGround() {
        return sdkBackGround;
    }

    public int getGooglePayNews() {
        return googlePayNews;
    }

    public String getTouristContent() {
        return touristContent;
    }

    /** Guest login is offered when tourist is 1. */
    public boolean isTourist_2() {
        return tourist == 1;
    }

    public String getRolErrorContent() {
        return rolErrorContent;
    }

    public String getGamePackageDes() {
        return gamePackageDes;
    }

    public String getNotice() {
        return notice;
    }

    public List<ButtonConfig> getButtonConfigLs() {
        return buttonConfigLs;
    }

    /** One tab of the user centre: its page id and whether it is hidden. */
    public static class ButtonConfig {
        @SerializedName("id")
        private int id;
        @SerializedName("hide")
        private int hide;

        public int getId() {
            return id;
        }

        public boolean isOnHide() {
            return hide == 1;
        }
    }
}
