/*
 * Persists the logged-in user and a list of remembered accounts in Store as JSON.
 * UnityLoginModelHolder serves as the in-memory cache of the current user. getToken and getUserid
 * go through isLoginOut, which reloads that cache from the stored JSON whenever it is empty.
 * saveLogInUser sets the cache, then either clears the stored user or refreshes it in the account
 * list and stores it. exitLogin is simply saveLogInUser(null).
 */
package rugby.flyer.cocole.lief.models;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

import rugby.flyer.cocole.lief.utils.Store;

/**
 * 本地保存的登录用户与账号列表
 */
public class UnitySp {
    private static final String TAG = "UnitySp";

    private static final String UUID = "uuid";
    private static final String ACCOUNT = "account";
    private static final String LOG_IN_USER = "AuthUser";
    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";
    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;

    //======================================================================

    public static void setUuid(String uuid) {
        if (uuid == null) return;
        Store.getInstance().addCustomAppProfile(UUID, uuid);
    }

    public static String getUuid() {
        return Store.getInstance().getCustomAppProfile(UUID);
    }


    /**
     * Unlike getToken, this skips isLoginOut, so it returns "" if the holder has not been reloaded
     * from Store yet.
     */
    public static String getUsername(){
        AuthUser user = UnityLoginModelHolder.getInstance().getLogInUser();
        if (user == null) return "";
        return user.getUser();
    }

    public static String getToken(){
        // isLoginOut must run first because it is what restores the holder from Store.
        if(isLoginOut()) return "";
        AuthUser user = UnityLoginModelHolder.getInstance().getLogInUser();
        if (user == null) return "";
        return user.getToken();
    }

    public static String getUserid(){
        if(isLoginOut()) return "";
        AuthUser user = UnityLoginModelHolder.getInstance().getLogInUser();
        if (user == null) return "";
        return user.getUserid();
    }

    public static void exitLogin() {
        saveLogInUser(null);
    }


    //======================================================================

    /**
     * 保存账号至本地
     */
    private static void setAccount(AuthUser user) {
        // Stamps the current time, then replaces the entry whose toString() matches or appends a
        // new one. The list is passed through AuthUser.order before saving.
        if (user == null) return;
        // A mutable copy, since the list is modified below.
        List<AuthUser> authUserList = new ArrayList<>(getAccountList());
        user.setLastLogInTime(System.currentTimeMillis());
        int index = -1;
        for (int i = 0; i < authUserList.size(); i++) {
            if (authUserList.get(i).toString().equals(user.toString())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            authUserList.set(index, user); //修改登录时间
        } else {
            authUserList.add(user);
        }
        Log.d(TAG, "setAccount: " + authUserList.size());
        Store.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(authUserList)));
    }

    /**
     * Replaces the whole stored list, and authUsers must be non-null for the ArrayList copy.
     */
    public static void setAccounts(List<AuthUser> authUsers) {
        List<AuthUser> list = new ArrayList<>(authUsers);
        Store.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(list)));
    }

    public static List<AuthUser> getAccountList() {

        List<AuthUser> list = new ArrayList<>();

        String accounts = Store.getInstance().getCustomAppProfile(ACCOUNT);
        try {
            // A missing or unparsable value leaves the list empty, and the exception is printed,
            // not thrown.
            List<AuthUser> userList = GsonUtils.fromJson(accounts,
                    TypeBuilder.newInstance(List.class).beginSubType(AuthUser.class).endSubType().build());
            if (userList != null) list.addAll(userList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    //======================================================================

    public static void saveLogInUser(AuthUser logInUser) {

        // The holder is set first and then re-read, so null clears both the cache and the stored
        // user but leaves the account list untouched.
        UnityLoginModelHolder.getInstance().setLogInUser(logInUser);
        if (UnityLoginModelHolder.getInstance().getLogInUser() == null) {
            Store.getInstance().addCustomAppProfile(LOG_IN_USER, "");
            return;
        }

        if (logInUser != null) {
            setAccount(logInUser); // 账户
        }

        // Saved after setAccount, so the stored JSON includes the lastLogInTime just set on the
        // same object.
        Store.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(logInUser));
    }

    public static AuthUser getLogInUser() {
        return UnityLoginModelHolder.getInstance().getLogInUser();
    }

    public static boolean isLoginOut() {
        // Only when the cache is empty does it parse the stored user, and a value that parses to
        // nothing or fails leaves it null, reporting logged out.
        if (UnityLoginModelHolder.getInstance().getLogInUser() == null) {
            String model = Store.getInstance().getCustomAppProfile(LOG_IN_USER);
            try {
                UnityLoginModelHolder.getInstance().setLogInUser(GsonUtils.fromJson(model, AuthUser.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return UnityLoginModelHolder.getInstance().getLogInUser() == null;
    }


}
