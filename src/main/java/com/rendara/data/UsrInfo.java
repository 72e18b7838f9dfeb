package com.rendara.data;

/**
 * The account of this device: user id and password, MAC, session token, remaining days and
 * whether the account has to be paid for before it can be used.
 */
public class UsrInfo {
    public static UsrInfo ins;

    public static UsrInfo Ins() {
        if (ins == null) {
            synchronized (UsrInfo.class) {
                if (ins == null)
                    ins = new UsrInfo();
            }
        }
        return ins;
    }

    public String usrID = "";
    public String usrPS = "";
    public String usrMAC = "";
    public String token = "";
    public String expire = "";
    public boolean needPay;

    public String getUsrID() {
        return usrID;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public String getUsrMAC() {
        return usrMAC;
    }

    public void setUsrMAC(String usrMAC) {
        this.usrMAC = usrMAC;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void release() {
        ins = null;
    }
}
