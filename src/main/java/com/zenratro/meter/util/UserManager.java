package com.zenratro.meter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenratro.meter.App;
import com.zenratro.meter.loginAndVip.model.ApiModel;
import com.zenratro.meter.loginAndVip.model.User;

import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/**
 * The logged-in user, kept across starts in shared preferences as JSON.
 */
public class UserManager {

    /**
     * Created eagerly; all state lives in shared preferences, not in this object.
     */
    private static final UserManager INSTANCE = new UserManager();

    private final Gson gson = new Gson();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void saveUser(User user) {
        // apply writes in the background, but later reads in this process see the new value at
        // once.
        prefs().edit().putString("user", gson.toJson(user)).apply();
    }

    public void updateUser(User user) {
        saveUser(user);
    }

    // null when nobody is logged in
    public User getCurUser() {
        // Parsed anew on every call, so isLogin and isVip always reflect the last save or logout.
        String json = prefs().getString("user", null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public boolean isLogin() {
        return getCurUser() != null;
    }

    public boolean isVip() {
        User user = getCurUser();
        // Only 1 counts as VIP; any other value, or no user, is non-VIP.
        return user != null && user.getIsVip() == 1;
    }

    public void logout() {
        prefs().edit().remove("user").apply();
    }

    /**
     * Logs the stored user in again, so the saved VIP state follows the server; nothing when
     * nobody is logged in.
     */
    public void refresh() {
        final User user = getCurUser();
        if (user == null) {
            return;
        }
        RxHttp.postForm("api/dologin")
                .add("appid", "YOUR_APP_ID")
                .add("username", user.getUsername())
                .add("pwd", user.getPassword())
                .add("packageName", App.getContext().getPackageName())
                .asClass(ApiModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiModel -> {
                    User cur = getCurUser();
                    // saved only while the same user is still logged in
                    if (apiModel.getCode() == 200 && cur != null && Objects.equals(user.getUsername(), cur.getUsername())) {
                        User fresh = apiModel.getObj();
                        // The stored password is kept so the next refresh can log in again.
                        fresh.setPassword(user.getPassword());
                        saveUser(fresh);
                    }
                }, throwable -> {
                });
    }
}
