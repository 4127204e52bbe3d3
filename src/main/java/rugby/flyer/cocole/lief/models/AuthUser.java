/*
 * Holds one account as Gson fills it from the server response, with a helper that orders stored
 * accounts by last login. Only user, mLogInType and lastLogInTime have setters; every other field
 * is read-only after parsing.
 */
package rugby.flyer.cocole.lief.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The logged-in user as the server returns it; handed to the game as JSON.
 */
public class AuthUser {

    @SerializedName("user")
    private String user;
    @SerializedName("userid")
    private String userid;
    @SerializedName("token")
    private String token;
    /** "1" when this login created the account (a sign-up), anything else otherwise. */
    @SerializedName("register")
    private String register;
    @SerializedName("tips")
    private String tips;
    /**
     * A numeric field missing from the JSON stays 0, since Gson leaves primitives at their
     * default.
     */
    @SerializedName("vipIndex")
    private int vipIndex;
    @SerializedName("yz")
    private int mYz;
    @SerializedName("mLogInType")
    private String mLogInType;
    @SerializedName("lastLogInTime")
    private long lastLogInTime;

    /** Most recently used first. */
    public static List<AuthUser> order(List<AuthUser> users) {
        // Sorts a copy, so the caller's list is left unchanged; a null list throws.
        List<AuthUser> list = new ArrayList<>(users);
        // Sorts descending by lastLogInTime: times 5, 9 and 7 come out as 9, 7 and 5. Long.compare
        // avoids the overflow that subtraction could cause. Equal times keep their input order
        // because the sort is stable.
        Collections.sort(list, (a, b) -> Long.compare(b.lastLogInTime, a.lastLogInTime));
        return list;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public boolean isRegister() {
        // Putting the constant first makes a missing register field read as false.
        return "1".equals(register);
    }

    public String getTips() {
        return tips;
    }

    public int getVipIndex() {
        return vipIndex;
    }

    public int getMYz() {
        return mYz;
    }

    public String getMLogInType() {
        return mLogInType;
    }

    public void setMLogInType(String mLogInType) {
        this.mLogInType = mLogInType;
    }

    public long getLastLogInTime() {
        return lastLogInTime;
    }

    public void setLastLogInTime(long lastLogInTime) {
        this.lastLogInTime = lastLogInTime;
    }

    /** Identifies the account: UnitySp keeps one entry per uid. */
    @Override
    public String toString() {
        return "AuthUser{userid=" + userid + "}";
    }
}
