/*
 * Holds one account's data as plain fields behind getters and setters, with no validation or
 * derived values. Dates, verification flags and the old-user flag are all kept as strings, so
 * callers parse them if needed. Only isVip is an int and only openVipFaild is a boolean. Login and
 * password change both fill this object from a server response and then overwrite its password
 * with the encoded form before saving it.
 */
package com.zenratro.meter.loginAndVip.model;

/**
 * 用户类
 */
public class User {

    /**
     * Every String field starts as null and stays null until its setter is called.
     */
    private String appid;
    private String createDate; // 创建日期
    private String email; //邮箱
    private String emailVerified; //邮箱是否验证
    private String fromType; //用户注册来源
    private String isOldUser; //是否是老用户
    /**
     * A plain int, unlike the string flags above; the login screen treats 0 as not VIP when
     * deciding whether to open the VIP purchase page after a purchase-driven login.
     */
    private int isVip; //是否是 vip
    private String mobilePhoneNumber; //用户电话
    private String mobilePhoneNumberVerified; //电话是否验证
    private String nickName; //用户昵称
    /**
     * Defaults to false until setOpenVipFaild is called.
     */
    private boolean openVipFaild; //开通VIP是否失败
    private String orderNo; //订单号
    /**
     * After login or a password change, this holds the PasswordEncoder output rather than the
     * typed text, because both screens call setPassword with the encoded value before saving the
     * user.
     */
    private String password; //用户密码
    private String remark;
    private String state;
    private String updateDate; //修改日期
    /**
     * Sent as the username form field when changing the password, so it must match the account
     * name the server knows.
     */
    private String username; //用户账号
    private String vipDay;
    /**
     * A string, so any date comparison needs parsing by the caller.
     */
    private String vipDeadline; //会员到期日期
    private String vipType; // 用户会员类型
    private String loginType; //登录类型

    /**
     * Getters return fields as stored; nothing is trimmed, defaulted or computed.
     */
    public String getAppid() {
        return appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsername() {
        return username;
    }

    public String getVipDay() {
        return vipDay;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public String getVipType() {
        return vipType;
    }

    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    /**
     * Setters store the argument unchanged, null included.
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Callers in the login and password screens pass the encoded password here, not the raw input.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
