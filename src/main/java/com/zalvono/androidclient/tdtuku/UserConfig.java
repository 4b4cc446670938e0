/*
 * Keeps the logged-in user's profile and login state in one private SharedPreferences file,
 * through a process-wide singleton. The profile object is written and read by reflection: each
 * exactly-private field of the profile is stored under its own field name, and its value is passed
 * through the matching getter or setter. Strings and primitives map to typed preference values,
 * and the third-party account list is stored as Gson JSON. A cached copy of the profile is rebuilt
 * lazily after save, exit or a follow-count change clears it. getInstanse with a Context must run
 * once before the no-argument form returns anything but null.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.androidclient.tdtuku.entity.SnsAccount;
import com.zalvono.androidclient.tdtuku.entity.UserInfoEntity;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UserConfig extends BaseConfig {
    public static final String USERCODE = "userCode";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_CONFIG = "user_config";
    public static final String USER_STATUS = "loginStatus";
    public static final String V = "v";
    public static final String VDESC = "vDesc";
    public static final String FOLLOW_NUM = "followNum";
    public static final String USER_HISTORY = "user_history";
    /**
     * Created on the first Context-taking getInstanse call and reused afterwards.
     */
    private static UserConfig mUserConfig;

    boolean istest;
    private UserInfoEntity.UserInfo mUserInfo;
    private Object lock = new Object();

    private UserConfig(SharedPreferences preferences) {
        super(preferences);
    }

    public synchronized static UserConfig getInstanse(Context applicationContext) {
        if (mUserConfig == null) {
            SharedPreferences preferences = applicationContext.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
            mUserConfig = new UserConfig(preferences);
        }
        return mUserConfig;
    }

    /**
     * Returns null until the Context overload has created the instance.
     */
    public synchronized static UserConfig getInstanse() {
        return mUserConfig;
    }

    /**
     * Returns null while the stored login flag is false; otherwise it builds the profile from
     * preferences once and caches it until save, exit or a follow-count change clears the cache.
     */
    public synchronized UserInfoEntity.UserInfo getUserInfo() {
        synchronized(lock) {
            if (mUserInfo == null) {
                if (isLogin() == false) {
                    return null;
                }
                mUserInfo = loadUserInfo();
                // If the loaded user code is empty, the profile is read once more; the second
                // result is kept even if its code is still empty.
                if (StringUtils.isEmpty(mUserInfo.getUserCode())) {
                    mUserInfo = loadUserInfo();
                }
            }
            return mUserInfo;
        }
    }

    /**
     * Clearing the cache makes the next getUserInfo read back what was just written, rather than
     * returning the object that was passed in.
     */
    public synchronized void save(UserInfoEntity.UserInfo userInfo) {
        synchronized(lock) {
            saveObjectValue(userInfo);
            mUserInfo = null;
        }
    }

    private synchronized UserInfoEntity.UserInfo loadUserInfo() {
        UserInfoEntity.UserInfo user = new UserInfoEntity.UserInfo();
        setObjectValue(user);
        return user;
    }

    /**
     * For each declared field, the preference key is the field name and the value comes from the
     * get-prefixed getter; for example field nickName is read with getNickName and stored under
     * key nickName.
     */
    private void saveObjectValue(Object object) {
        if (object != null) {
            Class<?> clz = object.getClass();
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                int decorateType = field.getModifiers();
                String fieldName = field.getName();
                // Modifier value 2 is exactly Modifier.PRIVATE, so fields that are also static or
                // final have other values and are skipped.
                if (decorateType == 2) // 私有
                {
                    try {
                        Method m = clz.getMethod("get" + getMethodName(fieldName));
                        // The type is matched by its text: a String field prints as class
                        // java.lang.String and primitives print as their bare names, such as int
                        // or long.
                        if (field.getGenericType().toString().equals("class java.lang.String")) {
                            String result = (String) m.invoke(object);
                            saveString(fieldName, result);
                        } else if (field.getGenericType().toString().equals("int")) {
                            int result = (Integer) m.invoke(object);
                            saveInt(fieldName, result);
                        } else if (field.getGenericType().toString().equals("long")) {
                            long result = (Long) m.invoke(object);
                            saveLong(fieldName, result);
                        } else if (field.getGenericType().toString().equals("double")) {
                            double result = (Double) m.invoke(object);
                            saveDouble(fieldName, result);
                        } else if (field.getGenericType().toString().equals("boolean")) {
                            boolean result = (Boolean) m.invoke(object);
                            saveBoolean(fieldName, result);
                        } else if("snsAccounts".equals(fieldName)) {
                            Object o = m.invoke(object);
                            if(o != null) {
                                saveThirdAccounts(fieldName, o);
                            } else {
                                saveString(fieldName, "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void saveThirdAccounts(String fieldName, Object o) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(o);
            saveString(fieldName, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of saveObjectValue: for each exactly-private field, it reads the value stored under
     * the field name and passes it to the set-prefixed setter that takes the field's type; any
     * failure is caught per field, so the remaining fields are still filled.
     */
    private void setObjectValue(Object object) {
        Class<?> clz = object.getClass();
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            int decorateType = field.getModifiers();
            String fieldName = field.getName();
            try {
                if (decorateType == 2) {
                    Method m = clz.getMethod("set" + getMethodName(fieldName), field.getType());
                    Object o = null;
                    if (field.getGenericType().toString().equals("class java.lang.String")) {
                        String s = getString(fieldName);
                        // A missing or empty stored string is set as "" rather than null.
                        o = StringUtils.isEmpty(s)?"":s;
                    } else if (field.getGenericType().toString().equals("int")) {
                        o = getInt(fieldName);
                    } else if (field.getGenericType().toString().equals("long")) {
                        o = getLong(fieldName);
                    } else if (field.getGenericType().toString().equals("double")) {
                        o = getDouble(fieldName);
                    } else if (field.getGenericType().toString().equals("boolean")) {
                        o = getBoolean(fieldName, false);
                    } else if("snsAccounts".equals(fieldName)){
                        String s = getString(fieldName);
                        if(!StringUtils.isEmpty(s)) {
                            o = loadThirdAccounts(s);
                        } else {
                            o = new ArrayList<SnsAccount>();
                        }
                    }
                    // For a field of any type not matched above, o is still null when the setter
                    // is called.
                    m.invoke(object, o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list rather than throwing when the stored JSON cannot be parsed.
     */
    private List<SnsAccount> loadThirdAccounts(String json) {
        List<SnsAccount> result;
            try{
                Gson gson = new Gson();
                result = gson.fromJson(json, new TypeToken<List<SnsAccount>>() {
                }.getType());
            } catch (Exception e) {
                result = new ArrayList<SnsAccount>();
                e.printStackTrace();
            }

        return result;
    }

    public void setIsLogin(boolean isLogin) {
        saveBoolean(USER_STATUS, isLogin);
    }

    @Deprecated
    public boolean isLogin() {
        return getBoolean(USER_STATUS, false);
    }

    /**
     * Clears every key in this preferences file, so the login flag, password and all stored
     * profile fields are removed together.
     */
    public void remove() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.commit();
    }

    /**
     * Upper-cases the first character by byte arithmetic, for example userCode becomes UserCode,
     * which gives getUserCode and setUserCode; names starting with an underscore are returned
     * unchanged.
     */
    private static String getMethodName(String s) throws Exception {
        byte[] items;
        if (!s.startsWith("_")) {
            items = s.getBytes();
            items[0] = (byte) ((char) items[0] - 'a' + 'A');
            s = new String(items);
        }
        return s;
    }

    public String getUserCode() {
        return getUserInfo() == null ? "" : getUserInfo().getUserCode();
    }

    public String getUserName() {
        return getUserInfo() == null ? "" : getUserInfo().getNickName();
    }

    /**
     * Drops the cached profile so that the next getUserInfo reads the stored values again.
     */
    public void setFollowNumAdd() {
        mUserInfo = null;
        saveInt(FOLLOW_NUM, getInt(FOLLOW_NUM) + 1);
    }

    public void setFollowNumDecrease() {
        mUserInfo = null;
        // Clamped at zero: a stored 0 stays 0, and a stored 3 becomes 2.
        saveInt(FOLLOW_NUM, getInt(FOLLOW_NUM) - 1 < 0 ? 0 : getInt(FOLLOW_NUM) - 1);
    }

    public String getPassWord() {
        return getString(USER_PASSWORD);
    }

    public void savePassWord(String password) {
        saveString(USER_PASSWORD, password);
    }

    public void saveV(boolean v) {
        saveBoolean(V, v);
    }

    public boolean getVip() {
        return getUserInfo() == null ? false : getUserInfo().getV();
    }

    public void savevDesc(String vDesc) {
        saveString(VDESC, vDesc);
    }

    public String getvDesc() {
        return getUserInfo() == null ? null : getUserInfo().getVDesc();
    }

    public String getCellphone() {
        return getString("cellphone");
    }

    /**
     * After this, isLogin is false, so getUserInfo and the getters that use it return null or
     * default values until the login flag is set again.
     */
    public void exit() {
        synchronized(lock) {
            istest = true;
            setIsLogin(false);
            mUserInfo = null;
        }
    }
}
